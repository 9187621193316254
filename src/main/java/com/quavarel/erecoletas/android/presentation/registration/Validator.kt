/*
 * A single check that maps a value to Valid or to an Error message.
 */
package com.quavarel.erecoletas.android.presentation.registration

interface Validator {

    fun validate(value: String): ValidationResult
}
