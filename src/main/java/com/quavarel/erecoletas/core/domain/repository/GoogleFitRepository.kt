/*
 * Reads and saves a GoogleFitConfig without suspending; the read may return null.
 */
package com.quavarel.erecoletas.core.domain.repository

import com.quavarel.erecoletas.core.domain.model.GoogleFitConfig

interface GoogleFitRepository {
    fun getGoogleFitConfig(): GoogleFitConfig?

    fun saveGoogleFitConfig(config: GoogleFitConfig)
}
