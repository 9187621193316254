/*
 * Contract for typed key-value storage: a save and a get for each type, plus clear. Only
 * getStringSet can report a missing key with null; the other getters always return a value, whose
 * default the implementation picks.
 */
package com.quavarel.erecoletas.core.data.datasource.local

/**
 * Key-value storage of plain settings.
 */
interface SharedPreferencesProvider {
    fun saveString(key: String, data: String)
    fun saveStringSet(key: String, stringSet: HashSet<String>)
    fun getString(key: String): String
    fun getStringSet(key: String): Set<String>?
    fun saveBoolean(key: String, data: Boolean)
    fun getBoolean(key: String): Boolean
    fun saveInt(key: String, data: Int)
    fun getInt(key: String): Int
    fun saveLong(key: String, data: Long)
    fun getLong(key: String): Long
    fun clear()
}
