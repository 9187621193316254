@file:JvmName("NewPatientParamsKt")

package com.quavarel.erecoletas.core.data.network.params.auth

import com.quavarel.erecoletas.core.domain.model.NewPatientData

/**
 * Copies each field by matching name. Every parameter is required, so a field added to
 * NewPatientParams must be set here or this will not compile.
 */
fun NewPatientData.toParams(): NewPatientParams = NewPatientParams(
    name = this.name,
    surname = this.surname,
    surname2 = this.surname2,
    dni = this.dni,
    docType = this.docType,
    email = this.email,
    phone = this.phone,
    address = this.address,
    postalCode = this.postalCode,
    country = this.country,
    municipality = this.municipality,
    province = this.province,
    sex = this.sex,
    birthDate = this.birthDate,
    password = this.password
)
