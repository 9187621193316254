/*
 * Closes the soft keyboard from a fragment, an activity or any context. Every path ends in
 * hideSoftInputFromWindow with the window token of some view.
 */
package com.quavarel.erecoletas.android.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment

fun Fragment.hideKeyBoard(){
    // Does nothing when the fragment has no view or no activity.
    view?.let { activity?.hideKeyboard(it) }
}

fun Activity.hideKeyboard(){
    // With nothing focused, a newly made view is passed; it belongs to no window.
    hideKeyboard(currentFocus ?: View(this@hideKeyboard))
}

fun Context.hideKeyboard(view: View){
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}
