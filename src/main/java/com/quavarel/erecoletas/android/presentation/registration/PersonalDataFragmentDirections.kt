/*
 * Builds the navigation actions that leave the personal-data screen. One goes to login with a
 * logout flag, which defaults to false; the other goes to contact data with no arguments.
 */
package com.quavarel.erecoletas.android.presentation.registration

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.quavarel.erecoletas.android.R

class PersonalDataFragmentDirections private constructor() {
    companion object {
        fun actionRegistrationFragmentToLoginFragment(logout: Boolean = false): NavDirections =
            ActionRegistrationFragmentToLoginFragment(logout)

        fun actionRegistrationFragmentToContactDataFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_registrationFragment_to_contactDataFragment)
    }

    private data class ActionRegistrationFragmentToLoginFragment(
        val logout: Boolean = false
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_registrationFragment_to_loginFragment

        /**
         * The flag is always written, even when it is false, so the Bundle holds the "logout" key
         * on every use of this action.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putBoolean("logout", this.logout)
                return result
            }
    }
}
