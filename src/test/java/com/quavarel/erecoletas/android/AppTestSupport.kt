/*
 * Shared test support. AppRule prepares and resets the process-wide state that tests share with
 * the app, while startMain and logIn drive the log-in screen as a user would. waitFor and
 * inBackground bridge the paused main looper and real threads, and describeScreen turns a view
 * tree into text. Tests apply the rule, open screens, then wait on conditions rather than on fixed
 * time.
 */
package com.quavarel.erecoletas.android

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.os.Looper
import com.google.android.gms.fitness.HistoryStore
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.quavarel.erecoletas.android.presentation.login.GoogleFit
import com.quavarel.erecoletas.stubs.keystore.AndroidKeyStoreStandIn
import androidx.navigation.NavController
import org.robolectric.RuntimeEnvironment
import androidx.navigation.fragment.NavHostFragment
import com.quavarel.erecoletas.android.di.BACKEND_BASE_URL
import com.quavarel.erecoletas.android.di.KYC_BASE_URL
import com.quavarel.erecoletas.android.di.PLATFORM_BASE_URL
import com.quavarel.erecoletas.android.di.TOKEN_SERVICE_BASE_URL
import com.quavarel.erecoletas.android.presentation.MainActivity
import com.quavarel.erecoletas.stubs.backend.BackendStandIn
import org.junit.rules.ExternalResource
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/**
 * Each test gets the app as it starts on a device: the keystore stand-in installed (the device
 * part Robolectric lacks), and Koin and Firebase, which the Application starts, stopped after it.
 */
class AppRule(private val withBackend: Boolean = false) : ExternalResource() {
    /** The servers' stand-in on this machine, which the app's URL settings point at. */
    lateinit var backend: BackendStandIn

    /**
     * Relies on Robolectric having created the Application first, whose onCreate has started Koin,
     * so Koin can be read here.
     */
    override fun before() {
        // Installed before anything in the app opens the Android keystore.
        AndroidKeyStoreStandIn.install()
        if (withBackend) {
            // With withBackend false, backend stays unset and reading it throws.
            backend = BackendStandIn().start()
            val koin = KoinContextHandler.get()
            // The four URL properties point at the local server before any screen resolves a
            // client built from them.
            listOf(BACKEND_BASE_URL, PLATFORM_BASE_URL, KYC_BASE_URL, TOKEN_SERVICE_BASE_URL).forEach { koin.setProperty(it, backend.url) }
        }
    }

    /**
     * Resets what outlives a test in the process: each test gets a fresh Application, and statics
     * bound to the old one would carry over into the next test.
     */
    override fun after() {
        if (withBackend) backend.stop()
        // Sign-out and the history clear drop the Google account and Fit data a test left behind.
        signOutGoogle(RuntimeEnvironment.getApplication())
        HistoryStore.clear()
        // The app's Google Fit reader is a process-wide singleton bound to the Application.
        GoogleFit::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // startKoin refuses to run while Koin is up, so the next test's onCreate needs it stopped.
        stopKoin()
        // Without this, initializeApp in the next onCreate would find a default app already
        // present.
        FirebaseApp.clearInstancesForTest()
        // Firebase messaging keeps its token store in a static, bound to the context it first saw.
        FirebaseMessaging::class.java.getDeclaredField("store").apply { isAccessible = true }.set(null, null)
    }
}

/** Opens the app's main screen, as the splash does, on the log-in form. */
fun startMain(): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

/** Types the credentials into the log-in form and taps its button. */
fun MainActivity.logIn(user: String, password: String) {
    // setText fires the fields' text watchers as typing does, so listeners see both values before
    // the click.
    findViewById<EditText>(R.id.user_name).setText(user)
    findViewById<EditText>(R.id.user_password).setText(password)
    findViewById<Button>(R.id.button_login).performClick()
}

/**
 * Reads the NavHostFragment set as the primary navigation fragment, and fails when there is none.
 */
val MainActivity.navController: NavController
    get() = (supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController

/**
 * The current destination's id; fails while the graph has none yet.
 */
val MainActivity.destination: Int get() = navController.currentDestination!!.id

/** Runs the main looper until [done] holds, while background work (IO dispatcher) goes on. */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    // The deadline is in wall-clock time, because the awaited work runs on real threads.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idles first, so main-thread work that background threads posted runs before done is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // Checked after done, so a condition met at the deadline still passes; at the default 10 s
        // this is at most about 500 rounds with a 20 ms sleep each.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Runs [block] off the main thread, as the app's IO work runs (Room refuses the main thread). */
fun <T> inBackground(block: () -> T): T = Executors.newSingleThreadExecutor().run {
    // A fresh executor per call, shut down in finally. get blocks the caller and wraps a thrown
    // exception in ExecutionException. The main looper is not idled meanwhile, so block must not
    // wait on main-thread work.
    try { submit(block).get() } finally { shutdown() }
}

/** What a person sees on the screen: the shown text of each visible view, one per line. */
fun describeScreen(activity: Activity): String {
    val lines = mutableListOf<String>()
    fun walk(view: View, depth: Int) {
        // An invisible or gone view is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        // Ids of 0 or below, View.NO_ID among them, get no name.
        val name = if (view.id > 0) activity.resources.getResourceEntryName(view.id) else ""
        // EditText and CompoundButton come before TextView because both extend it, and the first
        // matching branch wins.
        when (view) {
            is EditText -> lines += "  ".repeat(depth) + "[field $name] \"${view.text}\" (${view.hint ?: ""})"
            is CompoundButton -> lines += "  ".repeat(depth) + "[${if (view.isChecked) "x" else " "}] ${view.text}"
            is TextView -> if (view.text.isNotEmpty()) lines += "  ".repeat(depth) +
                (if (view.isClickable) "(button${if (view.isEnabled) "" else ", disabled"}) " else "") + view.text
        }
        // Children go one level deeper, two spaces per level.
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1)
    }
    walk(activity.window.decorView, 0)
    // Removes the indent all lines share. For example, if the shallowest shown view sits at depth
    // 4, eight spaces come off every line; with no lines the indent is 0.
    val indent = lines.minOfOrNull { it.length - it.trimStart().length } ?: 0
    return lines.joinToString("\n") { it.substring(indent) }
}
