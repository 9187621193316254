/*
 * Wraps an outcome as Success holding data or Failure holding a throwable; the flags and accessors
 * test which case applies.
 */
package com.quavarel.erecoletas.core.domain.model

/** Envoltura simple de resultado */
sealed class UseCaseResult<out T> {
	data class Success<T>(val data: T) : UseCaseResult<T>()
	data class Failure<T>(val throwable: Throwable) : UseCaseResult<T>()

	val isSuccess: Boolean get() = this is Success
	val isError: Boolean get() = this is Failure

	/**
	 * Null for Failure, so it cannot tell a failure apart from a success carrying null.
	 */
	val dataOrNull: T? get() = (this as? Success)?.data
	val throwableOrNull: Throwable? get() = (this as? Failure)?.throwable
}
