/*
 * Defines an asynchronous use case: subclasses put the work in call, and callers use execute to
 * get a UseCaseResult instead of a thrown exception. The constructor is private, so only nested
 * classes such as SimpleAsyncUseCase can extend this class directly. Every concrete use case must
 * therefore go through one of them.
 */
package com.quavarel.erecoletas.core.domain.usecase

import com.quavarel.erecoletas.core.domain.model.UseCaseResult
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
import kotlin.coroutines.cancellation.CancellationException

/**
 * Abstract base class to be implemented by classes that represent a use case interactor.
 * asyncronly
 */
abstract class BaseAsyncUseCase<out Type, in Params> private constructor() {

    abstract suspend fun execute(params: Params): UseCaseResult<Type>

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
     * May throw. In SimpleAsyncUseCase, whatever it throws, but a cancellation, is caught by execute
     * and returned as a Failure.
     */
    protected abstract suspend fun call(params: Params): Type

    abstract class SimpleAsyncUseCase<out Type, in Params> : BaseAsyncUseCase<Type, Params>() {
        override suspend fun execute(params: Params): UseCaseResult<Type> {
            try{
                return UseCaseResult.Success(call(params))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                return UseCaseResult.Failure(e)
            }
        }
    }
}
