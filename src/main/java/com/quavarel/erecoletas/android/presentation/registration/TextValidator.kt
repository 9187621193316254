/*
 * Rejects empty text first, then text shorter than minLength or longer than maxLength; by default,
 * 2 to 99 characters pass.
 */
package com.quavarel.erecoletas.android.presentation.registration

class TextValidator(
    private val minLength: Int = 2,
    private val maxLength: Int = 99
) : Validator {

    override fun validate(value: String) = when {
        value.isEmpty() -> "Info vacía"
        value.length < minLength || value.length > maxLength -> "El formato no es correcto"
        else -> null
    }.errorToResult()
}
