/*
 * Keeps the session id and token as secure entries in a database and caches the token in memory,
 * while credentials go to encrypted preferences and cookies to plain preferences. Each secure
 * entry passes through the mapper, which turns a key and value into an entity on write and back
 * into a model on read, and then through the DAO.
 */
package com.quavarel.erecoletas.core.data.datasource.local.impl

import com.quavarel.erecoletas.core.data.datasource.local.AuthLocalDataSource
import com.quavarel.erecoletas.core.data.datasource.local.EncryptedSharedPreferencesProvider
import com.quavarel.erecoletas.core.data.datasource.local.SharedPreferencesProvider
import com.quavarel.erecoletas.core.data.db.dao.SecureEntryDao
import com.quavarel.erecoletas.core.domain.mapper.Mapper
import com.quavarel.erecoletas.core.domain.model.Credentials
import com.quavarel.erecoletas.core.domain.model.Entry
import com.quavarel.erecoletas.core.domain.model.Session
import com.smartfert.core.data.db.entity.SecureEntryEntity
import java.util.HashSet

class AuthLocalDataSourceImpl(
    private val secureEntryDao: SecureEntryDao,
    private val secureEntryMapper: Mapper<Entry, SecureEntryEntity>,
    private val sharedPreferencesProvider: SharedPreferencesProvider,
    private val encryptedSharedPreferencesProvider: EncryptedSharedPreferencesProvider
) : AuthLocalDataSource {

    companion object {
        const val KEY_ID = "KEY_PASSWORD"
        const val KEY_TOKEN = "KEY_TOKEN"
        const val USER_NAME_KEY = "USER_NAME_KEY"
        const val PASSWORD_KEY = "PASSWORD_KEY"
        const val COOKIES_KEY = "COOKIES_KEY"
    }

    /**
     * Token cache, set by getToken and by successful session writes and emptied by clearSession.
     */
    var currentToken: String? = null

    override fun getSession(): Session {
        return Session(getId(), getToken(), null, null)
    }

    override fun getId(): Int? {
        // An absent entry, or one that is not an integer (a session saved without id stores
        // "null"), gives null.
        return getSecureKey(KEY_ID)?.toIntOrNull()
    }

    override fun getToken(): String? {
        // A null read is not cached, so while no token is stored every call goes to the DAO.
        return currentToken ?: getSecureKey(KEY_TOKEN).also { currentToken = it }
    }

    override fun saveSession(session: Session) {
        // A session without a token stores nothing. If either mapping gives null, neither entry is
        // written and the cache keeps its old token.
        if (session.jwtToken != null) {
            val id = session.id
            convertToSecureKey(KEY_ID, "$id")?.let { sId ->
                convertToSecureKey(KEY_TOKEN, session.jwtToken!!)?.let{ sToken ->
                    secureEntryDao.addSecureEntity(sId, sToken)
                    currentToken = session.jwtToken
                }
            }

        }
    }

    override fun getCredentials(): Credentials {
        return Credentials(
            userName = encryptedSharedPreferencesProvider.getString(USER_NAME_KEY),
            password = encryptedSharedPreferencesProvider.getString(PASSWORD_KEY)
        )
    }

    override fun saveCredentials(credentials: Credentials) {
        encryptedSharedPreferencesProvider.saveString(USER_NAME_KEY, credentials.userName)
        encryptedSharedPreferencesProvider.saveString(PASSWORD_KEY, credentials.password)
    }

    /**
     * Cookies are wiped too, since they share the plain preferences; credentials in the encrypted
     * preferences stay.
     */
    override fun clearSession() {
        currentToken = null
        sharedPreferencesProvider.clear()
        secureEntryDao.deleteSecureEntity(KEY_ID, KEY_TOKEN)
    }

    override fun updateSession(session: Session) {
        if (session.jwtToken != null) {
            val id = "${session.id}"

            // Same guards as saveSession, but the entities are built token first and passed to the
            // DAO in that order.
            convertToSecureKey(KEY_TOKEN, session.jwtToken!!)?.let{ sToken ->
                convertToSecureKey(KEY_ID, id)?.let { sId ->
                    secureEntryDao.addSecureEntity(sToken, sId)
                    currentToken = session.jwtToken
                }
            }
        }
    }

    private fun getSecureKey(key: String): String? {
        val secureEntity = secureEntryDao.getSecureEntity(key)
        val entry = secureEntryMapper.toModel(secureEntity)
        // A missing row, or one the mapper turns into null, gives null.
        return if (entry != null) {
            entry.value
        } else null
    }

    private fun convertToSecureKey(key: String, value: String): SecureEntryEntity? {
        val entry = Entry(key, value)
        return secureEntryMapper.toEntity(entry)
    }

    override fun saveCookies(cookies: HashSet<String>) {
        sharedPreferencesProvider.saveStringSet(COOKIES_KEY, cookies)
    }

    override fun getCookie(cookie: String): String? {
        // Substring match: asking for "sid" finds an entry such as "sid=1; Path=/". With several
        // matches the result follows set iteration order; no match gives null.
        return sharedPreferencesProvider.getStringSet(COOKIES_KEY)?.firstOrNull { it.contains(cookie) }
    }
}
