/*
 * Wraps one Retrofit instance built from the given client, Moshi and base URL, and creates service
 * implementations from it.
 */
package com.quavarel.erecoletas.core.data.network

import com.squareup.moshi.Moshi
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class RemoteClient(okHttpClient: OkHttpClient, moshi: Moshi, baseUrl: String) {

    private val retrofit: Retrofit

    init {
        // A malformed URL fails at construction; Retrofit also rejects a base URL whose path lacks
        // a trailing slash.
        val url = baseUrl.toHttpUrlOrNull() ?: throw IllegalArgumentException("Invalid base url")

        retrofit = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(okHttpClient)
            .build()
    }

    fun <T> createService(clazz: Class<T>): T = retrofit.create(clazz)
}
