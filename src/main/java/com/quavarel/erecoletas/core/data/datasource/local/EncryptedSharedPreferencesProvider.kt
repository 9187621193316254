package com.quavarel.erecoletas.core.data.datasource.local

/**
 * The same storage as [SharedPreferencesProvider], encrypted; kept for credentials.
 */
interface EncryptedSharedPreferencesProvider : SharedPreferencesProvider
