/*
 * Wraps an encrypted preferences file in typed get and save calls. A master key is built first,
 * then the preferences are opened with it, and a single editor is created once and reused by every
 * write, while reads go to the preferences directly.
 */
package com.quavarel.erecoletas.core.data.datasource.local.impl

import android.content.Context
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.quavarel.erecoletas.core.data.datasource.local.EncryptedSharedPreferencesProvider
import java.util.HashSet

class EncryptedSharedPreferencesProviderImpl(context: Context) :
    EncryptedSharedPreferencesProvider {

    companion object {
        private const val ENCRYPTED_SHARED_PREFS = "ENCRYPTED_SHARED_PREFS"
    }

    /**
     * AES-256-GCM master key that protects the keys used to encrypt preference names and values.
     */
    private val masterKey: MasterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

    /**
     * Names use deterministic AES-256-SIV, so a key always maps to the same stored name and
     * lookups work; values use AES-256-GCM.
     */
    private val sharedPreferences =
        EncryptedSharedPreferences.create(
            context,
            ENCRYPTED_SHARED_PREFS,
            masterKey,
            EncryptedSharedPreferences
                .PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences
                .PrefValueEncryptionScheme.AES256_GCM
        )

    private val editor = sharedPreferences.edit()

    override fun saveString(key: String, data: String) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        editor.putString(key, data).apply()
    }

    override fun saveStringSet(key: String, stringSet: HashSet<String>) {
        editor.putStringSet(key, stringSet).apply()
    }

    override fun getString(key: String): String {
        // A missing key gives an empty string, not null.
        return sharedPreferences.getString(key, "")!!
    }

    override fun getStringSet(key: String): Set<String>? {
        return sharedPreferences.getStringSet(key, HashSet())
    }

    override fun saveBoolean(key: String, data: Boolean) {
        editor.putBoolean(key, data).apply()
    }

    override fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    override fun saveInt(key: String, data: Int) {
        editor.putInt(key, data).apply()
    }

    override fun getInt(key: String): Int {
        return sharedPreferences.getInt(key, -1)
    }

    override fun saveLong(key: String, data: Long) {
        editor.putLong(key, data).apply()
    }

    override fun getLong(key: String): Long {
        return sharedPreferences.getLong(key, 0)
    }

    override fun clear() {
        editor.clear().apply()
    }
}
