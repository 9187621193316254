/*
 * Turns Retrofit responses into a body or a domain exception: awaitToResponse runs the request,
 * parses it through a custom or default parser, and maps network and JSON failures, while
 * parseErrorBody decodes error payloads with Moshi.
 */
package com.quavarel.erecoletas.core.data.network

import com.quavarel.erecoletas.core.domain.exception.NoConnectionWithServerException
import com.quavarel.erecoletas.core.domain.exception.NotFoundException
import com.quavarel.erecoletas.core.domain.exception.ParseException
import com.quavarel.erecoletas.core.domain.exception.RequestException
import com.quavarel.erecoletas.core.domain.exception.UnauthorizedException
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import java.io.EOFException
import java.lang.reflect.Type
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Response

/**
 * Example: 401 gives UnauthorizedException, 404 gives NotFoundException, and 500 gives a
 * RequestException carrying 500 and the HTTP message.
 */
fun Response<*>.getDefaultErrorHandler(): Throwable = when (code()) {
    HttpURLConnection.HTTP_UNAUTHORIZED -> UnauthorizedException()
    HttpURLConnection.HTTP_NOT_FOUND -> NotFoundException()
    else -> RequestException(code(), message())
}

fun <T> Response<T>.defaultResponseParser(
    unknownErrorHandler: (Response<T>) -> Throwable = { this.getDefaultErrorHandler() }
): T = when {
    // A 2xx response with no body, such as a 204, throws ParseException.
    this.isSuccessful -> body() ?: throw ParseException()
    else -> throw unknownErrorHandler.invoke(this)
}

inline fun <reified ErrorType> String?.parseErrorBody(moshi: Moshi): ErrorType? {
    val adapter = moshi.adapter<ErrorType>(ErrorType::class.java)

    return this?.let {
        // Null input yields null; only JsonDataException is turned into null, and other exceptions
        // from fromJson propagate.
        try {
            adapter.fromJson(it)
        } catch (e: JsonDataException) {
            null
        }
    }
}

/**
 * Takes an explicit Type for generic error shapes that ErrorType::class.java cannot express.
 */
inline fun <reified ErrorType> String?.parseErrorBody(moshi: Moshi, type: Type): ErrorType? {
    val adapter = moshi.adapter<ErrorType>(type)

    return this?.let {
        try {
            adapter.fromJson(it)
        } catch (e: JsonDataException) {
            null
        }
    }
}

suspend fun <T> awaitToResponse(
    responseParser: ((Response<T>) -> T?)? = null,
    unknownErrorHandler: (Response<T>) -> Throwable = { it.getDefaultErrorHandler() },
    request: suspend () -> Response<T>,
): T = try {
    request.invoke().run {
        // A custom parser that returns null falls back to the default parser, which throws on any
        // non-2xx response.
        responseParser?.invoke(this) ?: defaultResponseParser(unknownErrorHandler)
    }
} catch (e: Exception) {
    // Unreachable hosts and timeouts become NoConnectionWithServerException; other exceptions,
    // including handler-thrown ones and cancellation, pass through unchanged.
    throw when (e) {
        is UnknownHostException -> NoConnectionWithServerException()
        is SocketTimeoutException -> NoConnectionWithServerException()
        is ConnectException -> NoConnectionWithServerException()
        is EOFException -> ParseException(e)
        is JsonDataException -> ParseException(e)
        else -> e
    }
}
