/*
 * Fragment UI helpers: show or hide a progress layout owned by the host activity, show a toast,
 * and open a Material date picker that passes the confirmed date to a callback.
 */
package com.quavarel.erecoletas.android.ext

import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener
import com.quavarel.erecoletas.R

fun Fragment.showLoading(shouldBeVisible: Boolean = true) {
    // Does nothing when the fragment is detached or the activity has no view with this id, since
    // both lookups are null-safe.
    activity?.findViewById<ConstraintLayout>(R.id.progress_bar)?.apply {
        visibility = if (shouldBeVisible) View.VISIBLE else View.GONE
    }
}


fun Fragment.showToast(
    message: String? = null,
    customMessage: String? = null,
    duration: Int = Toast.LENGTH_LONG
) {
    // message wins when it is non-null; customMessage is used only when message is null, and if
    // both are null the toast text is null.
    Toast.makeText(
        requireContext(),
        message?.let { message } ?: kotlin.run { customMessage },
        duration
    )
        .show()
}

fun Fragment.showDatePicker(callBack: (Long) -> Unit, title: Int, fragmentManager: FragmentManager){
    val picker = MaterialDatePicker.Builder.datePicker()
        .setTitleText(title)
        .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
        .setTheme(com.quavarel.erecoletas.android.R.style.calendarTheme)
        .build()
    picker.addOnPositiveButtonClickListener(object : MaterialPickerOnPositiveButtonClickListener<Long> {
        override fun onPositiveButtonClick(selection: Long) {
            // The selection is in UTC milliseconds, the same form as today's preselected value
            // above.
            callBack(selection)
        }
    })
    picker.show(fragmentManager, "DatePickerDialog")
}
