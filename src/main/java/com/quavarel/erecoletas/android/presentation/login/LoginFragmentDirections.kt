/*
 * Builds the navigation actions that leave the login screen, pairing each action ID with its
 * arguments packed into a Bundle. Callers use only the companion factories, which return
 * NavDirections and keep the concrete classes private. Actions that take an argument use a private
 * data class whose getArguments writes that value under a fixed key. Actions without arguments use
 * ActionOnlyNavDirections.
 */
package com.quavarel.erecoletas.android.presentation.login

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.presentation.webview.WebViewData
import com.quavarel.erecoletas.core.domain.model.kyc.StatusResult
import java.io.Serializable

class LoginFragmentDirections private constructor() {
  /**
   * Passes the url as a plain String under "url"; because it is a data class, two directions with
   * the same url compare equal.
   */
  private data class ActionLoginFragmentToUseGoogleAccountFragment(
    val url: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_loginFragment_to_useGoogleAccountFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  private data class ActionLoginFragmentToWebViewFragment(
    val webViewData: WebViewData
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_loginFragment_to_webViewFragment

    /**
     * The argument is written as Parcelable when WebViewData implements it, otherwise as
     * Serializable. If WebViewData implements neither, an UnsupportedOperationException is thrown
     * when the arguments are read, not when the direction is created.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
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

  private data class ActionLoginFragmentToRegistrationFragment(
    val kycUserData: StatusResult
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_loginFragment_to_registrationFragment

    /**
     * StatusResult goes through the same Parcelable-then-Serializable check under the key
     * "kycUserData", so the receiving screen must read it back with the matching type.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(StatusResult::class.java)) {
          result.putParcelable("kycUserData", this.kycUserData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(StatusResult::class.java)) {
          result.putSerializable("kycUserData", this.kycUserData as Serializable)
        } else {
          throw UnsupportedOperationException(StatusResult::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    fun actionLoginFragmentToUseGoogleAccountFragment(url: String): NavDirections =
        ActionLoginFragmentToUseGoogleAccountFragment(url)

    fun actionLoginFragmentToWebViewFragment(webViewData: WebViewData):
        NavDirections = ActionLoginFragmentToWebViewFragment(webViewData)

    /**
     * The forgot-password and initial-registration actions carry no arguments, so getArguments on
     * them returns an empty Bundle.
     */
    fun actionLoginFragmentToForgotPasswordFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_forgotPasswordFragment)

    fun actionLoginFragmentToRegistrationInitialFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginFragment_to_registrationInitialFragment)

    fun actionLoginFragmentToRegistrationFragment(kycUserData: StatusResult):
        NavDirections = ActionLoginFragmentToRegistrationFragment(kycUserData)
  }
}
