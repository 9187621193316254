package com.quavarel.erecoletas.android.presentation.password

import com.quavarel.erecoletas.android.utils.PasswordState

class PasswordValidatorImpl : PasswordValidator {
    /**
     * Each rule is judged separately. Length counts UTF-16 units, so one emoji adds two toward the
     * eight.
     */
    override fun validatePassword(password: String) = PasswordState(
        min8 = password.validateState { it.length >= 8 },
        upperCase = password.validateState { it.hasUppercase() },
        lowerCase = password.validateState { it.hasLowercase() },
        number = password.validateState { it.hasNumber() }
    )
}
