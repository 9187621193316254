/*
 * Session fields; it counts as active only when jwtToken is neither null nor blank.
 */
package com.quavarel.erecoletas.core.domain.model

data class Session(
	val id: Int?,
	val jwtToken: String?,
	val status: String?,
	val message: String?
) {
	fun isActive(): Boolean {
		return !jwtToken.isNullOrBlank()
	}
}
