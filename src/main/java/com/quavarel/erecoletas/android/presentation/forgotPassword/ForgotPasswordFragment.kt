/*
 * Drives the forgot-password screen: two text watchers keep the send button enabled only when both
 * inputs hold text, the button asks the view model to start recovery, and each observed result
 * becomes a spinner, a toast or a blocking dialog. Accepting an OK dialog packs the current field
 * texts into ForgotPasswordData and navigates to the reset-password destination, while a KO clears
 * both fields. Every helper reaches the layout through view!!, so they only run from onViewCreated
 * onward.
 */
package com.quavarel.erecoletas.android.presentation.forgotPassword

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.ext.parseError
import com.quavarel.erecoletas.android.ext.showDatePicker
import com.quavarel.erecoletas.android.ext.showLoading
import com.quavarel.erecoletas.android.ext.showToast
import com.quavarel.erecoletas.android.ext.toCorrectDay
import com.quavarel.erecoletas.android.ext.toCorrectMonth
import com.quavarel.erecoletas.android.presentation.UIResult
import com.quavarel.erecoletas.android.utils.hideKeyBoard
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordResult
import com.quavarel.erecoletas.core.domain.model.Status
import com.quavarel.erecoletas.core.domain.utils.EventObserver
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.forgot_password_fragment.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ForgotPasswordFragment : Fragment(R.layout.forgot_password_fragment),
    DatePickerDialog.OnDateSetListener {

    /**
     * Resolved lazily through Koin on first access, which is the observe call in setObservers.
     */
    private val viewModel: ForgotPasswordViewModel by viewModel()

    /**
     * Assigned by the phone watcher; the setter re-evaluates the send button on every assignment,
     * even when the value is unchanged.
     */
    private var phoneIsNotEmpty: Boolean = false
        set(value) {
            field = value
            setButtonState()
        }

    /**
     * Same pattern as phoneIsNotEmpty, fed by the date-of-birth watcher.
     */
    private var dateOfBirthIsNotEmpty: Boolean = false
        set(value) {
            field = value
            setButtonState()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers go first so the view model's status is watched before any click can trigger a
        // request.
        setObservers()
        setEditTextListeners()
        setButtonsOnClickListeners()
    }

    private fun setObservers() {
        // Observed with the view's lifecycle owner, so the observer is tied to this view instance
        // and not the whole fragment.
        viewModel.forgotPasswordStatus.observe(viewLifecycleOwner, EventObserver { result ->
            showLoading(false)
            // The spinner is hidden on every emission and only shown again for Loading, so Success
            // and Error both end with it hidden.
            when (result) {
                is UIResult.Loading -> {
                    showLoading(true)
                }
                is UIResult.Success -> {
                    // A Success with null data shows nothing.
                    result.data?.let {
                        showDialog(it)
                    }
                }
                is UIResult.Error -> {
                    this.showToast("${result.error.parseError(resources)}")
                }
            }
        })
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the accept button is the only way
     * out; status is matched against the enum names as strings, and any other status simply closes
     * it.
     */
    private fun showDialog(result: ForgotPasswordResult) {
        AlertDialog.Builder(this.requireContext())
            .setCancelable(false)
            .setMessage(result.message)
            .setPositiveButton(R.string.accept_button) { _, _ ->
                when (result.status) {
                    Status.OK.name -> navigateToChangePasswordFragment()

                    Status.KO.name -> resetTextFields()
                }
            }.show()
    }

    private fun navigateToChangePasswordFragment() {
        // Texts are read from the fields again here, the same way the send click reads them.
        val phoneUser = "${view!!.user_phone.text}"
        val dateOfBirthUser =
            "${view!!.user_date_birth.text}"
        val data = ForgotPasswordData(phone = phoneUser, dateOfBirth = dateOfBirthUser)
        findNavController().navigate(
            ForgotPasswordFragmentDirections.actionForgotPasswordFragmentToAccountResetPasswordFragment(
                data
            )
        )
    }

    private fun resetTextFields() {
        // Clearing fires both watchers, which set both flags to false and disable the send button.
        view!!.user_phone.setText("")
        view!!.user_date_birth.setText("")
    }

    private fun setEditTextListeners() {
        view!!.user_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The flag comes from the field's text rather than s; for example "6" yields true
                // and "" yields false.
                phoneIsNotEmpty = view!!.user_phone.text.isNullOrEmpty().not()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        view!!.user_date_birth.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                dateOfBirthIsNotEmpty = view!!.user_date_birth.text.isNullOrEmpty().not()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Tapping the date field opens a picker; the chosen value is formatted with pattern
        // dd-MM-yyyy, so 5 March 1990 would appear as 05-03-1990.
        view!!.user_date_birth.setOnClickListener {
            showDatePicker({
                view!!.user_date_birth.setText(
                    SimpleDateFormat(
                        "dd-MM-yyyy"
                    ).format(it)
                )
            }, R.string.date_of_birth_text, parentFragmentManager)
        }
    }

    private fun setButtonsOnClickListeners() {
        view!!.button_send.setOnClickListener {
            // The keyboard is hidden before the request starts.
            hideKeyBoard()
            val phoneUser = "${view!!.user_phone.text}"
            val dateOfBirthUser =
                "${view!!.user_date_birth.text}"
            // The phone text is passed as the user argument.
            viewModel.forgotPassword(user = phoneUser, dateOfBirth = dateOfBirthUser)
        }
        view!!.button_back.setOnClickListener {
            findNavController().popBackStack()
        }
    }

    /**
     * The button is enabled only when both flags are true. Until a watcher first fires, it keeps
     * its enabled state from the layout.
     */
    private fun setButtonState() {
        view!!.button_send.isEnabled =
            phoneIsNotEmpty.and(dateOfBirthIsNotEmpty)
    }

    /**
     * The parameter named view shadows the fragment's view, which is why the body uses this.view.
     * The day and month parts go through toCorrectDay and toCorrectMonth and are joined with
     * dashes, in the same day-month-year layout as the click handler.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val date = "${dayOfMonth.toCorrectDay()}-" +
                "${monthOfYear.toCorrectMonth()}-" +
                "$year"
        this.view!!.user_date_birth.setText(date)
    }
}
