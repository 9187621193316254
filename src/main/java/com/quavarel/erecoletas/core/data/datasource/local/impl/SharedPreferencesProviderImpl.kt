/*
 * Gives typed get and save calls over a private, unencrypted preferences file, with the same
 * defaults and write path as the encrypted provider: a single editor reused by all writes, each
 * applied asynchronously.
 */
package com.quavarel.erecoletas.core.data.datasource.local.impl

import android.content.Context
import android.content.SharedPreferences
import com.quavarel.erecoletas.core.data.datasource.local.SharedPreferencesProvider
import java.util.HashSet

class SharedPreferencesProviderImpl(context: Context) : SharedPreferencesProvider {

    companion object {
        private const val PRIVATE_SHARED_PREFS = "PRIVATE_SHARED_PREFS"
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        PRIVATE_SHARED_PREFS, Context.MODE_PRIVATE
    )

    private val editor = sharedPreferences.edit()

    override fun saveString(key: String, data: String) {
        editor.putString(key, data).apply()
    }

    override fun saveStringSet(key: String, stringSet: HashSet<String>) {
        editor.putStringSet(key, stringSet).apply()
    }

    override fun getString(key: String): String {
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

    /**
     * Missing keys read as -1 here, but as 0 from getLong and false from getBoolean.
     */
    override fun getInt(key: String): Int {
        return sharedPreferences.getInt(key, -1)
    }

    override fun saveLong(key: String, data: Long) {
        editor.putLong(key, data).apply()
    }

    override fun getLong(key: String): Long {
        return sharedPreferences.getLong(key, 0)
    }

    /**
     * Removes every key in this file, including any cookie set saved through it.
     */
    override fun clear() {
        editor.clear().apply()
    }

}
