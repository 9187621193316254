/*
 * Converts the WebViewData argument of the web view destination to and from a Bundle under the key
 * "webViewData". toBundle stores it as a Parcelable or a Serializable, whichever the class
 * implements. fromBundle reads it back and throws IllegalArgumentException when the key is missing
 * or its value is null.
 */
package com.quavarel.erecoletas.android.presentation.webview

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class WebViewFragmentArgs(
    val webViewData: WebViewData
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // WebViewData implements Parcelable, so putParcelable is the branch taken.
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

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebViewFragmentArgs {
            // The class loader is set before reading so that the parcelled WebViewData can be
            // rebuilt with the app's classes.
            bundle.setClassLoader(WebViewFragmentArgs::class.java.classLoader)
            val __webViewData : WebViewData?
            if (bundle.containsKey("webViewData")) {
                if (Parcelable::class.java.isAssignableFrom(WebViewData::class.java) ||
                        Serializable::class.java.isAssignableFrom(WebViewData::class.java)) {
                    // The cast accepts null, which the check below rejects. A value of another
                    // type under this key throws ClassCastException.
                    __webViewData = bundle.get("webViewData") as WebViewData?
                } else {
                    throw UnsupportedOperationException(WebViewData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__webViewData == null) {
                    throw IllegalArgumentException("Argument \"webViewData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"webViewData\" is missing and does not have an android:defaultValue")
            }
            return WebViewFragmentArgs(__webViewData)
        }
    }
}
