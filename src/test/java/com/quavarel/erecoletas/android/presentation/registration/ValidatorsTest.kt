/*
 * Checks each sign-up field validator on its own; every one answers empty input with Info vacía
 * before looking at the format.
 */
package com.quavarel.erecoletas.android.presentation.registration

import com.quavarel.erecoletas.android.AppRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The sign-up form's field rules (EmailValidator needs Android's patterns, hence Robolectric). */
@RunWith(RobolectricTestRunner::class)
class ValidatorsTest {
    @get:Rule val app = AppRule()

    /**
     * Maps a result to its error message, so null means the value passed.
     */
    private fun Validator.error(value: String) = (validate(value) as? ValidationResult.Error)?.message

    @Test
    fun textNeedsTwoToNinetyNineCharacters() {
        assertEquals("Info vacía", TextValidator().error(""))
        assertEquals("El formato no es correcto", TextValidator().error("a"))
        // 100 characters is one over the maximum of 99, just as a single character is one under
        // the minimum of 2.
        assertEquals("El formato no es correcto", TextValidator().error("a".repeat(100)))
        assertEquals(null, TextValidator().error("ab"))
    }

    @Test
    fun emailsAndPostalCodesHaveTheirFormats() {
        assertEquals("Info vacía", EmailValidator().error(""))
        assertEquals("El formato del email no es correcto", EmailValidator().error("ana@"))
        assertEquals(null, EmailValidator().error("ana@example.com"))
        assertEquals("Info vacía", PostalCodeValidator().error(""))
        assertEquals("El código postal debe tener 5 dígitos", PostalCodeValidator().error("2800"))
        assertEquals(null, PostalCodeValidator().error("28001"))
    }

    @Test
    fun birthDatesAreRealDatesAndSixteenYearsMakeAnAdult() {
        assertEquals("Info vacía", DateValidator().error(""))
        assertEquals("El formato no es correcto", DateValidator().error("12-04-1990"))
        // Year-month-day is the only accepted order, and the date must exist, so 30 February
        // fails.
        assertEquals("El formato no es correcto", DateValidator().error("1990-02-30"))
        assertEquals(null, DateValidator().error("1990-04-12"))

        val today = LocalDate.now()
        // Exactly 16 years ago counts as an adult, one day later is still under 16, and text that
        // is not a date is not treated as under 16.
        assertTrue(DateValidator().isUnder16(today.minusYears(16).plusDays(1).toString()))
        assertFalse(DateValidator().isUnder16(today.minusYears(16).toString()))
        assertFalse(DateValidator().isUnder16("not a date"))
    }
}
