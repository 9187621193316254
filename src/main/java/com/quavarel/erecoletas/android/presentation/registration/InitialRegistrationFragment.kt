/*
 * Shows the first registration screen, where the start button is enabled only while the checkbox
 * is ticked. Pressing start stores "InfoRead" = true in the previous back-stack entry's saved
 * state and then pops back, so the screen underneath can read that flag when it resumes. The back
 * button hands control to the activity's back handling.
 */
package com.quavarel.erecoletas.android.presentation.registration

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.quavarel.erecoletas.android.R

class InitialRegistrationFragment : Fragment(R.layout.registration_initial_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The start button is only enabled once the age checkbox is ticked
        requireView().findViewById<Button>(com.quavarel.erecoletas.R.id.button_register_start).isEnabled =
            requireView().findViewById<CheckBox>(com.quavarel.erecoletas.R.id.under_16_checkbox).isChecked
        setListeners()
    }

    private fun setListeners() {
        requireView().findViewById<Button>(com.quavarel.erecoletas.R.id.button_register_start).setOnClickListener {
            // The flag is written before popping so it is already in place when the previous
            // destination resumes; with no previous entry, the ?. chain skips the write.
            findNavController().previousBackStackEntry?.savedStateHandle?.set("InfoRead", true)
            findNavController().popBackStack()
        }

        requireView().findViewById<MaterialButton>(com.quavarel.erecoletas.R.id.button_back_access).setOnClickListener {
            // activity is null once the fragment is detached, and in that case the tap does
            // nothing.
            activity?.onBackPressed()
        }

        // Each tap recomputes the button state from the checkbox, matching the initial state set
        // in onViewCreated.
        requireView().findViewById<CheckBox>(com.quavarel.erecoletas.R.id.under_16_checkbox).setOnClickListener {
            requireView().findViewById<Button>(com.quavarel.erecoletas.R.id.button_register_start).isEnabled =
                requireView().findViewById<CheckBox>(com.quavarel.erecoletas.R.id.under_16_checkbox).isChecked
        }
    }

}
