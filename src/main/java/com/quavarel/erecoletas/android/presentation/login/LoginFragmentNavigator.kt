/*
 * Moves the user from the login screen to its neighbouring screens by building a direction from
 * LoginFragmentDirections and passing it to the fragment's NavController. Every method looks the
 * controller up again on each call, so the fragment must be attached inside a NavHostFragment.
 * Otherwise findNavController throws IllegalStateException.
 */
package com.quavarel.erecoletas.android.presentation.login

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.quavarel.erecoletas.android.presentation.webview.WebViewData
import com.quavarel.erecoletas.core.domain.model.kyc.StatusResult

class LoginFragmentNavigator(val fragment: Fragment) {
    /**
     * Despite the method name, this follows the forgot-password action.
     */
    fun goToChangePassword() {
        NavHostFragment.findNavController(fragment).navigate(
            LoginFragmentDirections.actionLoginFragmentToForgotPasswordFragment()
        )
    }

    fun goToRegistration(userKycData: StatusResult) {
        NavHostFragment.findNavController(fragment).navigate(
            LoginFragmentDirections.actionLoginFragmentToRegistrationFragment(userKycData)
        )
    }

    fun goToInfoRegistration() {
        NavHostFragment.findNavController(fragment).navigate(
            LoginFragmentDirections.actionLoginFragmentToRegistrationInitialFragment()
        )
    }

    /**
     * The given url is appended to a fixed base address. It should therefore be a path starting
     * with "/". For example, "/terms" gives the base address followed by "/terms", and the result
     * is wrapped in WebViewData.
     */
    fun goToWebView(url: String) {
        NavHostFragment.findNavController(fragment).navigate(
            LoginFragmentDirections.actionLoginFragmentToWebViewFragment(
                WebViewData(
                    "https://portal.example$url"
                )
            )
        )
    }

    /**
     * Unlike goToWebView, the url is passed through unchanged.
     */
    fun goToUseGoogleAccount(url: String) {
        NavHostFragment.findNavController(fragment).navigate(
            LoginFragmentDirections.actionLoginFragmentToUseGoogleAccountFragment(
                url
            )
        )
    }
}
