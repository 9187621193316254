/*
 * Rejects an empty postal code first, then any code whose length differs from the configured one,
 * which is five by default.
 */
package com.quavarel.erecoletas.android.presentation.registration

class PostalCodeValidator(
    private val length: Int = 5
) : Validator {

    override fun validate(value: String) = when {
        value.isEmpty() -> "Info vacía"
        value.length != length -> "El código postal debe tener 5 dígitos"
        else -> null
    }.errorToResult()
}
