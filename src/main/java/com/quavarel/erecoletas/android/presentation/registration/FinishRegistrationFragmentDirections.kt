/*
 * Builds the navigation action from the registration-finish screen to login, packing a "logout"
 * flag (false unless given) into the argument Bundle. The companion factory is the only way to get
 * one, since both constructors are private.
 */
package com.quavarel.erecoletas.android.presentation.registration

import android.os.Bundle
import androidx.navigation.NavDirections
import com.quavarel.erecoletas.android.R

class FinishRegistrationFragmentDirections private constructor() {
  private data class ActionRegistrationFinishFragmentToLoginFragment(
    val logout: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_registrationFinishFragment_to_loginFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The key "logout" must match the argument name the login destination reads.
        result.putBoolean("logout", this.logout)
        return result
      }
  }

  companion object {
    fun actionRegistrationFinishFragmentToLoginFragment(logout: Boolean = false): NavDirections =
        ActionRegistrationFinishFragmentToLoginFragment(logout)
  }
}
