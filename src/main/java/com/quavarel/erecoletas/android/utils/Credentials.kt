/*
 * Holds a user name and password pair as plain strings.
 */
package com.quavarel.erecoletas.android.utils

data class Credentials(val userName: String, val password: String)
