/*
 * Carries the login screen's single navigation argument, logout, to and from a Bundle under the
 * key "logout".
 */
package com.quavarel.erecoletas.android.presentation.login

import android.os.Bundle
import androidx.navigation.NavArgs

data class LoginFragmentArgs(
  val logout: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("logout", this.logout)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): LoginFragmentArgs {
      // When the key is absent, fromBundle falls back to false, the same as the constructor
      // default.
      bundle.setClassLoader(LoginFragmentArgs::class.java.classLoader)
      val __logout : Boolean
      if (bundle.containsKey("logout")) {
        __logout = bundle.getBoolean("logout")
      } else {
        __logout = false
      }
      return LoginFragmentArgs(__logout)
    }
  }
}
