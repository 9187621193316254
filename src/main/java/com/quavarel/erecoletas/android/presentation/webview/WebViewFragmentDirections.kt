/*
 * Builds the navigation action from the web view screen to the login screen. The action carries a
 * logout flag in its Bundle, and the flag defaults to false.
 */
package com.quavarel.erecoletas.android.presentation.webview

import android.os.Bundle
import androidx.navigation.NavDirections
import com.quavarel.erecoletas.android.R

class WebViewFragmentDirections private constructor() {
    private data class ActionWebViewFragmentToLoginFragment(
        val logout: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_webViewFragment_to_loginFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putBoolean("logout", this.logout)
                return result
            }
    }

    companion object {
        /**
         * If logout is omitted, the login screen receives logout=false in its arguments.
         */
        fun actionWebViewFragmentToLoginFragment(logout: Boolean = false):
                NavDirections = ActionWebViewFragmentToLoginFragment(logout)    }
}
