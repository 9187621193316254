/*
 * Implements AuthDataRemoteDataSource on top of AuthDataService. Each method wraps its arguments
 * in a params object, runs the service call through awaitToResponse and turns the response into a
 * domain model.
 */
package com.quavarel.erecoletas.core.data.datasource.remote.impl

import com.quavarel.erecoletas.core.data.datasource.remote.AuthDataRemoteDataSource
import com.quavarel.erecoletas.core.data.network.awaitToResponse
import com.quavarel.erecoletas.core.data.network.params.auth.AuthParams
import com.quavarel.erecoletas.core.data.network.params.auth.LopdParams
import com.quavarel.erecoletas.core.data.network.params.auth.toParams
import com.quavarel.erecoletas.core.data.network.service.AuthDataService
import com.quavarel.erecoletas.core.domain.model.LopdResult
import com.quavarel.erecoletas.core.domain.model.NewPatientData
import com.quavarel.erecoletas.core.domain.model.NewPatientResult
import com.quavarel.erecoletas.core.domain.model.Session

class AuthDataRemoteDataSourceImpl(private val authDataService: AuthDataService) :
    AuthDataRemoteDataSource {

    override suspend fun authData(userName: String, password: String): Session {
        val response = awaitToResponse { authDataService.authData(AuthParams(userName, password)) }
        // Session is built field by field from the response rather than through toModel, and
        // status and message are passed on as received.
        return Session(response.id, response.jwtToken, response.status, response.message)
    }

    override suspend fun newPatient(patient: NewPatientData): NewPatientResult {
        // toParams, imported from the auth params package, turns the domain patient into the
        // request body.
        val response = awaitToResponse { authDataService.newPatient(patient.toParams()) }
        return response.toModel()
    }

    override suspend fun newLopd(nhc: String): LopdResult {
        // The nhc string is wrapped in LopdParams as its only field.
        val response = awaitToResponse { authDataService.newLopd(LopdParams(nhc)) }
        return response.toModel()
    }
}
