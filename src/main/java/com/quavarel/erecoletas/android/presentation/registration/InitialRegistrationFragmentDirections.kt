/*
 * Builds the navigation action from the initial registration screen to login, placing a "logout"
 * flag (false unless given) in the argument Bundle. Callers get instances only through the
 * companion factory.
 */
package com.quavarel.erecoletas.android.presentation.registration

import android.os.Bundle
import androidx.navigation.NavDirections
import com.quavarel.erecoletas.android.R

class InitialRegistrationFragmentDirections private constructor() {
  private data class ActionRegistrationInitialFragmentToLoginFragment(
    val logout: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_registrationInitialFragment_to_loginFragment

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The destination reads the argument under the key "logout".
        result.putBoolean("logout", this.logout)
        return result
      }
  }

  companion object {
    fun actionRegistrationInitialFragmentToLoginFragment(logout: Boolean = false): NavDirections =
        ActionRegistrationInitialFragmentToLoginFragment(logout)
  }
}
