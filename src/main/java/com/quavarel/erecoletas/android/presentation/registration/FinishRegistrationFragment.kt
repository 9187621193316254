/*
 * Shows the closing screen of the registration. Its only behaviour is the button, which follows
 * the nav graph's action from this step back to the log-in screen.
 */
package com.quavarel.erecoletas.android.presentation.registration

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.quavarel.erecoletas.R

/**
 * Last step of the registration: tells the patient it is done and returns to log-in.
 */
class FinishRegistrationFragment : Fragment(R.layout.registration_finish_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.button_finish_registration).setOnClickListener {
            // NavController.navigate throws when the action does not start at the current
            // destination, so the button works only while this screen is current.
            findNavController().navigate(
                FinishRegistrationFragmentDirections.actionRegistrationFinishFragmentToLoginFragment()
            )
        }
    }
}
