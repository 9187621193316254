package com.quavarel.erecoletas.core.data.repository

import com.quavarel.erecoletas.core.data.datasource.local.AuthLocalDataSource
import com.quavarel.erecoletas.core.data.datasource.remote.AuthDataRemoteDataSource
import com.quavarel.erecoletas.core.domain.model.Credentials
import com.quavarel.erecoletas.core.domain.model.LopdResult
import com.quavarel.erecoletas.core.domain.model.NewPatientData
import com.quavarel.erecoletas.core.domain.model.NewPatientResult
import com.quavarel.erecoletas.core.domain.model.Session
import com.quavarel.erecoletas.core.domain.repository.AuthDataRepository

/**
 * Clase que implementa las fuentes de datos del auth, en primer lugar obtendrá los datos de la fuente de datos remota
 * luego los datos se guardarán en local
 */
class AuthDataRepositoryImpl(private val authDataRemoteDataSource: AuthDataRemoteDataSource,
                             private val authLocalDataSource: AuthLocalDataSource
) : AuthDataRepository {

    /**
     * Autentica al usuario en remoto y guarda la sesión obtenida en local.
     */
    override suspend fun authData(userName: String, password: String): Session {
        // The remote call runs first, so if it throws, saveSession is never reached and the stored
        // session stays as it was.
        val session = authDataRemoteDataSource.authData(userName, password)
        // The session is stored before it is returned, so a later getSession reads this one
        // instead of an older one.
        authLocalDataSource.saveSession(session)
        return session
    }

    /**
     * Recupera la sesión guardada en local.
     */
    override suspend fun getSession(): Session? {
        return authLocalDataSource.getSession()
    }

    /**
     * Wrapper de la llamada al data source remoto para la creación del usuario.
     */
    override suspend fun newPatient(patientData: NewPatientData): NewPatientResult {
        // The result is only passed through; nothing about the new patient is stored locally.
        return authDataRemoteDataSource.newPatient(patientData)
    }

    /**
     * Guarda las credenciales.
     */
    override suspend fun saveCredentials(credentials: Credentials) {
        authLocalDataSource.saveCredentials(credentials)
    }

    /**
     * Recupera las credenciales del dispositivo.
     */
    override suspend fun getCredentials(): Credentials {
        return authLocalDataSource.getCredentials()
    }

    /**
     * Wrapper de la llamada al data source remoto para la aceptación de LOPD.
     */
    override suspend fun newLopd(nhc: String): LopdResult {
        // As with newPatient, the LOPD result is not stored locally.
        return authDataRemoteDataSource.newLopd(nhc)
    }

    /**
     * Devuelve el contenido de la cookie con el nombre indicado.
     * @param cookieName Nombre de la cookie que se quiere recuperar.
     */
    override fun getCookie(cookieName: String): String? {
        // This is not a suspend function, unlike most methods here, so the local lookup runs on
        // the caller's thread.
        return authLocalDataSource.getCookie(cookieName)
    }

    /**
     * Cierra la sesión activa del usuario.
     */
    override fun logout() {
        // No remote call is made; only the local data source is cleared.
        authLocalDataSource.clearSession()
    }
}
