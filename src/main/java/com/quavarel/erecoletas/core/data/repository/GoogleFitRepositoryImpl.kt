package com.quavarel.erecoletas.core.data.repository

import com.quavarel.erecoletas.core.data.datasource.local.SharedPreferencesProvider
import com.quavarel.erecoletas.core.domain.model.GoogleFitConfig
import com.quavarel.erecoletas.core.domain.repository.GoogleFitRepository

/**
 * Implementación del repositorio de Google Fit.
 *
 * @property sharedPreferencesProvider: Proveedor de SharedPreferences
 */
class GoogleFitRepositoryImpl(
        private val sharedPreferencesProvider: SharedPreferencesProvider
) : GoogleFitRepository {

    companion object {
        /**
         * Saving and reading share this key, so renaming it would lose the stored last sync time.
         */
        private const val LAST_SYNC_KEY = "LAST_SYNC_KEY"
    }

    /**
     * Recupera la última sincronización de Google Fit.
     */
    override fun getGoogleFitConfig(): GoogleFitConfig {
        // Only lastSync is stored, so the config is rebuilt from that single long value.
        return GoogleFitConfig(sharedPreferencesProvider.getLong(LAST_SYNC_KEY))
    }

    /**
     * Guarda las últimas sincronización de Google Fit.
     * @param config: Configuración de Google Fit.
     */
    override fun saveGoogleFitConfig(config: GoogleFitConfig) {
        sharedPreferencesProvider.saveLong(LAST_SYNC_KEY, config.lastSync)
    }
}
