/*
 * Carries everything the password reset sends, all as plain strings; equality compares every
 * field.
 */
package com.quavarel.erecoletas.core.domain.model

data class AccountResetPasswordCredentials(
    val smsCode: String,
    val dateOfBirth: String,
    val password: String,
    val confirmPassword: String,
    val phoneNumber: String
)
