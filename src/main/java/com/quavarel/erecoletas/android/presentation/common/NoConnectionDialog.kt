/*
 * Shows a Material alert telling the user there is no connection, with cancel and try-again
 * buttons, where only try again runs the caller's onRetry.
 */
package com.quavarel.erecoletas.android.presentation.common

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.quavarel.erecoletas.android.R

class NoConnectionDialog {
    fun show(context: Context, onRetry: () -> Unit){
        MaterialAlertDialogBuilder(context)
            .setTitle(context.resources.getString(R.string.no_connection_title))
            .setMessage(context.resources.getString(R.string.no_connection_message))
            .setNegativeButton(context.resources.getString(R.string.global_cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .setPositiveButton(context.resources.getString(R.string.global_try_again)) { dialog, _ ->
                dialog.dismiss()
                // onRetry runs after the dialog is dismissed, so anything it shows appears without
                // this dialog still on screen.
                onRetry.invoke()
            }
            .show()
    }
}
