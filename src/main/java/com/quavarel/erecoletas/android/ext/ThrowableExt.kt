/*
 * Maps a possibly null Throwable to a user-facing message: NoConnectionWithServerException gets
 * the no-connection string, and anything else, null included, gets the unknown-error string.
 */
package com.quavarel.erecoletas.android.ext

import android.content.res.Resources
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.core.domain.exception.NoConnectionWithServerException

fun Throwable?.parseError(resources: Resources): CharSequence {
    return when (this) {
        is NoConnectionWithServerException -> {
            resources.getString(R.string.error_no_connection_with_server)
        }
        else -> {
            resources.getString(R.string.error_unknown)
        }
    }
}
