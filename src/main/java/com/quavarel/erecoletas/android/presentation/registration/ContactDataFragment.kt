/*
 * Collects the contact fields of the registration. Each EditText is filled from the shared view
 * model and writes every edit back to it, and the Next button asks the view model to check the
 * data. The view model answers through two flows: an error text that opens a dialog, and a signal
 * that moves on to the access-data step.
 */
package com.quavarel.erecoletas.android.presentation.registration

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.quavarel.erecoletas.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Contact-data step of the registration; shares the activity-scoped view model of the other steps.
 */
class ContactDataFragment : Fragment(R.layout.registration_contact_data_fragment) {

    /**
     * The activity-scoped RegistrationViewModel, seen only through its contact-data interface.
     * This lookup passes no parameters while the definition needs a StatusResult, so an earlier
     * step must already have created it.
     */
    private val sharedViewModel: ContactDataViewModel by sharedViewModel<RegistrationViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Refilling from the view model each time the view is built keeps the typed values when
        // the user returns to this step.
        bindField(R.id.txt_municipality, { sharedViewModel.municipality }) { sharedViewModel.municipality = it }
        bindField(R.id.txt_country, { sharedViewModel.country }) { sharedViewModel.country = it }
        bindField(R.id.txt_email, { sharedViewModel.email }) { sharedViewModel.email = it }
        bindField(R.id.txt_province, { sharedViewModel.province }) { sharedViewModel.province = it }
        bindField(R.id.txt_phone, { sharedViewModel.phone }) { sharedViewModel.phone = it }
        bindField(R.id.txt_postal_code, { sharedViewModel.postalCode }) { sharedViewModel.postalCode = it }

        requireView().findViewById<MaterialButton>(R.id.button_back_contact).setOnClickListener {
            // The safe call makes the tap do nothing once the fragment is detached.
            activity?.onBackPressed()
        }
        requireView().findViewById<Button>(R.id.button_contact_next).setOnClickListener {
            // Only asks for the check; the outcome arrives later through showError or navigate.
            sharedViewModel.onContactDataNextClicked()
        }

        // Collected in the view's lifecycle scope, so collection ends with the view and the next
        // onViewCreated starts fresh collectors instead of stacking them on a destroyed view.
        sharedViewModel.showError.onEach { showErrorDialog(it) }.launchIn(viewLifecycleOwner.lifecycleScope)
        sharedViewModel.navigate.onEach {
            findNavController().navigate(ContactDataFragmentDirections.actionContactDataFragmentToAccessDataFragment())
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /** Shows the view model's value, then writes every edit back to it. */
    private fun bindField(id: Int, value: () -> String, onChanged: (String) -> Unit) {
        // setText runs before the listener is attached, so filling the field does not echo the
        // same value back into the view model.
        requireView().findViewById<EditText>(id).apply {
            setText(value())
            doAfterTextChanged { onChanged(it.toString()) }
        }
    }

    private fun showErrorDialog(error: String) {
        // Not cancelable: only the Accept button closes the dialog.
        AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setMessage(error)
            .setPositiveButton(R.string.accept_button) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
