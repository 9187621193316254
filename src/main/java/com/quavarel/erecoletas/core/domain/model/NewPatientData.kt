/*
 * Carries the registration fields for a new patient, all plain strings: identity document,
 * contact, address, sex, birth date and password.
 */
package com.quavarel.erecoletas.core.domain.model

data class NewPatientData(
	val name: String,
	val surname: String,
	val surname2: String,
	val dni: String,
	val docType: String,
	val email: String,
	val phone: String,
	val address: String,
	val postalCode: String,
	val country: String,
	val municipality: String,
	val province: String,
	val sex: String,
	val birthDate: String,
	val password: String
)
