/*
 * Shows the personal-data step of registration and keeps its fields in step with a
 * RegistrationViewModel shared across the activity. When the view is created, the fields are
 * filled from the view model before any text watchers are attached. After that, edits to name,
 * surname, id number, birth date and gender are written straight back. The view model's showError
 * and navigate flows drive the error dialogs and the move to the contact-data screen. Birth dates
 * are converted by reformatDate between the displayed dd-MM-yyyy and DateValidator.FORMAT.
 */
package com.quavarel.erecoletas.android.presentation.registration

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.ext.showDatePicker
import com.quavarel.erecoletas.android.ext.toCorrectDay
import com.quavarel.erecoletas.android.ext.toCorrectMonth
import com.quavarel.erecoletas.core.domain.model.kyc.Sex
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * onDateSet writes a picked day, month and year into the birth-date field in day-month-year order,
 * which the birth-date watcher then stores.
 */
class PersonalDataFragment : Fragment(R.layout.registration_fragment), DatePickerDialog.OnDateSetListener {

    private val kycFragmentArgs by navArgs<PersonalDataFragmentArgs>()

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so later registration
     * screens see the same data. The kycUserData nav argument is handed to the factory only when
     * that instance is first created.
     */
    private val sharedViewModel: RegistrationViewModel by sharedViewModel {
        parametersOf(kycFragmentArgs.kycUserData)
    }

    /**
     * Filling runs before setListeners so the initial setText calls do not echo back into the view
     * model through the watchers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fillFormDefaultData()
        setListeners()
        setObservers()
        validateIfIsUnder16()
    }

    /**
     * Under 16, the notice is blocking: closing it pops this screen off the back stack instead of
     * just dismissing it.
     */
    private fun validateIfIsUnder16() {
        sharedViewModel.isUnder16().let { isUnder16 ->
            if(isUnder16){
                getString(R.string.under_16_message).also {
                    showNoticeDialog(it, true)
                }
            }
        }
    }

    /**
     * Both flows are collected in the view's lifecycle scope, so the collectors are cancelled with
     * the view and restarted by the next onViewCreated.
     */
    private fun setObservers() {
        sharedViewModel.showError.onEach {
            showErrorDialog(it)
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        sharedViewModel.navigate.onEach {
            navigateToContactData()
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * The move forward is driven only by the view model's navigate flow; the register button never
     * calls this directly.
     */
    private fun navigateToContactData() {
        PersonalDataFragmentDirections.actionRegistrationFragmentToContactDataFragment().run {
            findNavController().navigate(this)
        }
    }

    /**
     * The dialog cannot be cancelled, so the button is the only way out. The callers here use the
     * default isBlocking = false, so it only dismisses.
     */
    private fun showErrorDialog(error: String, isBlocking: Boolean = false){
        AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setMessage(error)
            .setPositiveButton(R.string.accept_button) { dialog, _ ->
                if (isBlocking){
                    findNavController().popBackStack()
                } else {
                    dialog.dismiss()
                }
            }
            .show()
    }

    /**
     * Same as showErrorDialog, but with a title and a negative close button; it is used for the
     * under-16 block.
     */
    private fun showNoticeDialog(error: String, isBlocking: Boolean = false){
        AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setMessage(error)
            .setTitle(R.string.notice_title)
            .setNegativeButton(R.string.global_close) { dialog, _ ->
                if (isBlocking){
                    findNavController().popBackStack()
                } else {
                    dialog.dismiss()
                }
            }
            .show()
    }

    /**
     * These run on each resume, after the listeners exist. So the gender setText passes through
     * the gender watcher and writes the same sex back.
     */
    override fun onResume() {
        super.onResume()
        setDocumentOptions()
        setGenderOptions()
    }

    private fun fillFormDefaultData() {
        requireView().findViewById<EditText>(R.id.txt_name).setText(sharedViewModel.name)
        requireView().findViewById<EditText>(R.id.txt_surname).setText(sharedViewModel.surname)
        requireView().findViewById<EditText>(R.id.txt_id_number).setText(sharedViewModel.dni)
        // The view model holds the date as yyyy-MM-dd and the field shows dd-MM-yyyy, so
        // "2001-03-09" displays as "09-03-2001".
        requireView().findViewById<EditText>(R.id.calendar_birth_date).setText(sharedViewModel.birthDate.convertDate())
    }

    /**
     * Sex.M shows the female label and Sex.H the male label. Any other value, such as Sex.D, shows
     * the other label, which the watcher maps back to Sex.D.
     */
    private fun setGenderOptions() {
        val option = when(sharedViewModel.sex){
            Sex.M -> getString(R.string.register_gender_female_option)
            Sex.H -> getString(R.string.register_gender_male_option)
            else -> getString(R.string.register_gender_other_option)
        }
        requireView().findViewById<AutoCompleteTextView>(R.id.document_type_autocomplete_gender)
            .setText(option)
        // If the fragment is detached, context is null and the adapter is cleared to null.
        resources.getStringArray(R.array.register_gender_options).let { options ->
            val adapter = context?.let {
                ArrayAdapter(it, R.layout.dropdown_item, options)
            }
            requireView().findViewById<AutoCompleteTextView>(R.id.document_type_autocomplete_gender)
                .setAdapter(adapter)
        }
    }

    /**
     * A docType of exactly "NATIONAL_ID" shows the DNI label; any other value, null included,
     * shows passport. No watcher is attached here, so this field is display only.
     */
    private fun setDocumentOptions() {
        val option = if (sharedViewModel.docType == "NATIONAL_ID") {
            getString(R.string.register_document_dni_option)
        } else {
            getString(R.string.register_document_passport_option)
        }
        requireView().findViewById<EditText>(R.id.document_type_dropdown).setText(option)
     }

    /**
     * Each watcher writes in afterTextChanged, so the view model holds the field's text after
     * every keystroke or setText.
     */
    private fun setListeners() {
        requireView().findViewById<EditText>(R.id.txt_name).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun afterTextChanged(s: Editable?) { sharedViewModel.name = s.toString() }
        })

        requireView().findViewById<EditText>(R.id.txt_surname).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun afterTextChanged(s: Editable?) { sharedViewModel.surname = s.toString() }
        })

        requireView().findViewById<EditText>(R.id.txt_id_number).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun afterTextChanged(s: Editable?) { sharedViewModel.dni = s.toString() }
        })

        requireView().findViewById<EditText>(R.id.calendar_birth_date).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) { }
            // The field shows dd-MM-yyyy (as filled here and in onDateSet) or a picked yyyy-MM-dd;
            // the view model keeps yyyy-MM-dd.
            override fun afterTextChanged(s: Editable?) { sharedViewModel.birthDate = s.toString().toStoredDate() }
        })

        // The picker's millis are formatted as yyyy-MM-dd and set on the field, which fires the
        // birth-date watcher.
        requireView().findViewById<EditText>(R.id.calendar_birth_date).setOnClickListener {
            showDatePicker({ millis: Long ->
                SimpleDateFormat("yyyy-MM-dd").format(millis)
                    .let { requireView().findViewById<EditText>(R.id.calendar_birth_date).setText(it) }
            }, R.string.date_of_birth_text, parentFragmentManager)
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.document_type_autocomplete_gender)
            .addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { }

                // Text is matched against the localized labels. Anything else, including the other
                // label or typed text, becomes Sex.D.
                override fun afterTextChanged(p0: Editable?) {
                    p0.toString().let {
                        val newSex = when(it){
                            getString(R.string.register_gender_female_option) -> Sex.M
                            getString(R.string.register_gender_male_option) -> Sex.H
                            else -> Sex.D
                        }
                        sharedViewModel.sex = newSex
                    }
                }
            })

        requireView().findViewById<MaterialButton>(R.id.button_back).setOnClickListener {
            activity?.onBackPressed()
        }

        // This only asks the view model to proceed; any error or navigation comes back through the
        // observed flows.
        requireView().findViewById<Button>(R.id.button_register).setOnClickListener {
            sharedViewModel.onPersonalDataNextClicked()
        }
    }

    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        "${dayOfMonth.toCorrectDay()}-${monthOfYear.toCorrectMonth()}-$year".also {
            requireView().findViewById<EditText>(R.id.calendar_birth_date).setText(it)
        }
    }

    private fun String.convertDate(): String = reformatDate(DateValidator.FORMAT, "dd-MM-yyyy")

    private fun String.toStoredDate(): String = reformatDate("dd-MM-yyyy", DateValidator.FORMAT)

    // Text that is not a date in [from] (such as an empty field) stays as it is.
    private fun String.reformatDate(from: String, to: String): String = try {
        // With leniency off, input such as "32-13-2001" throws ParseException and is returned
        // unchanged instead of rolling over into a later date.
        SimpleDateFormat(from).apply { isLenient = false }.parse(this).run {
            SimpleDateFormat(to).format(this)
        }
    } catch (e: ParseException) { this }
}
