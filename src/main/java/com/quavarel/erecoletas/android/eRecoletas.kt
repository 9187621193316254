/*
 * Runs once per process before any screen: onCreate wires the six Koin modules first and Firebase
 * second. [app] stays unset until onCreate has run, and reading the lateinit before then throws.
 */
package com.quavarel.erecoletas.android

import android.app.Application
import com.google.firebase.FirebaseApp
import com.quavarel.erecoletas.android.di.localDataSourceModule
import com.quavarel.erecoletas.android.di.mapperModule
import com.quavarel.erecoletas.android.di.remoteDataSourceModule
import com.quavarel.erecoletas.android.di.repositoryModule
import com.quavarel.erecoletas.android.di.useCaseModule
import com.quavarel.erecoletas.android.di.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The application: starts Koin with every module and Firebase, whose app the messaging service
 * reads through [app].
 */
class eRecoletas : Application() {

    companion object {
        lateinit var app: FirebaseApp
    }

    override fun onCreate() {
        super.onCreate()
        // startKoin may run only while Koin is stopped; tests call stopKoin between runs so the
        // next onCreate can start it again.
        startKoin {
            androidContext(this@eRecoletas)
            modules(
                localDataSourceModule, mapperModule, remoteDataSourceModule, repositoryModule,
                useCaseModule, viewModelModule
            )
        }
        // initializeApp can give null; the !! turns that into an exception during start rather
        // than a later failure on [app].
        app = FirebaseApp.initializeApp(this)!!
    }
}
