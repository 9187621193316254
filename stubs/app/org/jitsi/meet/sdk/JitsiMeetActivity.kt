// Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk), which is not served here; written for
// this project. The video conference itself is a device/network service that cannot run here.
package org.jitsi.meet.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Started by [launch] with the options under [EXTRA_CONFERENCE_OPTIONS]. It joins nothing and
 * finishes at once, returning to the caller.
 */
class JitsiMeetActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }

    companion object {
        const val EXTRA_CONFERENCE_OPTIONS = "JitsiMeetConferenceOptions"

        @JvmStatic
        fun launch(context: Context, options: JitsiMeetConferenceOptions) {
            val intent = Intent(context, JitsiMeetActivity::class.java)
                .putExtra(EXTRA_CONFERENCE_OPTIONS, options)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
