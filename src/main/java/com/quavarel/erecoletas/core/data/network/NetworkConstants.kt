/*
 * Shared network timeout and the header name for authorization.
 */
package com.quavarel.erecoletas.core.data.network

const val TIMEOUT_IN_SECONDS = 30L

const val REQUEST_HEADER_AUTHORIZATION_KEY = "Authorization"
