/*
 * Runs AuthLocalDataSourceImpl on an in-memory Room database with the real SecureEntryMapperImpl
 * and both preference providers. It checks that the token is encrypted at rest, survives a new
 * instance and is kept when a session without a token is saved. It also checks that token and id
 * are gone after clearSession. dataSource builds a fresh instance over the same db on each call,
 * so reads through a new instance show the values came from storage rather than from the object.
 */
package com.quavarel.erecoletas.core.data.datasource.local

import androidx.room.Room
import com.quavarel.erecoletas.android.AppRule
import com.quavarel.erecoletas.android.secure.SecureEntryMapperImpl
import com.quavarel.erecoletas.core.data.datasource.local.impl.AuthLocalDataSourceImpl
import com.quavarel.erecoletas.core.data.datasource.local.impl.EncryptedSharedPreferencesProviderImpl
import com.quavarel.erecoletas.core.data.datasource.local.impl.SharedPreferencesProviderImpl
import com.quavarel.erecoletas.core.data.db.AppDataBase
import com.quavarel.erecoletas.core.domain.model.Session
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The session and credentials kept encrypted on the device, through the real mapper and Room. */
@RunWith(RobolectricTestRunner::class)
class SecureSessionTest {
    @get:Rule val app = AppRule()

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Room rejects queries on the main thread by default; the tests call the DAO directly on the
     * test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDataBase::class.java).allowMainThreadQueries().build()

    private fun dataSource() = AuthLocalDataSourceImpl(
        db.secureEntryDao(), SecureEntryMapperImpl(),
        SharedPreferencesProviderImpl(context), EncryptedSharedPreferencesProviderImpl(context)
    )

    @Test
    fun theSessionIsStoredEncryptedAndReadBack() {
        dataSource().saveSession(Session(42, "jwt-token", "OK", null))

        val stored = db.secureEntryDao().getSecureEntity(AuthLocalDataSourceImpl.KEY_TOKEN)!!
        // The stored bytes must not contain the token's text.
        assertFalse(String(stored.encryptedValue).contains("jwt-token"))
        val fresh = dataSource()
        assertEquals(42, fresh.getId())
        assertEquals("jwt-token", fresh.getToken())
    }

    @Test
    fun aSessionWithoutTokenKeepsTheStoredOneAndClearingForgetsIt() {
        val source = dataSource()
        source.saveSession(Session(42, "jwt-token", "OK", null))
        val before = db.secureEntryDao().getSecureEntity(AuthLocalDataSourceImpl.KEY_TOKEN)!!
        // A session whose id and token are null leaves the encrypted token byte for byte as it
        // was.
        source.saveSession(Session(null, null, "KO", "Usuario o contraseña incorrectos"))
        assertArrayEquals(before.encryptedValue, db.secureEntryDao().getSecureEntity(AuthLocalDataSourceImpl.KEY_TOKEN)!!.encryptedValue)

        source.clearSession()
        // After clearSession both the token and the id read null, even through a fresh instance.
        assertNull(source.getToken())
        assertNull(dataSource().getId())
    }
}
