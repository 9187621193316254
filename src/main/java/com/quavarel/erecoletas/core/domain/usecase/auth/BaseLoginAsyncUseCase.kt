/*
 * Adds a shared login helper on top of SimpleAsyncUseCase and holds the AuthDataRepository it
 * calls. Subclasses can call login from call, where any exception it throws becomes a Failure
 * result from execute.
 */
package com.quavarel.erecoletas.core.domain.usecase.auth

import com.quavarel.erecoletas.core.domain.exception.UnauthorizedException
import com.quavarel.erecoletas.core.domain.repository.AuthDataRepository
import com.quavarel.erecoletas.core.domain.usecase.BaseAsyncUseCase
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

abstract class BaseLoginAsyncUseCase<out Type, in Params>(
    private val authDataRepository: AuthDataRepository
) : BaseAsyncUseCase.SimpleAsyncUseCase<Type, Params>() {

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
     * Signs in only for the side effect, because the Session from authData is dropped. An
     * UnauthorizedException is replaced by a new one built without arguments, so its original
     * message and cause are lost. Other exceptions pass through unchanged.
     */
    protected suspend fun login(userName: String, password: String) {
        try {
            authDataRepository.authData(userName, password)
        } catch (e: UnauthorizedException) {
            throw UnauthorizedException()
        }
    }
}
