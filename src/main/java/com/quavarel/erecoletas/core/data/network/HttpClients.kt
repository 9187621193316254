/*
 * Builds the two OkHttp clients, which share one connect, read and write time-out. Only the
 * backend client carries CommonRequestInterceptor, built over the auth local data source, so
 * identity-status calls go out without it.
 */
package com.quavarel.erecoletas.core.data.network

import com.quavarel.erecoletas.core.data.datasource.local.AuthLocalDataSource
import com.quavarel.erecoletas.core.data.network.interceptor.CommonRequestInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Client of the app's backend and platform. It checks the servers' certificates and host names
 * as the platform does; its interceptor stores the cookies that the servers send back.
 */
fun buildOkHttpClient(localDataSource: AuthLocalDataSource): OkHttpClient {
    // OkHttp applies each time-out on its own: the read limit counts between arrivals of data, so
    // a slow but steady answer is not cut by it.
    return OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
        .addInterceptor(CommonRequestInterceptor(localDataSource))
        .build()
}

/**
 * Client of Silt's identity-status API.
 */
fun buildKycHttpClient(): OkHttpClient =
    OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
        .build()
