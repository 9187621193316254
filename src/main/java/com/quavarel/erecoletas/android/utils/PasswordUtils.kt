/*
 * Colours the four password rules shown under a password field. Each condition's state in
 * [PasswordState] becomes the text colour of its line: green when met, red when not, white while
 * undefined.
 */
package com.quavarel.erecoletas.android.utils

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.quavarel.erecoletas.android.R

fun View.bindPasswordState(passwordState: PasswordState){
    // The view must contain all four ids; a missing one fails on the non-null TextView type.
    val lengthCondition: TextView = findViewById(R.id.password_length_condition)
    val uppercaseCondition: TextView = findViewById(R.id.password_letter_uppercase_condition)
    val lowercaseCondition: TextView = findViewById(R.id.password_letter_lowercase_condition)
    val numberCondition: TextView = findViewById(R.id.password_number_condition)

    lengthCondition.setValidationColor(passwordState.isLongEnough)
    uppercaseCondition.setValidationColor(passwordState.hasUppercaseLetter)
    lowercaseCondition.setValidationColor(passwordState.hasLowercaseLetter)
    numberCondition.setValidationColor(passwordState.hasNumber)
}

private fun TextView.setValidationColor(passwordConditionState: PasswordConditionState){
    // The when has no else branch, so a new state will not compile until it gets a colour.
    val color = when (passwordConditionState){
        PasswordConditionState.Valid -> Color.GREEN
        PasswordConditionState.Invalid -> Color.RED
        PasswordConditionState.Undefined -> Color.WHITE
    }

    setTextColor(color)
}
