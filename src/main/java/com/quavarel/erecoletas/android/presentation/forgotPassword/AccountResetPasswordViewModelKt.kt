package com.quavarel.erecoletas.android.presentation.forgotPassword

import com.quavarel.erecoletas.android.presentation.registration.ValidationResult

/**
 * For example, field "Contraseña" with message m gives: Verifica campo "Contraseña", m
 */
internal fun ValidationResult.Error.toText(fieldName: String) =
    "Verifica campo \"$fieldName\", ${message}"
