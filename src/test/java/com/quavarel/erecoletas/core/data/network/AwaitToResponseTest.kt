/*
 * Fixes how awaitToResponse classifies a Retrofit call. Network exceptions become
 * NoConnectionWithServerException and unreadable bodies become ParseException. 401 and 404 get
 * their own exceptions, other error codes give RequestException with the code, and any other
 * throwable is rethrown as it is. failureOf runs the call with runBlocking and returns what it
 * threw; the !! makes a call that returns normally fail the test.
 */
package com.quavarel.erecoletas.core.data.network

import com.quavarel.erecoletas.core.domain.exception.NoConnectionWithServerException
import com.quavarel.erecoletas.core.domain.exception.NotFoundException
import com.quavarel.erecoletas.core.domain.exception.ParseException
import com.quavarel.erecoletas.core.domain.exception.RequestException
import com.quavarel.erecoletas.core.domain.exception.UnauthorizedException
import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response
import java.io.EOFException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** How awaitToResponse turns answers and failures into results and the app's exceptions. */
class AwaitToResponseTest {

    private fun failureOf(request: suspend () -> Response<String>): Throwable =
        runCatching { runBlocking { awaitToResponse(request = request) } }.exceptionOrNull()!!

    /**
     * An error response with an empty JSON object body; only the code matters to the mapping.
     */
    private fun error(code: Int) = Response.error<String>(code, "{}".toResponseBody())

    @Test
    fun networkFailuresMeanNoConnection() {
        listOf(UnknownHostException(), SocketTimeoutException(), ConnectException()).forEach { cause ->
            assertTrue(failureOf { throw cause } is NoConnectionWithServerException)
        }
    }

    @Test
    fun unreadableAnswersAreParseErrors() {
        assertTrue(failureOf { throw EOFException() } is ParseException)
        assertTrue(failureOf { throw JsonDataException("bad") } is ParseException)
        // A success with no body counts as a parse error, not as a result.
        assertTrue(failureOf { Response.success<String>(null) } is ParseException)
    }

    @Test
    fun errorCodesMapToTheirExceptions() {
        assertTrue(failureOf { error(401) } is UnauthorizedException)
        assertTrue(failureOf { error(404) } is NotFoundException)
        val other = failureOf { error(500) } as RequestException
        // Codes other than 401 and 404 keep their number on the exception.
        assertEquals(500, other.code)
    }

    @Test
    fun otherFailuresPassUnchangedAndBodiesComeBack() {
        val cause = IllegalStateException("boom")
        // The same instance comes back, not wrapped.
        assertEquals(cause, failureOf { throw cause })
        assertEquals("ok", runBlocking { awaitToResponse { Response.success("ok") } })
        // A parser that gives nothing leaves the answer to the default one.
        assertEquals("ok", runBlocking { awaitToResponse({ null }) { Response.success("ok") } })
    }
}
