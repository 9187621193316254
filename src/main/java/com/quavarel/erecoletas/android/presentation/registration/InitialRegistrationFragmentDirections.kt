package com.quavarel.erecoletas.android.presentation.registration

import android.os.Bundle
import androidx.navigation.NavDirections
import com.quavarel.erecoletas.android.R

class InitialRegistrationFragmentDirections private constructor() {
  private data class ActionRegistrationInitialFragmentToLoginFragment(
    val logout: Boolean = false
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_registrationInitialFragment_to_loginFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("logout", this.logout)
        return result
      }
  }

  companion object {
    fun actionRegistrationInitialFragmentToLoginFragment(logout: Boolean = false): NavDirections =
        ActionRegistrationInitialFragmentToLoginFragment(logout)
  }
}
