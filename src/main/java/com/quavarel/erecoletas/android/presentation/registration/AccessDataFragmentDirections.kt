/*
 * Navigation directions for the access-data screen. Its one factory returns an action without
 * arguments that leads to the registration finish screen.
 */
package com.quavarel.erecoletas.android.presentation.registration

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.quavarel.erecoletas.android.R

class AccessDataFragmentDirections private constructor() {
  companion object {
    fun actionAccessDataFragmentToRegistrationFinishFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_accessDataFragment_to_registrationFinishFragment)
  }
}
