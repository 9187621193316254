/*
 * Builds one Retrofit instance from an injected OkHttpClient, Moshi and base URL; createService
 * returns Retrofit proxies for interface declarations.
 */
package com.quavarel.erecoletas.core.data.network

import com.squareup.moshi.Moshi
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class RemotePlatformClient(okHttpClient: OkHttpClient, moshi: Moshi, baseUrl: String) {

    private val retrofit: Retrofit

    init {
        val url = baseUrl.toHttpUrlOrNull() ?: throw IllegalArgumentException("Invalid base url")

        retrofit = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(okHttpClient)
            .build()
    }

    fun <T> createService(clazz: Class<T>): T = retrofit.create(clazz)
}
