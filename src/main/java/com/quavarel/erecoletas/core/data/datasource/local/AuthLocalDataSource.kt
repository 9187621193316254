/*
 * Declares device storage for the login session (id and token), the saved user name and password,
 * and cookies, which are saved as one set and looked up one at a time.
 */
package com.quavarel.erecoletas.core.data.datasource.local

import com.quavarel.erecoletas.core.domain.model.Credentials
import com.quavarel.erecoletas.core.domain.model.Session
import java.util.HashSet

interface AuthLocalDataSource {
    fun getId(): Int?
    fun getToken(): String?
    fun getSession(): Session?
    fun saveSession(session: Session)
    fun getCredentials(): Credentials
    fun saveCredentials(credentials: Credentials)
    fun clearSession()
    fun updateSession(session: Session)

    fun saveCookies(cookies: HashSet<String>)
    fun getCookie(cookie: String): String?
}
