/*
 * Wraps a value for the UI in one of three states, Loading, Success or Error, each able to carry
 * data, with Error also holding a throwable. The flags and peek functions read the state without a
 * when, while fromResult and toUIResult convert a UseCaseResult and never produce Loading.
 */
package com.quavarel.erecoletas.android.presentation

import com.quavarel.erecoletas.core.domain.model.UseCaseResult

@Suppress("UNUSED")
sealed class UIResult<out T> {
    data class Loading<T>(val data: T? = null) : UIResult<T>()
    data class Success<T>(val data: T? = null) : UIResult<T>()
    data class Error<T>(val error: Throwable? = null, val data: T? = null) : UIResult<T>()

    val isLoading: Boolean
        get() = this is Loading

    val isSuccess: Boolean
        get() = this is Success

    val isError: Boolean
        get() = this is Error

    /**
     * Returns data from whichever state holds it, unlike peekSuccessOrNull, which gives null for
     * Loading and Error.
     */
    fun getStoredData(): T? = when (this) {
        is Loading -> data
        is Success -> data
        is Error -> data
    }

    val throwableOrNull: Throwable?
        get() = when (this) {
            is Error -> error
            else -> null
        }

    fun peekSuccessOrNull(): T? = when (this) {
        is Success -> data
        else -> null
    }

    fun peekFailureOrNull(): Throwable? = when (this) {
        is Error -> error
        else -> null
    }

    companion object {

        fun <T> fromResult(result: UseCaseResult<T>): UIResult<T> {
            return if (result.isSuccess)
                Success(result.dataOrNull)
            else
                Error(result.throwableOrNull)
        }
    }
}

fun <T> UseCaseResult<T>.toUIResult(): UIResult<T> = UIResult.fromResult(this)
