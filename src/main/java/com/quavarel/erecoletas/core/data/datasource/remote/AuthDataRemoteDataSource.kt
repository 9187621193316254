/*
 * Declares the suspending remote calls for three things: signing in with a user name and password,
 * registering a new patient, and submitting a record for a given nhc.
 */
package com.quavarel.erecoletas.core.data.datasource.remote

import com.quavarel.erecoletas.core.domain.model.LopdResult
import com.quavarel.erecoletas.core.domain.model.NewPatientData
import com.quavarel.erecoletas.core.domain.model.NewPatientResult
import com.quavarel.erecoletas.core.domain.model.Session

interface AuthDataRemoteDataSource {
    suspend fun authData(userName: String, password: String): Session
    suspend fun newPatient(patientData: NewPatientData): NewPatientResult
    suspend fun newLopd(nhc: String): LopdResult
}
