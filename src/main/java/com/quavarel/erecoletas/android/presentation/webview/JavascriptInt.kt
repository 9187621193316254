/*
 * Lets page script in a WebView save a file on the device. downloadFileMobile is exposed through
 * @JavascriptInterface. It creates a MediaStore entry in the Documents folder of primary external
 * storage, writes the received bytes into it and posts a notification whose tap opens the file
 * with the given MIME type.
 */
package com.quavarel.erecoletas.android.presentation.webview

import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.JavascriptInterface
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.utils.NotificationsHelper
import java.io.IOException

class JavascriptInt(
    val context: Context
) {

    @JavascriptInterface
    fun downloadFileMobile(data: ByteArray, name: String, extension: String, mimeType: String) {
        val folderUri: Uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val relativePath = Environment.DIRECTORY_DOCUMENTS
        val contentValues = ContentValues().apply {
            // Name and extension are joined with nothing between them, so the extension must carry
            // its own dot: "report" and ".pdf" give "report.pdf".
            put(MediaStore.MediaColumns.DISPLAY_NAME, "${name}$extension")
            put(MediaStore.MediaColumns.TITLE, "Documento")
            // DATE_ADDED is in seconds, while DATE_TAKEN below is in milliseconds.
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
        }
        // A null from insert throws here, before the try, so no notification is posted and there
        // is no entry to delete.
        val uri = context.contentResolver.insert(folderUri, contentValues)!!
        try {
            context.contentResolver.openOutputStream(uri)!!.use { it.write(data) }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, mimeType)
            // FLAG_CANCEL_CURRENT with request code 0 cancels the PendingIntent of an earlier
            // download before this one is made.
            val pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            NotificationsHelper.createNotification(
                context,
                context.resources.getString(R.string.not_file),
                context.resources.getString(R.string.not_doc_downloaded),
                pending
            )
        } catch (e: IOException) {
            // The entry left without its content is removed. The error notification has no
            // pending intent to open.
            context.contentResolver.delete(uri, null, null)
            NotificationsHelper.createNotification(
                context,
                context.resources.getString(R.string.not_file_err),
                context.resources.getString(R.string.not_doc_downloaded_err)
            )
        }
    }
}
