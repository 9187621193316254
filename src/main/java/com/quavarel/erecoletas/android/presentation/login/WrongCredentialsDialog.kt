/*
 * Shows a Material alert telling the user the credentials were wrong, with a title, a message and
 * one close button that dismisses it. Each call builds and shows a new dialog from the given
 * context's resources.
 */
package com.quavarel.erecoletas.android.presentation.login

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quavarel.erecoletas.android.R

class WrongCredentialsDialog() {
    fun show(context: Context) {
        MaterialAlertDialogBuilder(context)
            .setTitle(context.resources.getString(R.string.wrong_credentials_title))
            .setMessage(context.resources.getString(R.string.wrong_credentials_message))
            .setPositiveButton(context.resources.getString(R.string.global_close)) { di, _ ->
                di.dismiss()
            }
            .show()
    }
}
