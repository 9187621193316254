/*
 * Abstracts the data source that the auth use cases call for sign-in, patient registration, Lopd
 * requests by nhc, and storing or reading Credentials. Every operation except getCookie and logout
 * suspends, so callers need a coroutine. getSession and getCookie may return null, so callers must
 * handle the absent case.
 */
package com.quavarel.erecoletas.core.domain.repository

import com.quavarel.erecoletas.core.domain.model.Credentials
import com.quavarel.erecoletas.core.domain.model.LopdResult
import com.quavarel.erecoletas.core.domain.model.NewPatientData
import com.quavarel.erecoletas.core.domain.model.NewPatientResult
import com.quavarel.erecoletas.core.domain.model.Session
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

interface AuthDataRepository {
    /**
     * The listed key-store, cipher and I/O exceptions are declared for Java callers. Kotlin
     * callers are not forced to catch them, and SimpleAsyncUseCase subclasses turn them into
     * Failure results.
     */
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        UnrecoverableEntryException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    suspend fun authData(
        userName: String,
        password: String
    ): Session

    suspend fun newPatient(patientData: NewPatientData): NewPatientResult

    suspend fun newLopd(nhc: String): LopdResult

    suspend fun saveCredentials(credentials: Credentials)

    suspend fun getCredentials(): Credentials

    suspend fun getSession(): Session?

    fun getCookie(cookieName: String): String?

    fun logout()
}
