package com.quavarel.erecoletas.core.domain.model

/** Estado lógico */
enum class Status {
	/**
	 * With only two values, a when over Status needs no else.
	 */
	OK,
	KO
}
