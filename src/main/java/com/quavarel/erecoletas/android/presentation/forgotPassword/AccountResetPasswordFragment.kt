/*
 * Runs the account password-reset screen, where the user enters an SMS code and a new password
 * twice. The view model is built from the navigation arguments. Text watchers copy each field into
 * the view model and set three flags; each flag's setter recomputes whether the change button is
 * enabled. Tapping the button calls the view model, and its results come back through
 * accountResetPasswordStatus as a loading indicator, a dialog or a toast. Two flows are also
 * collected: error messages and the password-rule state that is drawn into the validation view.
 */
package com.quavarel.erecoletas.android.presentation.forgotPassword

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.textfield.TextInputEditText
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.ext.parseError
import com.quavarel.erecoletas.android.ext.showLoading
import com.quavarel.erecoletas.android.ext.showToast
import com.quavarel.erecoletas.android.presentation.UIResult
import com.quavarel.erecoletas.android.utils.bindPasswordState
import com.quavarel.erecoletas.android.utils.hideKeyBoard
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordResult
import com.quavarel.erecoletas.core.domain.model.Status
import com.quavarel.erecoletas.core.domain.utils.EventObserver
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AccountResetPasswordFragment : Fragment(R.layout.account_reset_password_fragment) {

    private val forgotPasswordArgs by navArgs<AccountResetPasswordFragmentArgs>()
    /**
     * Created lazily with the forgotPasswordData navigation argument, so it is first built when
     * setObservers runs in onViewCreated.
     */
    internal val viewModel: AccountResetPasswordViewModel by viewModel {
        parametersOf(forgotPasswordArgs.forgotPasswordData)
    }

    // Each flag refreshes the change-password button when it changes
    private var smsCodeIsNotEmpty = false
        set(value) {
            // The field is stored before setButtonState runs, because setButtonState reads all
            // three flags.
            field = value
            setButtonState()
        }
    private var firstPasswordIsNotEmpty = false
        set(value) {
            field = value
            setButtonState()
        }
    private var secondPasswordIsNotEmpty = false
        set(value) {
            field = value
            setButtonState()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three setup steps look up views with requireView, so they have to run once the view
        // exists, as here, and not in onCreate.
        setObservers()
        setEditTextListeners()
        setButtonsOnClickListeners()
    }

    private fun setObservers() {
        // Collected in the view lifecycle scope, so collection stops when the view is destroyed
        // and a new collector starts if the view is recreated.
        viewModel.showError.onEach {
            showErrorDialog(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.accountResetPasswordStatus.observe(viewLifecycleOwner, EventObserver { result ->
            showLoading(false)
            when (result) {
                is UIResult.Loading -> {
                    showLoading(true)
                }
                is UIResult.Success -> {
                    // A Success whose data is null shows nothing.
                    result.data?.let { showDialog(it) }
                }
                is UIResult.Error -> {
                    showToast(result.error.parseError(resources).toString())
                }
            }
        })

        viewLifecycleOwner.lifecycleScope.launch {
            // Each emitted password-rule state is redrawn in the password_validation view while
            // the view lifecycle scope is active.
            viewModel.passwordState.collect { state ->
                requireView().findViewById<View>(R.id.password_validation).bindPasswordState(state)
            }
        }
    }

    private fun showDialog(result: ForgotPasswordResult) {
        // The dialog cannot be cancelled, so the user must tap the accept button, which decides
        // what happens next.
        AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setMessage(result.message)
            .setPositiveButton(R.string.accept_button) { _, _ ->
                if (result.status == Status.OK.name) {
                    navigateToLoginFragment()
                } else if (result.status == Status.KO.name) {
                    resetFields()
                }
            }
            .show()
    }

    private fun navigateToLoginFragment() {
        val action =
            AccountResetPasswordFragmentDirections.actionAccountResetPasswordFragmentToLoginFragment()
        findNavController().navigate(action)
    }

    private fun resetFields() {
        // Clearing the text fires each field's watcher. This sets the flags back to false, which
        // disables the button, and also writes the empty values to the view model.
        requireView().findViewById<EditText>(R.id.sms_code).setText("")
        requireView().findViewById<TextInputEditText>(R.id.first_password).setText("")
        requireView().findViewById<TextInputEditText>(R.id.second_password).setText("")
    }

    private fun setEditTextListeners() {
        requireView().findViewById<EditText>(R.id.sms_code).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                    // Do nothing
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // Do nothing
                }

                override fun afterTextChanged(p0: Editable?) {
                    // Reads the field's current text instead of the callback argument. Both hold
                    // the same content after the change.
                    smsCodeIsNotEmpty =
                        requireView().findViewById<EditText>(R.id.sms_code).text.isNotEmpty()
                    viewModel.smsCode = requireView().findViewById<EditText>(R.id.sms_code).text.toString()
                }
            }
        )

        requireView().findViewById<TextInputEditText>(R.id.first_password)
            .addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int
                    ) {
                        // Do nothing
                    }

                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        // Do nothing
                    }

                    override fun afterTextChanged(p0: Editable?) {
                        // The password goes to the view model in two ways: onPasswordChanged is
                        // called and the password value is set.
                        firstPasswordIsNotEmpty = !p0.isNullOrEmpty()
                        viewModel.onPasswordChanged(p0.toString())
                        viewModel.password.value = p0.toString()
                    }
                }
            )

        requireView().findViewById<TextInputEditText>(R.id.second_password).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                    // Do nothing
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // Do nothing
                }

                override fun afterTextChanged(p0: Editable?) {
                    // Like the SMS field, this reads the view's own text to set the flag and
                    // update password2.
                    secondPasswordIsNotEmpty =
                        !requireView().findViewById<TextInputEditText>(R.id.second_password).text.isNullOrEmpty()
                    viewModel.password2 = requireView().findViewById<TextInputEditText>(R.id.second_password).text.toString()
                }
            }
        )
    }

    private fun showErrorDialog(error: String) {
        AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setMessage(error)
            .setPositiveButton(R.string.accept_button) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun setButtonsOnClickListeners() {
        requireView().findViewById<Button>(R.id.button_change_password).setOnClickListener {
            // The keyboard is hidden before the request starts, so it does not cover the loading
            // indicator or the result dialog.
            hideKeyBoard()

            viewModel.onAccessDataNextClicked()
        }
        requireView().findViewById<ImageButton>(R.id.button_back).setOnClickListener {
            // Returns to the previous screen without sending anything to the view model.
            findNavController().popBackStack()
        }
    }

    private fun setButtonState() {
        // The button is enabled only when all three fields are non-empty. For example, with code
        // "1234" and the first password filled but the second empty, the result is false.
        requireView().findViewById<Button>(R.id.button_change_password).isEnabled =
            smsCodeIsNotEmpty && firstPasswordIsNotEmpty && secondPasswordIsNotEmpty
    }
}
