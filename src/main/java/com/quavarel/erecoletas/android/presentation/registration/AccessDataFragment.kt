/*
 * Second registration step: the two password fields write into the activity-shared registration
 * view model, and the send button asks it to continue. Coroutines tied to the view lifecycle react
 * to its flows by showing error dialogs, toasts, a loading state, password feedback, or by
 * navigating to the finish screen. Listeners and observers are attached in onViewCreated because
 * both look up views through requireView().
 */
package com.quavarel.erecoletas.android.presentation.registration

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.ext.parseError
import com.quavarel.erecoletas.android.ext.showLoading
import com.quavarel.erecoletas.android.ext.showToast
import com.quavarel.erecoletas.android.utils.bindPasswordState
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AccessDataFragment : Fragment(R.layout.registration_access_data_fragment) {

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so the registration steps
     * hosted there read and write the same object.
     */
    private val sharedViewModel by sharedViewModel<RegistrationViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setListeners()

        setObservers()
    }

    /**
     * Each collector runs in the view lifecycle scope, so it is cancelled when the view is
     * destroyed and is attached again when onViewCreated runs for a new view.
     */
    private fun setObservers() {

        sharedViewModel.showError
            .onEach {
                showErrorDialog(it)
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Any emitted value triggers navigation, and its payload is ignored.
        sharedViewModel.navigate
            .onEach {
                navigateToFinish()
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        sharedViewModel.showLoading
            .onEach {
                showLoading(it)
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        sharedViewModel.showApiError
            .onEach {
                // The error is passed through parseError with the resources, and the result is
                // turned into a string before it is shown as a toast.
                showToast(it.parseError(resources).toString())
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Each new password state redraws the validation panel. requireView() is safe here because
        // collection stops with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            sharedViewModel.passwordState.collect { state ->
                requireView().findViewById<View>(com.quavarel.erecoletas.R.id.password_validation)
                    .bindPasswordState(state)
            }
        }
    }

    private fun navigateToFinish() {
        findNavController().navigate(AccessDataFragmentDirections.actionAccessDataFragmentToRegistrationFinishFragment())
    }

    /**
     * The dialog cannot be cancelled, so the user has to press the accept button, which only
     * dismisses it.
     */
    private fun showErrorDialog(error: String) {
        AlertDialog
            .Builder(requireContext())
            .setCancelable(false)
            .setMessage(error)
            .setPositiveButton(R.string.accept_button) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun setListeners() {
        requireView().findViewById<TextInputEditText>(com.quavarel.erecoletas.R.id.txt_password1).apply {
            addTextChangedListener(object : TextWatcher {
                // This runs after every edit, including deletions, so the flow always holds the
                // field's full text. Calling toString() on a null Editable gives the text "null".
                override fun afterTextChanged(p0: Editable?) {
                    sharedViewModel.password.value = p0.toString()
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            })
        }

        requireView().findViewById<TextInputEditText>(com.quavarel.erecoletas.R.id.txt_password2).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    // Unlike the first field, the confirmation is a plain property, so setting it
                    // emits nothing.
                    sharedViewModel.password2 = p0.toString()
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            })
        }

        requireView().findViewById<MaterialButton>(com.quavarel.erecoletas.R.id.button_back_access).apply {
            setOnClickListener {
                // Back goes through the activity, so it behaves like the system back key.
                activity?.onBackPressed()
            }
        }

        requireView().findViewById<Button>(com.quavarel.erecoletas.R.id.button_contact_acess_send).apply {
            setOnClickListener {
                // The view model decides what happens next. The outcome comes back through the
                // flows observed in setObservers.
                sharedViewModel.onAccessDataNextClicked()
            }
        }
    }
}
