/*
 * Checks both password checkers directly: the form validator, which reports one error at a time,
 * and the live checker, which judges four rules separately.
 */
package com.quavarel.erecoletas.android.presentation.password

import com.quavarel.erecoletas.android.presentation.registration.PasswordValidator as FormPasswordValidator
import com.quavarel.erecoletas.android.presentation.registration.ValidationResult
import com.quavarel.erecoletas.android.utils.PasswordConditionState.Invalid
import com.quavarel.erecoletas.android.utils.PasswordConditionState.Valid
import com.quavarel.erecoletas.android.utils.PasswordState
import org.junit.Assert.assertEquals
import org.junit.Test

/** The password rules of the reset and sign-up forms. */
class PasswordRulesTest {

    /**
     * Validates the password against the confirmation, which defaults to the password itself; a
     * valid result maps to null.
     */
    private fun error(password: String, confirmation: String = password) =
        (FormPasswordValidator(confirmation).validate(password) as? ValidationResult.Error)?.message

    @Test
    fun theFormValidatorChecksEmptinessThenMatchThenLengthThenFormat() {
        assertEquals("Info vacía", error(""))
        assertEquals("Las contraseñas no coinciden", error("ab", "abc"))
        assertEquals("La contraseña debe tener un mínimo de 8 caracteres", error("Abc1"))
        // Eight characters repeated thirteen times gives 104, above the maximum of 99.
        assertEquals("La contraseña debe tener un máximo de 99 caracteres", error("Abcdefg1".repeat(13)))
        assertEquals("El formato no es correcto, la contraseña debe tener al menos 1 dígito, 1 mayúscula y 1 minúscula",
            error("abcdefg1"))
        assertEquals(ValidationResult.Valid, FormPasswordValidator("Abcdefg1").validate("Abcdefg1"))
    }

    @Test
    fun eachLiveRuleIsJudgedOnItsOwn() {
        assertEquals(PasswordState(Valid, Valid, Valid, Valid), PasswordValidatorImpl().validatePassword("Abcdefg1"))
        // abcdefgh has length and lower case but no upper case or digit, so the second and fourth
        // states are Invalid.
        assertEquals(PasswordState(Valid, Invalid, Valid, Invalid), PasswordValidatorImpl().validatePassword("abcdefgh"))
    }
}
