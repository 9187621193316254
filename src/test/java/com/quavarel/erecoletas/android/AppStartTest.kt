/*
 * Drives a cold start under Robolectric. The splash runs on the paused main looper to just under
 * its delay, then past it, and the activity it launches is built from its intent. The main
 * screen's destination, locale, notification channel and started service are then checked, and its
 * text is printed.
 */
package com.quavarel.erecoletas.android

import android.app.NotificationManager
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import com.quavarel.erecoletas.android.presentation.MainActivity
import com.quavarel.erecoletas.android.presentation.firebase.FirebaseService
import com.quavarel.erecoletas.android.presentation.splash.SplashActivity
import com.quavarel.erecoletas.android.utils.NotificationsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale

/**
 * The splash shows for 3 s, then the main screen opens on the log-in form. Also the start
 * command of the README, which prints the screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * No backend here, so the rule's backend property is never set.
     */
    @get:Rule val app = AppRule()

    @Test
    fun splashOpensMainActivityOnTheLogInForm() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Robolectric's paused looper moves only when told to: 2.9 s of virtual time, just short
        // of the splash's 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        // A real pause followed by idle lets anything posted from other threads run before the
        // check, so the splash staying open is not a timing accident.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(splash.isFinishing)
        // The last 100 ms reach 3 s, and waitFor then idles until the finish takes effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        waitFor { splash.isFinishing }

        // The intent the splash fired; building MainActivity from it keeps its extras.
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val navHost = main.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        assertEquals(R.id.loginFragment, navHost.navController.currentDestination!!.id)
        // The start path must leave the default locale at Spanish (Spain).
        assertEquals(Locale("es", "ES"), Locale.getDefault())
        // The channel exists only if start-up called NotificationsHelper.createChannel.
        assertNotNull(main.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(NotificationsHelper.CHANNEL_ID))
        // The application's shadow records started services, and nextStartedService takes the
        // first one.
        assertEquals(FirebaseService::class.java.name,
            shadowOf(main.application).nextStartedService.component!!.className)

        // Printed before the field checks, so the screen dump appears even when one of them fails.
        val screen = describeScreen(main)
        println("== On screen after the splash (${main.javaClass.simpleName}) ==\n$screen")
        listOf(R.id.user_name, R.id.user_password, R.id.button_login).forEach { assertNotNull(main.findViewById(it)) }
    }
}
