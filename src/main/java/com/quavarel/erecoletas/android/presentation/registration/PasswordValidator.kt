/*
 * Validates a password against its confirmation and against length and character rules, turning
 * the first failing Spanish message, or null, into a ValidationResult.
 */
package com.quavarel.erecoletas.android.presentation.registration

class PasswordValidator(
    private val confirmPassword: String,
    private val minLength: Int = 8,
    private val maxLength: Int = 99,
    private val passwordRegEx: String = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[a-zA-Z\\d~`!@#\$%^&*()\\-_=+\\[\\]{}|;:'\",.<>/?\\\\]{8,}\$"
) : Validator {

    override fun validate(value: String): ValidationResult {
        return (
            when {
                // The checks run in a fixed order (empty, mismatch, too long, format within range,
                // too short), so only the first failure is reported.
                value.isEmpty() -> {
                    "Info vacía"
                }
                !value.contentEquals(confirmPassword) -> {
                    "Las contraseñas no coinciden"
                }
                value.length > maxLength -> {
                    "La contraseña debe tener un máximo de $maxLength caracteres"
                }
                // With the defaults, "Abcdefg1" (8 chars) is in range and matches the pattern,
                // giving null, while a matching 5-char password falls through to the too-short
                // message.
                value.length in minLength..maxLength -> {
                    // The pattern on its own requires at least 8 allowed characters, including a
                    // lowercase letter, an uppercase letter and a digit.
                    if (!value.matches(passwordRegEx.toRegex())) {
                        "El formato no es correcto, la contraseña debe tener al menos 1 dígito, 1 mayúscula y 1 minúscula"
                    } else {
                        // A null message means there is no error.
                        null
                    }
                }
                else -> {
                    "La contraseña debe tener un mínimo de 8 caracteres"
                }
            }
        ).errorToResult()
    }
}
