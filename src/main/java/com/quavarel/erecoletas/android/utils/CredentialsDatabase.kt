package com.quavarel.erecoletas.android.utils

import android.content.Context

import com.quavarel.erecoletas.core.data.datasource.local.impl.SharedPreferencesProviderImpl

/**
 * this class makes the persistence of users credentials
 */
class CredentialsDatabase {
    fun saveCredentials(context: Context, credentials: Credentials){
        with(SharedPreferencesProviderImpl(context)) {
            saveString(USER_NAME, credentials.userName)
            saveString(PASSWORD, credentials.password)
        }
    }

    fun loadCredentials(context: Context): Credentials?{
        with(SharedPreferencesProviderImpl(context)) {
            val userName = getString(USER_NAME)
            val password = getString(PASSWORD)

            if(userName.isNotBlank() && password.isNotBlank()){
                return Credentials(userName, password)
            }
        }

        return null
    }

    fun clear(context: Context){
        with(SharedPreferencesProviderImpl(context)) {
            saveString(PASSWORD, "")
            saveString(USER_NAME, "")
        }
    }

    companion object{
        const val USER_NAME = "UserNameRemebered"
        const val PASSWORD = "PasswordRemebered"
    }
}
