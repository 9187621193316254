/*
 * Runs the Google account screen of MainActivity end to end: log-in, the Google sign-in button,
 * the consent result, the activity-recognition request, and the upload to app.backend followed by
 * navigation to the web view. logIn reaches the screen, and signInWithGoogle and consent play the
 * user's part. The tests then read app.backend.uploads and the LAST_SYNC_KEY preference. Fit
 * samples are put in HistoryStore before the flow starts. The stored last sync, in seconds, limits
 * what the next upload sends. One test overrides the Koin binding of GoogleFitRepository so that
 * saving the sync config fails.
 */
package com.quavarel.erecoletas.android.presentation.useGoogleAccount

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.fitness.HistoryStore
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.data.HealthFields
import com.quavarel.erecoletas.android.AppRule
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.destination
import com.quavarel.erecoletas.android.logIn
import com.quavarel.erecoletas.android.googleFit.FitnessOptionsDatabase
import com.quavarel.erecoletas.android.grantGoogleScopes
import com.quavarel.erecoletas.android.navController
import com.quavarel.erecoletas.android.presentation.MainActivity
import com.quavarel.erecoletas.android.presentation.webview.WebViewFragmentArgs
import com.quavarel.erecoletas.android.startMain
import com.quavarel.erecoletas.android.waitFor
import com.quavarel.erecoletas.core.data.datasource.local.AuthLocalDataSource
import com.quavarel.erecoletas.core.domain.model.GoogleFitConfig
import com.quavarel.erecoletas.core.domain.model.Session
import com.quavarel.erecoletas.core.domain.repository.GoogleFitRepository
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/** The Google Fit upload from the Google account screen that a first log-in opens. */
@RunWith(RobolectricTestRunner::class)
class GoogleFitTest {
    /**
     * withBackend = true provides app.backend, whose patients and uploads the tests set up and
     * inspect.
     */
    @get:Rule val app = AppRule(withBackend = true)

    private val day = TimeUnit.DAYS.toMillis(1)
    /**
     * Captured once when the test object is built; every sample time below is an offset from it,
     * in milliseconds.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun registerPatient() {
        // Every test logs in as this patient, so the patient must exist before logIn runs.
        app.backend.registerPatient("600111222", "Secreta123", "1980-05-17")
    }

    /** Logs in and lands on the Google account screen (no Fit permission yet). */
    private fun logIn(): MainActivity = startMain().apply {
        logIn("600111222", "Secreta123")
        waitFor { destination == R.id.useGoogleAccountFragment }
    }

    /** Taps Google's sign-in button (the button drawn inside SignInButton). */
    private fun MainActivity.signInWithGoogle() =
        findViewById<ViewGroup>(R.id.button_access_with_google).getChildAt(0).performClick()

    /** Google's consent screen answers, then (on consent) the user allows activity recognition. */
    private fun MainActivity.consent(resultCode: Int) {
        // Tapping sign-in starts Google's consent activity for a result; the test waits for it
        // before answering.
        waitFor { shadowOf(this).peekNextStartedActivityForResult() != null }
        // Scopes are granted before the result arrives, so the app already sees them when it
        // handles RESULT_OK.
        if (resultCode == Activity.RESULT_OK) grantGoogleScopes(this, FitnessOptionsDatabase().all.impliedScopes)
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, resultCode, Intent())
        // A cancelled consent ends here, because no permission request follows it.
        if (resultCode != Activity.RESULT_OK) return
        waitFor { shadowOf(this).lastRequestedPermission != null }
        val request = shadowOf(this).lastRequestedPermission
        // Activity recognition must be the only runtime permission asked for.
        assertEquals(listOf(Manifest.permission.ACTIVITY_RECOGNITION), request.requestedPermissions.toList())
        // The shadow grant makes later permission checks pass; the result callback is then called
        // by hand with a matching grant array.
        shadowOf(application).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    }

    /**
     * The data field of each object in the array, in array order, as doubles.
     */
    private fun values(list: org.json.JSONArray) = (0 until list.length()).map { list.getJSONObject(it).getDouble("data") }

    /**
     * Reads LAST_SYNC_KEY from the Context held by Koin; getLong gives 0 when no sync has been
     * stored.
     */
    private fun lastSync() = app.let {
        (KoinContextHandler.get().get<Context>()).getSharedPreferences("PRIVATE_SHARED_PREFS", Context.MODE_PRIVATE)
            .getLong("LAST_SYNC_KEY", 0)
    }

    @Test
    fun maybeLaterOpensThePortal() {
        val main = logIn()
        // "Maybe later" skips Google and opens the web view on the patient's portal home page.
        main.findViewById<View>(R.id.button_maybe_later).performClick()
        waitFor { main.destination == R.id.webViewFragment }
        val args = WebViewFragmentArgs.fromBundle(main.navController.currentBackStackEntry!!.arguments!!)
        assertEquals("https://webapp.example/Paciente/Inicio", args.webViewData.url)
    }

    @Test
    fun theRecordedDataIsUploadedOnceAndTheNextSyncStartsFromThere() {
        // Two one-minute step samples, two days and one day back, plus a single-instant weight,
        // heart rate and blood pressure a day back. All of them predate any sync, so the first
        // upload carries every one.
        HistoryStore.insert(DataType.TYPE_STEP_COUNT_DELTA, now - 2 * day, now - 2 * day + 60_000, TimeUnit.MILLISECONDS, Field.FIELD_STEPS to 4000)
        HistoryStore.insert(DataType.TYPE_STEP_COUNT_DELTA, now - day, now - day + 60_000, TimeUnit.MILLISECONDS, Field.FIELD_STEPS to 6000)
        HistoryStore.insert(DataType.TYPE_WEIGHT, now - day, now - day, TimeUnit.MILLISECONDS, Field.FIELD_WEIGHT to 72.5)
        HistoryStore.insert(DataType.TYPE_HEART_RATE_BPM, now - day, now - day, TimeUnit.MILLISECONDS, Field.FIELD_BPM to 70)
        HistoryStore.insert(HealthDataTypes.TYPE_BLOOD_PRESSURE, now - day, now - day, TimeUnit.MILLISECONDS,
            HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC to 120, HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC to 80)

        val main = logIn()
        main.signInWithGoogle()
        main.consent(Activity.RESULT_OK)
        waitFor { main.destination == R.id.webViewFragment }

        // single() fails on zero or two uploads, so the flow must post exactly once.
        val upload = JSONObject(app.backend.uploads.single().json)
        assertEquals(listOf(4000.0, 6000.0), values(upload.getJSONObject("activity").getJSONArray("steps")))
        assertEquals(listOf(72.5), values(upload.getJSONObject("body").getJSONArray("weight")))
        val vitals = upload.getJSONObject("vitalSigns")
        assertEquals(listOf(70.0), values(vitals.getJSONArray("heartRate")))
        assertEquals(listOf(120.0), values(vitals.getJSONObject("bloodPressure").getJSONArray("systolic")))
        assertEquals(listOf(80.0), values(vitals.getJSONObject("bloodPressure").getJSONArray("diastolic")))
        val synced = lastSync()
        // The last sync is kept in seconds and must be within a minute of now.
        assertTrue(abs(synced - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())) < 60)

        // A weight recorded since: the next tap fetches at once, from the last sync on.
        HistoryStore.insert(DataType.TYPE_WEIGHT, synced, synced, TimeUnit.SECONDS, Field.FIELD_WEIGHT to 72.0)
        // Lets the clock move more than a whole second past synced before the second upload.
        Thread.sleep(1100)
        // Back on the account screen the scopes are already granted, so one tap uploads without
        // another consent.
        main.navController.popBackStack()
        waitFor { main.destination == R.id.useGoogleAccountFragment }
        main.signInWithGoogle()
        waitFor { app.backend.uploads.size == 2 }
        val next = JSONObject(app.backend.uploads[1].json)
        assertEquals(listOf(72.0), values(next.getJSONObject("body").getJSONArray("weight")))
        // Samples older than synced are not sent again, so heart rate and steps arrive empty.
        assertEquals(0, next.getJSONObject("vitalSigns").getJSONArray("heartRate").length())
        assertEquals(0, next.getJSONObject("activity").getJSONArray("steps").length())
    }

    @Test
    fun aCancelledConsentStaysAndSendsNothing() {
        val main = logIn()
        main.signInWithGoogle()
        // A cancelled consent grants no scopes and requests no permission.
        main.consent(Activity.RESULT_CANCELED)
        waitFor { true }
        assertEquals(R.id.useGoogleAccountFragment, main.destination)
        assertTrue(app.backend.uploads.isEmpty())
    }

    @Test
    fun aRefusedUploadStaysWithoutSpinner() {
        val main = logIn()
        val local: AuthLocalDataSource = KoinContextHandler.get().get()
        // Keeps the stored id but replaces the token with another value, so the backend refuses
        // the upload; both calls run off the main thread through the helpers at the end of the
        // class.
        local.updateSessionOffMain(Session(local.getIdOffMain(), "caducado", null, null))
        main.signInWithGoogle()
        main.consent(Activity.RESULT_OK)
        val spinner = main.findViewById<View>(R.id.progress_bar)
        // The spinner shows as soon as consent is given and must be gone once the upload fails.
        assertEquals(View.VISIBLE, spinner.visibility)
        waitFor { spinner.visibility == View.GONE }
        // Gives any late navigation or upload time to happen, so the checks below can prove none
        // did.
        Thread.sleep(300)
        waitFor { true }
        assertEquals(R.id.useGoogleAccountFragment, main.destination)
        assertTrue(app.backend.uploads.isEmpty())
        // A refused upload stores no sync time, so the default 0 is read.
        assertEquals(0L, lastSync())
    }

    @Test
    fun aFailedSaveOffersToTryAgain() {
        // The device can't store the sync time (its storage fails).
        loadKoinModules(module(override = true) {
            // override = true replaces the app's binding: reads give GoogleFitConfig(0), and every
            // save throws IOException.
            factory<GoogleFitRepository> {
                object : GoogleFitRepository {
                    override fun getGoogleFitConfig() = GoogleFitConfig(0)
                    override fun saveGoogleFitConfig(config: GoogleFitConfig) = throw IOException("No space left on device")
                }
            }
        })
        val main = logIn()
        // Scopes are granted before the tap, so the test answers no consent screen.
        grantGoogleScopes(main, FitnessOptionsDatabase().all.impliedScopes)
        main.signInWithGoogle()
        // The failed save shows an AlertDialog whose positive button must read the try-again
        // string.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.global_try_again), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Two uploads in total: one before the failed save and one after Try again, while the
        // screen stays where it was.
        waitFor { app.backend.uploads.size == 2 }
        assertEquals(R.id.useGoogleAccountFragment, main.destination)
    }

    @Test
    fun theValuesAreConvertedToTheBackendsUnits() {
        // All six samples span the same minute, one day back.
        val at = now - day
        fun record(type: DataType, vararg values: Pair<Field, Number>) =
            HistoryStore.insert(type, at, at + 60_000, TimeUnit.MILLISECONDS, *values)
        record(DataType.TYPE_MOVE_MINUTES, Field.FIELD_DURATION to 3)
        record(DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES to 2500.9)
        record(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE to 1234.5)
        record(HealthDataTypes.TYPE_BLOOD_GLUCOSE, HealthFields.FIELD_BLOOD_GLUCOSE_LEVEL to 5.5)
        record(HealthDataTypes.TYPE_BODY_TEMPERATURE, HealthFields.FIELD_BODY_TEMPERATURE to 36.5)
        record(DataType.TYPE_BODY_FAT_PERCENTAGE, Field.FIELD_PERCENTAGE to 21.5)

        val main = logIn()
        grantGoogleScopes(main, FitnessOptionsDatabase().all.impliedScopes)
        // Both the Fit scopes and activity recognition are granted up front, so the tap goes
        // straight to reading and uploading.
        shadowOf(main.application).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        main.signInWithGoogle()
        waitFor { app.backend.uploads.isNotEmpty() }

        val upload = JSONObject(app.backend.uploads.single().json)
        val activity = upload.getJSONObject("activity")
        // Three move minutes are expected as 180000, which is 3 × 60 000 ms. Distance 1234.5 and
        // body fat 21.5 are expected without their fraction.
        assertEquals(listOf(180000.0), values(activity.getJSONArray("moveMinutes")))
        assertEquals(listOf(2.5), values(activity.getJSONArray("activeCalories")))
        assertEquals(listOf(1234.0), values(activity.getJSONArray("distance")))
        assertEquals(listOf(90.0), values(upload.getJSONObject("vitalSigns").getJSONArray("bloodGlucose")))
        assertEquals(listOf(36.5), values(upload.getJSONObject("vitalSigns").getJSONArray("bodyTemperature")))
        assertEquals(listOf(21.0), values(upload.getJSONObject("body").getJSONArray("bodyFatPercentage")))
    }

    /**
     * Reads and writes the stored session through inBackground, off the main thread.
     */
    private fun AuthLocalDataSource.getIdOffMain() = com.quavarel.erecoletas.android.inBackground { getId() }
    private fun AuthLocalDataSource.updateSessionOffMain(session: Session) =
        com.quavarel.erecoletas.android.inBackground { saveSession(session) }
}
