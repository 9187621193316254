package com.quavarel.erecoletas.core.domain.usecase

/**
 * Abstract base class to be implemented by classes that represent a use case interactor.
 * syncronly
 */
abstract class BaseUseCase<out Type, in Params> where Type : Any {

    protected abstract fun run(params: Params): Type

    /**
     * Runs synchronously on the caller's thread. Exceptions from run reach the caller unchanged.
     */
    fun execute(params: Params): Type {
        return run(params)
    }

}
