package com.quavarel.erecoletas.core.domain.exception

/** The server could not be reached (unknown host, refused connection, time-out). */
class NoConnectionWithServerException : Exception()

/** The server answered 404. */
class NotFoundException : Exception()

/** The answer could not be read: no body, truncated or mismatched JSON. */
class ParseException(cause: Throwable? = null) : Exception(cause)

/** The server answered an error code other than 401 and 404. */
class RequestException(val code: Int, message: String?) : Exception(message)

/** The server answered 401. */
class UnauthorizedException : Exception()
