/*
 * Tests push handling through FirebaseService against the app's real Koin graph and a local
 * backend. Messages go straight to onMessageReceived and are read back from the notification
 * manager's shadow. The token tests log in through the UI and watch two things: the backend's
 * record of tokens, and the preferences flag that says the token was sent.
 */
package com.quavarel.erecoletas.android.presentation.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.messaging.holdFcmToken
import com.quavarel.erecoletas.android.AppRule
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.destination
import com.quavarel.erecoletas.android.logIn
import com.quavarel.erecoletas.android.startMain
import com.quavarel.erecoletas.android.utils.NotificationsHelper
import com.quavarel.erecoletas.android.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages become notifications; the FCM token is sent once after log-in. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * withBackend makes the rule start the server and point the app's URLs at it.
     */
    @get:Rule val app = AppRule(withBackend = true)

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The test reads the sent flag and the token key directly from this file.
     */
    private val prefs = context.getSharedPreferences("PRIVATE_SHARED_PREFS", Context.MODE_PRIVATE)

    @Test
    fun aPushMessageIsShownAsANotification() {
        val message = RemoteMessage(Bundle().apply {
            // The gcm.n.e flag set to 1 marks the bundle as carrying a notification, and the title
            // and body keys fill it.
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Resultados disponibles")
            putString("gcm.n.body", "Ya puedes ver tu analítica")
        })
        // create() runs the service's onCreate, and the message is then handed over directly, as
        // FCM would.
        Robolectric.buildService(FirebaseService::class.java).create().get().onMessageReceived(message)

        // single() also asserts that exactly one notification was posted.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(NotificationsHelper.CHANNEL_ID, posted.channelId)
        assertEquals("Resultados disponibles", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Ya puedes ver tu analítica", posted.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun aMessageWithoutBodyIsShownAndADataOnlyOneIsNot() {
        val service = Robolectric.buildService(FirebaseService::class.java).create().get()
        // A title but no body: it must still be shown.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("gcm.n.e", "1"); putString("gcm.n.title", "Cita") }))
        // Only a data key and no notification flag: it must post nothing, so the later single()
        // sees the first message alone.
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("cita", "2026-12-20") }))

        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Cita", posted.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun theDeviceTokenReachesTheBackendOnceAfterLogIn() {
        // The local backend records every token sent for this patient in notificationTokens.
        val patient = app.backend.registerPatient("600111222", "Secreta123", "1980-05-17")
        // Must run after the app has started Firebase; the token is then read without any network
        // call.
        context.holdFcmToken("fcm-token-of-this-device")

        startMain().logIn("600111222", "Secreta123")
        // Waits on the backend's list, since the token is sent on background threads after log-in.
        waitFor { patient.notificationTokens.isNotEmpty() }
        assertEquals(listOf("fcm-token-of-this-device"), patient.notificationTokens)
        assertTrue(prefs.getBoolean(FirebaseService.REGISTERED_NOTIFICATIONS, false))

        // A second log-in in the same process, with the flag still true.
        val again = startMain()
        again.logIn("600111222", "Secreta123")
        // Waiting for the post-log-in screen gives a second send its chance before the count is
        // checked.
        waitFor { again.destination == R.id.useGoogleAccountFragment }
        assertEquals(1, patient.notificationTokens.size)
    }

    @Test
    fun theTokenIsAskedForUntilItHasBeenSent() {
        // With the flag already true, checkAndSendToken must return without asking for a token, so
        // no TokenFirebase key appears.
        prefs.edit().putBoolean(FirebaseService.REGISTERED_NOTIFICATIONS, true).commit()
        FirebaseService.checkAndSendToken(context, "600111222", "jwt")
        assertTrue(prefs.getBoolean(FirebaseService.REGISTERED_NOTIFICATIONS, false))
        assertFalse(prefs.contains("TokenFirebase"))

        // commit writes synchronously, so the cleared state holds before the log-in starts.
        prefs.edit().clear().commit()
        val patient = app.backend.registerPatient("600111222", "Secreta123", "1980-05-17")
        startMain().logIn("600111222", "Secreta123")
        // The device holds no FCM token and none can be had here: the request fails and the flag is left false.
        waitFor { prefs.contains(FirebaseService.REGISTERED_NOTIFICATIONS) }
        // The default is true here, so only a stored false passes.
        assertFalse(prefs.getBoolean(FirebaseService.REGISTERED_NOTIFICATIONS, true))
        assertFalse(prefs.contains("TokenFirebase"))
        assertTrue(patient.notificationTokens.isEmpty())
    }
}
