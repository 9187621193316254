/*
 * Defines the network parameters for a new patient, where Moshi writes each property under the
 * JSON key given in its annotation. It also maps the domain NewPatientData into these parameters.
 */
package com.quavarel.erecoletas.core.data.network.params.auth

import com.quavarel.erecoletas.core.domain.model.NewPatientData
import com.squareup.moshi.Json

/**
 * Every field is a non-null string, including birthDate, so values must already be formatted
 * before construction.
 */
data class NewPatientParams(
    @Json(name = "nombre")
    val name: String,
    @Json(name = "ape1")
    val surname: String,
    @Json(name = "ape2")
    val surname2: String,
    @Json(name = "dni")
    val dni: String,
    @Json(name = "tipodoc")
    val docType: String,
    @Json(name = "email")
    val email: String,
    @Json(name = "movil")
    val phone: String,
    @Json(name = "direccion")
    val address: String,
    @Json(name = "cp")
    val postalCode: String,
    @Json(name = "pais")
    val country: String,
    @Json(name = "poblacion")
    val municipality: String,
    @Json(name = "provincia")
    val province: String,
    @Json(name = "sexo")
    val sex: String,
    @Json(name = "fecnac")
    val birthDate: String,
    @Json(name = "password")
    val password: String,
)

/**
 * Copies every field one to one with no conversion or validation, so empty or malformed domain
 * values reach the JSON body as they are.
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
