package com.quavarel.erecoletas.android.presentation.login

/**
 * These are file-level constants, so they are visible to the whole package.
 */
const val BIOMETRICS = "Biometrics"
const val REMEMBER_ME = "RememberMe"
