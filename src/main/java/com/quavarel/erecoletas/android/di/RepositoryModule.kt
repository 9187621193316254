/*
 * Binds each domain repository interface to its data-layer implementation through Koin, so callers
 * resolve the interface and never name the implementation class. Every binding is a factory, so
 * each injection builds a new repository instance. The data sources, Moshi and
 * SharedPreferencesProvider are resolved with get, so they must be declared in another loaded
 * module, or resolution fails when a repository is first requested.
 */
package com.quavarel.erecoletas.android.di

import com.quavarel.erecoletas.core.data.datasource.local.AuthLocalDataSource
import com.quavarel.erecoletas.core.data.datasource.local.SharedPreferencesProvider
import com.quavarel.erecoletas.core.data.datasource.remote.AuthDataRemoteDataSource
import com.quavarel.erecoletas.core.data.datasource.remote.BiometricDataRemoteDataSource
import com.quavarel.erecoletas.core.data.datasource.remote.EntryPointRemoteDataSource
import com.quavarel.erecoletas.core.data.datasource.remote.ForgotPasswordRemoteDataSource
import com.quavarel.erecoletas.core.data.datasource.remote.KycRemoteDataSource
import com.quavarel.erecoletas.core.data.repository.AuthDataRepositoryImpl
import com.quavarel.erecoletas.core.data.repository.BiometricDataRepositoryImpl
import com.quavarel.erecoletas.core.data.repository.EntryPointRepositoryImpl
import com.quavarel.erecoletas.core.data.repository.ForgotPasswordRepositoryImpl
import com.quavarel.erecoletas.core.data.repository.GoogleFitRepositoryImpl
import com.quavarel.erecoletas.core.data.repository.KycRepositoryImpl
import com.quavarel.erecoletas.core.domain.repository.AuthDataRepository
import com.quavarel.erecoletas.core.domain.repository.BiometricDataRepository
import com.quavarel.erecoletas.core.domain.repository.EntryPointRepository
import com.quavarel.erecoletas.core.domain.repository.ForgotPasswordRepository
import com.quavarel.erecoletas.core.domain.repository.GoogleFitRepository
import com.quavarel.erecoletas.core.domain.repository.KycRepository
import com.squareup.moshi.Moshi
import org.koin.dsl.module

val repositoryModule = module {
    // Needs both a remote and a local data source; AuthLocalDataSource is also injected into the
    // biometric repository below.
    factory<AuthDataRepository> {
        AuthDataRepositoryImpl(get<AuthDataRemoteDataSource>(), get<AuthLocalDataSource>())
    }

    factory<EntryPointRepository> {
        EntryPointRepositoryImpl(get<EntryPointRemoteDataSource>())
    }

    factory<ForgotPasswordRepository> {
        ForgotPasswordRepositoryImpl(get<ForgotPasswordRemoteDataSource>())
    }

    factory<BiometricDataRepository> {
        // Constructor arguments are positional, so their order must match
        // BiometricDataRepositoryImpl's parameters: remote source, local auth source, then Moshi.
        BiometricDataRepositoryImpl(
            get<BiometricDataRemoteDataSource>(),
            get<AuthLocalDataSource>(),
            get<Moshi>()
        )
    }

    factory<GoogleFitRepository> {
        // Unlike the other bindings, this one takes no remote data source, only
        // SharedPreferencesProvider.
        GoogleFitRepositoryImpl(get<SharedPreferencesProvider>())
    }

    factory<KycRepository> {
        KycRepositoryImpl(get<KycRemoteDataSource>())
    }
}
