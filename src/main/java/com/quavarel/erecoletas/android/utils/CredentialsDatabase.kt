/*
 * Persists one remembered user name and password in encrypted shared preferences under two fixed
 * keys. Each call builds a fresh provider from the context, so calls share only the stored values.
 * Clearing writes empty strings, which loading then reports as no credentials.
 */
package com.quavarel.erecoletas.android.utils

import android.content.Context

import com.quavarel.erecoletas.core.data.datasource.local.impl.EncryptedSharedPreferencesProviderImpl

/**
 * this class makes the persistence of users credentials
 */
class CredentialsDatabase {
    fun saveCredentials(context: Context, credentials: Credentials){
        with(EncryptedSharedPreferencesProviderImpl(context)) {
            saveString(USER_NAME, credentials.userName)
            saveString(PASSWORD, credentials.password)
        }
    }

    fun loadCredentials(context: Context): Credentials?{
        with(EncryptedSharedPreferencesProviderImpl(context)) {
            val userName = getString(USER_NAME)
            val password = getString(PASSWORD)

            // A pair with either value blank, such as a user name with an empty password, gives
            // null.
            if(userName.isNotBlank() && password.isNotBlank()){
                return Credentials(userName, password)
            }
        }

        return null
    }

    fun clear(context: Context){
        with(EncryptedSharedPreferencesProviderImpl(context)) {
            saveString(PASSWORD, "")
            saveString(USER_NAME, "")
        }
    }

    companion object{
        const val USER_NAME = "UserNameRemebered"
        const val PASSWORD = "PasswordRemebered"
    }
}
