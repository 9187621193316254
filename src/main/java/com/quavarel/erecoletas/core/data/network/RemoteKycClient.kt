package com.quavarel.erecoletas.core.data.network

import com.squareup.moshi.Moshi
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class RemoteKycClient(moshi: Moshi) {

    private val baseUrl = "https://api.siltapp.com/v1/"

    private val retrofit: Retrofit

    init {
        // This client builds its own OkHttpClient and uses a fixed base URL, so neither can be
        // injected.
        val client: OkHttpClient = buildKycHttpClient()

        // The URL is constant, so this check only fails if the literal is edited incorrectly.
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
