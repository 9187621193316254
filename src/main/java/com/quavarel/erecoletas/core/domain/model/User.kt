package com.quavarel.erecoletas.core.domain.model

/** Entidad de dominio de usuario */
data class User(
	val id: String,
	val userName: String,
	val name: String,
	val lastName: String,
	val updatedAt: String,
	val createdAt: String
)
