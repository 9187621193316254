// Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk), which is not served here; written for
// this project.
package org.jitsi.meet.sdk

import java.io.Serializable
import java.net.URL

/** The conference to join; travels to [JitsiMeetActivity] as a Serializable intent extra. */
class JitsiMeetConferenceOptions private constructor(
    val serverURL: URL?,
    val room: String?,
    val audioMuted: Boolean?,
    val videoMuted: Boolean?,
    val welcomePageEnabled: Boolean?
) : Serializable {

    class Builder {
        private var serverURL: URL? = null
        private var room: String? = null
        private var audioMuted: Boolean? = null
        private var videoMuted: Boolean? = null
        private var welcomePageEnabled: Boolean? = null

        fun setServerURL(url: URL?): Builder = apply { serverURL = url }

        fun setRoom(room: String?): Builder = apply { this.room = room }

        fun setAudioMuted(audioMuted: Boolean): Builder = apply { this.audioMuted = audioMuted }

        fun setVideoMuted(videoMuted: Boolean): Builder = apply { this.videoMuted = videoMuted }

        fun setWelcomePageEnabled(enabled: Boolean): Builder = apply { welcomePageEnabled = enabled }

        fun build(): JitsiMeetConferenceOptions =
            JitsiMeetConferenceOptions(serverURL, room, audioMuted, videoMuted, welcomePageEnabled)
    }
}
