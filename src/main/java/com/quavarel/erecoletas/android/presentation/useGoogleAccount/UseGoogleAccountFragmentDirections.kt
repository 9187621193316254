/*
 * Builds the navigation action from the use-Google-account screen to the web view screen, packing
 * a WebViewData into the argument Bundle under the key "webViewData". Callers get the action only
 * through the companion factory, which returns it as plain NavDirections, and the navigation
 * component then reads its action id and arguments.
 */
package com.quavarel.erecoletas.android.presentation.useGoogleAccount

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.presentation.webview.WebViewData
import java.io.Serializable

class UseGoogleAccountFragmentDirections private constructor() {
    private data class ActionUseGoogleAccountFragmentToWebViewFragment(
        val webViewData: WebViewData
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_useGoogleAccountFragment_to_webViewFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
                val result = Bundle()
                // WebViewData implements Parcelable, so this first branch is the one taken and the
                // object is stored with putParcelable. WebViewFragmentArgs.fromBundle reads it
                // back under the same key.
                if (Parcelable::class.java.isAssignableFrom(WebViewData::class.java)) {
                    result.putParcelable("webViewData", this.webViewData as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(WebViewData::class.java)) {
                    result.putSerializable("webViewData", this.webViewData as Serializable)
                } else {
                    throw UnsupportedOperationException(WebViewData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        fun actionUseGoogleAccountFragmentToWebViewFragment(webViewData: WebViewData):
                NavDirections = ActionUseGoogleAccountFragmentToWebViewFragment(webViewData)    }
}
