/*
 * Test helpers that drive androidx.biometric from outside. One puts a successful fingerprint
 * result into the library's view model; the other searches the fragment tree for its prompt.
 */
package androidx.biometric

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider

/**
 * The device's part of a fingerprint prompt: the sensor accepts the finger, so the prompt reports
 * success to the app's callback. Lives in the library's package to reach its view model.
 */
fun FragmentActivity.fingerprintAccepted() {
    // ViewModelProvider(this) gives the activity-scoped instance, the same one a prompt built on
    // this activity uses; no crypto object goes with the result.
    ViewModelProvider(this).get(BiometricViewModel::class.java).setAuthenticationResult(
        BiometricPrompt.AuthenticationResult(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
    )
}

/** Whether the app has a fingerprint prompt waiting for the finger. */
fun FragmentActivity.isFingerprintPromptShown(): Boolean {
    // Recurses into each fragment's child manager, since the prompt fragment can sit nested.
    fun shown(manager: FragmentManager): Boolean =
        manager.fragments.any { it is BiometricFragment || shown(it.childFragmentManager) }
    return shown(supportFragmentManager)
}
