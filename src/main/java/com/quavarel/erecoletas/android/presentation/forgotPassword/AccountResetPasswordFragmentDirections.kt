/*
 * Builds the navigation request from the reset-password screen to the login screen. The companion
 * factory returns a NavDirections with the login action id. Its arguments bundle carries the
 * logout flag, which is false unless the caller passes it.
 */
package com.quavarel.erecoletas.android.presentation.forgotPassword

import android.os.Bundle
import androidx.navigation.NavDirections
import com.quavarel.erecoletas.android.R

class AccountResetPasswordFragmentDirections private constructor() {
  private data class ActionAccountResetPasswordFragmentToLoginFragment(
    val logout: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_accountResetPasswordFragment_to_loginFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("logout", this.logout)
        return result
      }
  }

  companion object {
    fun actionAccountResetPasswordFragmentToLoginFragment(logout: Boolean = false): NavDirections
        = ActionAccountResetPasswordFragmentToLoginFragment(logout)
  }
}
