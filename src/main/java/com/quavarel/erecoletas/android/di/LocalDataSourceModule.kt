/*
 * Registers the Room database, its two DAOs, the auth local data source and both preference
 * providers as Koin singletons, so every consumer shares one instance of each. The DAOs come from
 * the database singleton, and each binding is built only when it is first requested.
 */
package com.quavarel.erecoletas.android.di

import androidx.room.Room
import com.quavarel.erecoletas.core.data.datasource.local.AuthLocalDataSource
import com.quavarel.erecoletas.core.data.datasource.local.EncryptedSharedPreferencesProvider
import com.quavarel.erecoletas.core.data.datasource.local.SharedPreferencesProvider
import com.quavarel.erecoletas.core.data.datasource.local.impl.AuthLocalDataSourceImpl
import com.quavarel.erecoletas.core.data.datasource.local.impl.EncryptedSharedPreferencesProviderImpl
import com.quavarel.erecoletas.core.data.datasource.local.impl.SharedPreferencesProviderImpl
import com.quavarel.erecoletas.core.data.db.AppDataBase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Koin module for local (Room) data sources and related shared preferences providers.
 */
val localDataSourceModule = module {
    single {
        // Creates the database file on first request; if the schema version changes with no
        // migration defined, Room drops and recreates the tables, discarding stored rows.
        Room.databaseBuilder(androidContext(), AppDataBase::class.java, "recoletas.db")
            .fallbackToDestructiveMigration()
            .build()
    }

    // Both DAOs are taken from the same database instance, so they share one Room connection.
    single { get<AppDataBase>().secureEntryDao() }
    single { get<AppDataBase>().userDao() }

    single<AuthLocalDataSource> {
        // Koin resolves the four constructor arguments by parameter type from this module and
        // others.
        AuthLocalDataSourceImpl(get(), get(), get(), get())
    }

    single<SharedPreferencesProvider> {
        SharedPreferencesProviderImpl(get())
    }

    single<EncryptedSharedPreferencesProvider> {
        EncryptedSharedPreferencesProviderImpl(get())
    }
}
