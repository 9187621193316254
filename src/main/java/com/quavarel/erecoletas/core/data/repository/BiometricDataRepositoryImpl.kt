package com.quavarel.erecoletas.core.data.repository

import android.util.Base64
import com.quavarel.erecoletas.core.data.datasource.local.AuthLocalDataSource
import com.quavarel.erecoletas.core.data.datasource.remote.BiometricDataRemoteDataSource
import com.quavarel.erecoletas.core.domain.model.BiometricData
import com.quavarel.erecoletas.core.domain.repository.BiometricDataRepository
import com.squareup.moshi.Moshi
import kotlin.text.Charsets

/**
 * Repositorio de acceso a los datos biométricos.
 *
 */
class BiometricDataRepositoryImpl(private val biometricDataDataRemoteDataSource: BiometricDataRemoteDataSource,
                                  private val authLocalDataSource: AuthLocalDataSource,
                                  private val moshi: Moshi
) : BiometricDataRepository {

    /**
     * Every send uses these same fixed values.
     */
    companion object {
        const val ID = 1
        const val DATA_TYPE = "WEARABLES"
    }

    /**
     * Convierte los datos en un JSon, lo codifica en base 64 y los envía utilizando la fuente
     * de datos remota.
     * @param data Datos que se desean enviar.
     */
    override suspend fun sendBiometricData(data: BiometricData) {
        // The token comes from local storage, not from a remote call.
        val jwtToken = authLocalDataSource.getToken()
        // With no token, the data is dropped without an error, so the caller cannot tell it was
        // not sent.
        if (jwtToken.isNullOrEmpty()) {
            return // No hay token, no se sigue adelante
        }

        val jsonData = moshi.adapter(BiometricData::class.java).toJson(data)
        // Base64.DEFAULT wraps lines and adds a trailing newline; for example, "{}" becomes
        // "e30=\n".
        val encodedData = Base64.encodeToString(jsonData.toByteArray(Charsets.UTF_8), Base64.DEFAULT)

        biometricDataDataRemoteDataSource.sendBiometricData(DATA_TYPE, ID, jwtToken, encodedData)
    }
}
