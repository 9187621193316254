/*
 * Passes each request on with the same method and body, then hands any Set-Cookie header values
 * from the response to the auth local data source before returning the response unchanged.
 */
package com.quavarel.erecoletas.core.data.network.interceptor

import com.quavarel.erecoletas.core.data.datasource.local.AuthLocalDataSource
import okhttp3.Interceptor
import okhttp3.Response

class CommonRequestInterceptor(
    private val authLocalDataSource: AuthLocalDataSource
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        val requestBuilder = originalRequest.newBuilder()
            .method(originalRequest.method, originalRequest.body)

        val response = chain.proceed(requestBuilder.build())
        // Store the cookies sent back by the server
        if (response.headers(COOKIE_HEADER).isNotEmpty()) {
            // Duplicate cookie values collapse into one set entry, and a response without
            // Set-Cookie headers skips saving.
            response.headers(COOKIE_HEADER).toHashSet().let {
                authLocalDataSource.saveCookies(it)
            }
        }

        return response
    }

    companion object {
        const val COOKIE_HEADER = "Set-Cookie"
    }
}
