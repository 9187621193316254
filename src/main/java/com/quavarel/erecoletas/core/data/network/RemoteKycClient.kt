package com.quavarel.erecoletas.core.data.network

import com.squareup.moshi.Moshi
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class RemoteKycClient(moshi: Moshi, baseUrl: String) {

    private val retrofit: Retrofit

    init {
        // This client builds its own OkHttpClient, so it can't be injected.
        val client: OkHttpClient = buildKycHttpClient()

        // Fails at construction on a malformed URL.
        val url = baseUrl.toHttpUrlOrNull() ?: throw IllegalArgumentException("Invalid base url")

        retrofit = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .client(client)
            .build()
    }

    fun <T> createService(clazz: Class<T>): T =
        retrofit.create(clazz)
}
