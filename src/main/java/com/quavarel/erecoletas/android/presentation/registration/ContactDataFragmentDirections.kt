/*
 * Gives the action from this step to the access-data step as a direction without arguments; the
 * private constructor leaves the companion as the only entry.
 */
package com.quavarel.erecoletas.android.presentation.registration

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.quavarel.erecoletas.R

class ContactDataFragmentDirections private constructor() {
  companion object {
    fun actionContactDataFragmentToAccessDataFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_contactDataFragment_to_accessDataFragment)
  }
}
