/*
 * Tests the portal WebView hosted in MainActivity. A log-in with a Fit scope granted lands on
 * webViewFragment with the session cookie set. The app routes the page's URLs, file input and
 * downloads. The helpers build state in a fixed order: grantPermissions, then logIn, then
 * openPortal, which waits for the portal URL and pushes it into the shadow history. go plays one
 * page navigation through the app's WebViewClient. Results are read through Robolectric shadows:
 * started activities, cookies, toasts, dialogs, MediaStore inserts and notifications.
 */
package com.quavarel.erecoletas.android.presentation.webview

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebView
import com.quavarel.erecoletas.android.AppRule
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.destination
import com.quavarel.erecoletas.android.googleFit.FitnessOptionsDatabase
import com.quavarel.erecoletas.android.grantGoogleScopes
import com.quavarel.erecoletas.android.logIn
import com.quavarel.erecoletas.android.navController
import com.quavarel.erecoletas.android.presentation.MainActivity
import com.quavarel.erecoletas.android.startMain
import com.quavarel.erecoletas.android.utils.Credentials
import com.quavarel.erecoletas.android.utils.CredentialsDatabase
import com.quavarel.erecoletas.android.waitFor
import org.jitsi.meet.sdk.JitsiMeetActivity
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/** The web portal, from a log-in that opens the portal, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    @get:Rule val app = AppRule(withBackend = true)

    private val phone = "600111222"
    private val password = "Secreta123"
    private val portal = "https://portal.example/Paciente/Inicio"
    private val application get() = RuntimeEnvironment.getApplication()

    @Before
    fun registerPatient() {
        // Every log-in below uses this patient, so it is registered before each test.
        app.backend.registerPatient(phone, password, "1980-05-17")
    }

    /** The user's part: the permissions the portal asks for, allowed. */
    private fun grantPermissions() = shadowOf(application).grantPermissions(
        Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    )

    /** Logs in with a Google Fit permission granted, which opens the portal. */
    private fun logIn(): MainActivity {
        grantGoogleScopes(application, FitnessOptionsDatabase().weight.impliedScopes)
        val main = startMain()
        main.logIn(phone, password)
        waitFor { main.destination == R.id.webViewFragment }
        return main
    }

    private fun openPortal(): MainActivity {
        grantPermissions()
        return logIn().also { main ->
            waitFor { main.page.lastLoadedUrl == portal }
            main.page.pushEntryToHistory(portal) // the WebView shows it
        }
    }

    private val MainActivity.webView get() = findViewById<WebView>(R.id.web_view)
    /**
     * The Robolectric shadow of the WebView, used to read loaded URLs and history and to reach the
     * clients.
     */
    private val MainActivity.page get() = shadowOf(webView)

    /** The page going to [url]: the WebView asks the app's client and shows it unless the app takes it. */
    @Suppress("DEPRECATION")
    private fun WebView.go(url: String) {
        if (!shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, url)) shadowOf(this).pushEntryToHistory(url)
    }

    private fun MainActivity.assertLogInAfterLogout() {
        // Logging out lands on the log-in screen with a logout argument of true.
        waitFor { destination == R.id.loginFragment }
        assertTrue(navController.currentBackStackEntry!!.arguments!!.getBoolean("logout"))
    }

    @Test
    fun theLogInOpensThePortalWithTheSessionAndItsLogoutReturnsToLogIn() {
        CredentialsDatabase().saveCredentials(application, Credentials(phone, password))
        // Saving credentials must not put the plain password among the preference values.
        assertFalse(password in application.getSharedPreferences("PRIVATE_SHARED_PREFS", Context.MODE_PRIVATE).all.values)
        val main = openPortal()
        // The backend's single session for this patient must be the cookie value for the portal
        // URL, under COOKIE_NAME.
        val session = app.backend.patients.getValue(phone).sessions.single()
        assertEquals("${WebViewFragment.COOKIE_NAME}=$session", CookieManager.getInstance().getCookie(portal))

        // The logout URL logs out and also clears the saved credentials.
        main.webView.go(WebViewViewModel.LOGOUT_URL)
        main.assertLogInAfterLogout()
        assertNull(CredentialsDatabase().loadCredentials(application))
    }

    @Test
    fun thePagesUrlsFollowTheAppsRules() {
        val main = openPortal()
        val web = main.webView
        // A meeting link opens JitsiMeetActivity and makes the page go back once. The room is the
        // last path segment, and the server URL is the part before it, without the #config
        // fragment.
        web.go("https://meeting.example/erecoletas/Sala123#config.startWithVideoMuted=false")
        waitFor { main.page.goBackInvocations == 1 }
        val options = shadowOf(main).nextStartedActivity
            .getSerializableExtra(JitsiMeetActivity.EXTRA_CONFERENCE_OPTIONS) as JitsiMeetConferenceOptions
        assertEquals("https://meeting.example/erecoletas", options.serverURL.toString())
        assertEquals("Sala123", options.room)

        // A tel: link opens the dialer with the same URI.
        web.go("tel:985123456")
        shadowOf(main).nextStartedActivity.run {
            assertEquals(Intent.ACTION_DIAL, action)
            assertEquals("tel:985123456", dataString)
        }

        web.go("intent://maps.app.goo.gl/?link=https://maps.google.com/maps#Intent;scheme=https;end")
        assertNull(shadowOf(main).nextStartedActivity)
        web.go("https://maps.google.com/maps?ll=43.3614,-5.8494&z=16")
        web.go("intent://maps.app.goo.gl/?link=https://maps.google.com/maps#Intent;scheme=https;end")
        shadowOf(main).nextStartedActivity.run {
            assertEquals("geo:43.3614,-5.8494?q=43.3614,-5.8494", dataString)
            assertEquals("com.google.android.apps.maps", `package`)
        }

        // Reaching the portal's own log-in page means the session is gone, so the app logs out.
        web.go("https://portal.example/Account/Login?ReturnUrl=%2FPerfil%2FPerfilSelector")
        main.assertLogInAfterLogout()
    }

    @Test
    fun withoutASessionCookieAToastShowsAndNothingLoads() {
        // No log-in means no session cookie: navigating straight to the web view must toast
        // error_unknown and load nothing.
        grantPermissions()
        val main = startMain()
        main.navController.navigate(R.id.webViewFragment, WebViewFragmentArgs(WebViewData(portal)).toBundle())
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(main.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast())
        assertNull(main.page.lastLoadedUrl)
    }

    @Test
    fun withThePermissionsDeniedTheDialogShowsAndItsDenyButtonLoads() {
        val main = logIn()
        // Every permission the log-in asked for is answered as denied, by hand.
        val asked = shadowOf(main).lastRequestedPermission
        val denied = IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied)
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }

        // The dialog's negative button still loads the portal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { main.page.lastLoadedUrl == portal }
    }

    @Test
    fun theFileInputOffersCameraAndFilesAndAnswersThePage() {
        // The device's camera app
        shadowOf(application.packageManager).addResolveInfoForIntent(
            Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.example.camera"; name = "Camera" } }
        )
        // The registered camera app is what lets the chooser offer a capture intent.
        val main = openPortal()
        val answers = mutableListOf<Array<Uri>?>()
        // Collects every answer the page receives, null included.
        val page = ValueCallback<Array<Uri>> { answers += it }
        main.page.webChromeClient.onShowFileChooser(main.webView, page, null)
        val chooser = shadowOf(main).nextStartedActivityForResult.intent
        // The chooser wraps a GET_CONTENT intent and offers image capture as its one initial
        // intent.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)

        val file = Uri.parse("content://com.android.providers.downloads.documents/document/7")
        // A picked file answers the page with that single URI.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(file))
        // A second chooser that is cancelled answers the page with null rather than leaving the
        // callback unanswered.
        main.page.webChromeClient.onShowFileChooser(main.webView, page, null)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(listOf(file), null), answers.map { it?.toList() })
    }

    @Test
    fun aDownloadFromThePageIsSavedInDocumentsAndNotified() {
        val main = openPortal()
        // The Files collection on the primary external volume; the first inserted entry is
        // expected at id 1.
        val files = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val saved = ByteArrayOutputStream()
        // The device's MediaStore: the new entry's content
        shadowOf(main.contentResolver).registerOutputStream(Uri.withAppendedPath(files, "1"), saved)
        // Calls the object registered for the page as JavascriptInt directly, as a script on the
        // page would.
        val pdf = "%PDF-1.4 informe".toByteArray()
        (main.page.getJavascriptInterface("JavascriptInt") as JavascriptInt)
            .downloadFileMobile(pdf, "informe", ".pdf", "application/pdf")

        // Exactly one insert into Files, with the name built from file name plus extension and the
        // relative path set to Documents.
        val insert = shadowOf(main.contentResolver).insertStatements.single()
        assertEquals(files, insert.uri)
        assertEquals("informe.pdf", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals(Environment.DIRECTORY_DOCUMENTS, insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // The bytes reach the new entry unchanged.
        assertArrayEquals(pdf, saved.toByteArray())
        // One notification, whose content intent is immutable and opens the saved entry with the
        // given MIME type.
        val notification = shadowOf(application.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(main.getString(R.string.not_doc_downloaded), notification.extras.getString(Notification.EXTRA_TEXT))
        val open = shadowOf(notification.contentIntent)
        assertTrue(open.isImmutable)
        assertEquals(Uri.withAppendedPath(files, "1"), open.savedIntent.data)
        assertEquals("application/pdf", open.savedIntent.type)
    }
}
