package com.quavarel.erecoletas.android.presentation.registration

/**
 * Sealed, so a when over Valid and Error needs no else branch.
 */
sealed class ValidationResult {
    object Valid: ValidationResult()
    data class Error(val message: String): ValidationResult()
}

/**
 * A message is an error; null means the value is valid.
 */
fun String?.errorToResult(): ValidationResult = this?.let { ValidationResult.Error(it) } ?: ValidationResult.Valid
