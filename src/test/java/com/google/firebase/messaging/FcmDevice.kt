/*
 * Test helper that writes a token straight into Firebase messaging's own store for this context.
 */
package com.google.firebase.messaging

import android.content.Context
import com.google.firebase.FirebaseApp

/**
 * The device's part of FCM: a token that Play services issued earlier, left where
 * FirebaseMessaging.getToken reads it (fresh, so no network call is made). Lives in the library's
 * package to reach its token store.
 */
fun Context.holdFcmToken(token: String) {
    // FirebaseApp.getInstance needs the default app already started, as the Application's onCreate
    // does; the version code is taken from the running app.
    Store(this).saveToken("", FirebaseApp.getInstance().options.gcmSenderId, token, Metadata(this).appVersionCode)
}
