/*
 * Converts the url argument of the use-Google-account destination to and from a Bundle under the
 * key "url". toBundle always writes it, and fromBundle reads it back and throws
 * IllegalArgumentException when the key is absent or holds null, so a built instance always has a
 * non-null url.
 */
package com.quavarel.erecoletas.android.presentation.useGoogleAccount

import android.os.Bundle
import androidx.navigation.NavArgs

data class UseGoogleAccountFragmentArgs(
    val url: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("url", this.url)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UseGoogleAccountFragmentArgs {
            bundle.setClassLoader(UseGoogleAccountFragmentArgs::class.java.classLoader)
            val __url : String?
            if (bundle.containsKey("url")) {
                __url = bundle.getString("url")
                // A key that is present but holds null gets its own error, apart from the
                // missing-key case.
                if (__url == null) {
                    throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            }
            return UseGoogleAccountFragmentArgs(__url)
        }
    }
}
