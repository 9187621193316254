/*
 * Three-state outcome of one password rule, Undefined before any check runs.
 */
package com.quavarel.erecoletas.android.utils

enum class PasswordConditionState {
    Valid,
    Invalid,
    Undefined
}
