package com.quavarel.erecoletas.android

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.quavarel.erecoletas.stubs.keystore.AndroidKeyStoreStandIn
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf

/**
 * Each test gets the app as it starts on a device: the keystore stand-in installed (the device
 * part Robolectric lacks), and Koin and Firebase, which the Application starts, stopped after it.
 */
class AppRule : ExternalResource() {
    override fun before() {
        AndroidKeyStoreStandIn.install()
    }

    override fun after() {
        stopKoin()
        FirebaseApp.clearInstancesForTest()
    }
}

/** Runs the main looper until [done] holds, while background work (IO dispatcher) goes on. */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** What a person sees on the screen: the shown text of each visible view, one per line. */
fun describeScreen(activity: Activity): String {
    val lines = mutableListOf<String>()
    fun walk(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val name = if (view.id > 0) activity.resources.getResourceEntryName(view.id) else ""
        when (view) {
            is EditText -> lines += "  ".repeat(depth) + "[field $name] \"${view.text}\" (${view.hint ?: ""})"
            is CompoundButton -> lines += "  ".repeat(depth) + "[${if (view.isChecked) "x" else " "}] ${view.text}"
            is TextView -> if (view.text.isNotEmpty()) lines += "  ".repeat(depth) +
                (if (view.isClickable) "(button${if (view.isEnabled) "" else ", disabled"}) " else "") + view.text
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1)
    }
    walk(activity.window.decorView, 0)
    val indent = lines.minOfOrNull { it.length - it.trimStart().length } ?: 0
    return lines.joinToString("\n") { it.substring(indent) }
}
