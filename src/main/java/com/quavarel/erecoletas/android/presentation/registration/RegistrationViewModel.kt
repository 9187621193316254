package com.quavarel.erecoletas.android.presentation.registration

/**
 * E.g. field "Nombre" with message "Info vacía" gives: Verifica campo "Nombre", Info vacía
 */
private fun ValidationResult.Error.toText(field: String) =
    "Verifica campo \"$field\", ${message}"
