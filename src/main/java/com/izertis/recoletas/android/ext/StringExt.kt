package com.izertis.recoletas.android.ext

import android.net.Uri

/**
 * Decodes the %XX escapes of a URL, so it can be read and compared as text.
 */
fun String.decodeToLegibleURL(): String = Uri.decode(this)
