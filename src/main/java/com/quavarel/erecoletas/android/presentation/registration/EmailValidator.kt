/*
 * Turns an e-mail string into the shared validation result. Empty text, and text the platform's
 * e-mail pattern does not match in full, each get their own message.
 */
package com.quavarel.erecoletas.android.presentation.registration

import android.util.Patterns

class EmailValidator : Validator {

    override fun validate(value: String) = when {
        value.isEmpty() -> "Info vacía"
        !Patterns.EMAIL_ADDRESS.matcher(value).matches() -> "El formato del email no es correcto"
        else -> null
    }.errorToResult()
}
