/*
 * Builds the app's remote networking graph as a Koin module. One Moshi instance and one
 * OkHttpClient are shared by three clients, each aimed at a base URL read from a Koin property
 * with a built-in fallback. Each client creates service interfaces, and each service is wrapped in
 * a remote data source bound to its interface. Every binding is a `single`, so each object is
 * built once per Koin application, on the first `get`, and then reused.
 */
package com.quavarel.erecoletas.android.di

import com.quavarel.erecoletas.core.data.datasource.local.AuthLocalDataSource
import com.quavarel.erecoletas.core.data.datasource.remote.AuthDataRemoteDataSource
import com.quavarel.erecoletas.core.data.datasource.remote.BiometricDataRemoteDataSource
import com.quavarel.erecoletas.core.data.datasource.remote.EntryPointRemoteDataSource
import com.quavarel.erecoletas.core.data.datasource.remote.ForgotPasswordRemoteDataSource
import com.quavarel.erecoletas.core.data.datasource.remote.KycRemoteDataSource
import com.quavarel.erecoletas.core.data.datasource.remote.impl.AuthDataRemoteDataSourceImpl
import com.quavarel.erecoletas.core.data.datasource.remote.impl.BiometricRemoteDataSourceImpl
import com.quavarel.erecoletas.core.data.datasource.remote.impl.EntryPointRemoteDataSourceImpl
import com.quavarel.erecoletas.core.data.datasource.remote.impl.ForgotPasswordRemoteDataSourceImpl
import com.quavarel.erecoletas.core.data.datasource.remote.impl.KycRemoteDataSourceImpl
import com.quavarel.erecoletas.core.data.moshi.createMoshiInstance
import com.quavarel.erecoletas.core.data.network.RemoteClient
import com.quavarel.erecoletas.core.data.network.RemoteKycClient
import com.quavarel.erecoletas.core.data.network.RemotePlatformClient
import com.quavarel.erecoletas.core.data.network.buildOkHttpClient
import com.quavarel.erecoletas.core.data.network.service.AuthDataService
import com.quavarel.erecoletas.core.data.network.service.BiometricService
import com.quavarel.erecoletas.core.data.network.service.EntryPointService
import com.quavarel.erecoletas.core.data.network.service.ForgotPasswordService
import com.quavarel.erecoletas.core.data.network.service.KycService
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import org.koin.dsl.module

/** Settings (Koin properties) of the servers' base URLs; the defaults are the production servers. */
const val BACKEND_BASE_URL = "backend_base_url"
const val PLATFORM_BASE_URL = "platform_base_url"
const val KYC_BASE_URL = "kyc_base_url"
/** Base URL of the service that ServiceTokenFirebase sends the FCM token to. */
const val TOKEN_SERVICE_BASE_URL = "token_service_base_url"

/**
 * Consumers resolve the data-source interfaces, so swapping an implementation only changes the
 * binding here.
 */
val remoteDataSourceModule = module {
    single { createMoshiInstance() }

    // The auth local data source feeds the shared OkHttpClient, so it must be resolvable in the
    // same Koin application before any backend or platform service is requested.
    single {
        buildOkHttpClient(
            localDataSource = get<AuthLocalDataSource>(),
        )
    }

    // Backend and platform clients receive the same OkHttpClient instance, so its configuration
    // applies to requests on both base URLs.
    single {
        RemoteClient(
            okHttpClient = get<OkHttpClient>(),
            moshi = get<Moshi>(),
            baseUrl = getProperty(BACKEND_BASE_URL, "https://api.backend.example"),
        )
    }

    single {
        RemotePlatformClient(
            okHttpClient = get<OkHttpClient>(),
            moshi = get<Moshi>(),
            baseUrl = getProperty(PLATFORM_BASE_URL, "https://backend.example"),
        )
    }

    // The KYC client takes only Moshi and the URL, so the shared OkHttpClient and its auth data
    // are not passed to it.
    single {
        RemoteKycClient(moshi = get<Moshi>(), baseUrl = getProperty(KYC_BASE_URL, "https://api.siltapp.com/v1/"))
    }

    // Auth, forgot-password and biometric services go through the backend client, entry point
    // through the platform client and KYC through the KYC client.
    single<AuthDataService> { get<RemoteClient>().createService(AuthDataService::class.java) }
    single<ForgotPasswordService> { get<RemoteClient>().createService(ForgotPasswordService::class.java) }
    single<BiometricService> { get<RemoteClient>().createService(BiometricService::class.java) }
    single<EntryPointService> { get<RemotePlatformClient>().createService(EntryPointService::class.java) }
    single<KycService> { get<RemoteKycClient>().createService(KycService::class.java) }

    // Each data source receives the single service instance bound above, so all callers share it.
    single<AuthDataRemoteDataSource> {
        AuthDataRemoteDataSourceImpl(authDataService = get<AuthDataService>())
    }
    single<EntryPointRemoteDataSource> {
        EntryPointRemoteDataSourceImpl(entryPointService = get<EntryPointService>())
    }
    single<KycRemoteDataSource> {
        KycRemoteDataSourceImpl(kycService = get<KycService>())
    }
    single<ForgotPasswordRemoteDataSource> {
        ForgotPasswordRemoteDataSourceImpl(forgotPasswordService = get<ForgotPasswordService>())
    }
    single<BiometricDataRemoteDataSource> {
        BiometricRemoteDataSourceImpl(biometricService = get<BiometricService>())
    }
}
