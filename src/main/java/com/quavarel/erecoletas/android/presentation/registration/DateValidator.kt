/*
 * Checks birth-date text in the yyyy-MM-dd form and tells whether the person is below
 * [minimumAge]. Both use one strict parser that returns null instead of throwing.
 */
package com.quavarel.erecoletas.android.presentation.registration

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Birth dates as the registration holds them, yyyy-MM-dd.
 */
class DateValidator(
    private val minimumAge: Int = 16
) : Validator {

    override fun validate(value: String) = when {
        value.isEmpty() -> "Info vacía"
        // Strict parsing turns down impossible days, such as month 02 with day 30, which lenient
        // mode would roll into March.
        parse(value) == null -> "El formato no es correcto"
        else -> null
    }.errorToResult()

    /**
     * True when the person born on [birthDate] is younger than [minimumAge] today; false for a
     * date that can't be read.
     */
    fun isUnder16(birthDate: String): Boolean {
        val birth = parse(birthDate) ?: return false
        // Adds [minimumAge] years to the parsed birth date to get the day the age is reached.
        val adult = Calendar.getInstance().apply {
            time = birth
            add(Calendar.YEAR, minimumAge)
        }
        // With the default 16, someone who turns 16 tomorrow has that day after now, so the result
        // is true; from the birthday's midnight on, it is false.
        return adult.time.after(Date())
    }

    private fun parse(value: String): Date? = try {
        // Each call builds its own formatter, which reads the date as local midnight in the
        // default time zone; a ParseException becomes null.
        SimpleDateFormat(FORMAT).apply { isLenient = false }.parse(value)
    } catch (e: ParseException) {
        null
    }

    companion object {
        const val FORMAT = "yyyy-MM-dd"
    }
}
