/*
 * Builds the navigation action from the forgot-password screen to the reset-password screen,
 * carrying ForgotPasswordData. The private action class can only be obtained through the companion
 * factory, and getArguments stores the data under the key forgotPasswordData.
 */
package com.quavarel.erecoletas.android.presentation.forgotPassword

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.quavarel.erecoletas.android.R
import java.io.Serializable

class ForgotPasswordFragmentDirections private constructor() {
  private data class ActionForgotPasswordFragmentToAccountResetPasswordFragment(
    val forgotPasswordData: ForgotPasswordData
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_forgotPasswordFragment_to_accountResetPasswordFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // ForgotPasswordData is Parcelable, so this first branch is the one taken.
      if (Parcelable::class.java.isAssignableFrom(ForgotPasswordData::class.java)) {
        result.putParcelable("forgotPasswordData", this.forgotPasswordData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ForgotPasswordData::class.java)) {
        result.putSerializable("forgotPasswordData", this.forgotPasswordData as Serializable)
      } else {
        throw UnsupportedOperationException(ForgotPasswordData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionForgotPasswordFragmentToAccountResetPasswordFragment(forgotPasswordData: ForgotPasswordData):
        NavDirections = ActionForgotPasswordFragmentToAccountResetPasswordFragment(forgotPasswordData)
  }
}
