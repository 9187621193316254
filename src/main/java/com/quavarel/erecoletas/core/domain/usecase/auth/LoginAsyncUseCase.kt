/*
 * Signs in with a user name and password and returns the resulting Session, which execute wraps as
 * Success or Failure. It keeps its own reference to the repository it also hands to
 * BaseLoginAsyncUseCase, because the base class's field is private.
 */
package com.quavarel.erecoletas.core.domain.usecase.auth

import com.quavarel.erecoletas.core.domain.model.Session
import com.quavarel.erecoletas.core.domain.repository.AuthDataRepository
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

class LoginAsyncUseCase(
    private val authDataRepository: AuthDataRepository
) : BaseLoginAsyncUseCase<Session, LoginAsyncUseCase.Params>(authDataRepository) {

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
    /**
     * Calls the repository directly instead of the inherited login so that the Session is kept. An
     * UnauthorizedException therefore reaches execute exactly as thrown.
     */
    override suspend fun call(params: Params): Session {
        return authDataRepository.authData(params.userName, params.password)
    }

    data class Params(val userName: String, val password: String)
}
