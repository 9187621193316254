/*
 * Handles push messaging: a companion helper fetches the Firebase messaging token and reports it
 * to the backend through ServiceTokenFirebase, and the service turns each incoming notification
 * message into a local notification. Registration state and the last sent token live in shared
 * preferences under REGISTERED_NOTIFICATIONS and FIREBASE_TOKEN, so once the flag is true every
 * later call skips the token work.
 */
package com.quavarel.erecoletas.android.presentation.firebase

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.quavarel.erecoletas.android.eRecoletas
import com.quavarel.erecoletas.android.utils.NotificationsHelper
import com.quavarel.erecoletas.core.data.datasource.local.impl.SharedPreferencesProviderImpl

class FirebaseService : FirebaseMessagingService() {

    companion object {
        const val REGISTERED_NOTIFICATIONS = "RegisteredNotifications"
        private const val FIREBASE_TOKEN = "TokenFirebase"
        /**
         * phone defaults to an empty string, which is posted as the number field unchanged, and
         * jwt becomes the bearer header of the request.
         */
        fun checkAndSendToken(context: Context, phone: String = "", jwt: String) {
            val sharedPreferencesProvider = SharedPreferencesProviderImpl(context);
            val exist: Boolean =
                sharedPreferencesProvider.getBoolean(REGISTERED_NOTIFICATIONS)
            if(exist) return;
            else {
                eRecoletas.app.get(FirebaseMessaging::class.java).token.addOnCompleteListener{task ->
                    if(!task.isSuccessful){
                        // The flag is only set true after a successful fetch, so after a failure
                        // the next call tries again.
                        sharedPreferencesProvider.saveBoolean(REGISTERED_NOTIFICATIONS, false)
                    } else{
                        // The flag is saved true here, before the compare-and-send below and
                        // whatever the outcome of that send.
                        val token: String = task.result!!
                        sharedPreferencesProvider.saveBoolean(REGISTERED_NOTIFICATIONS, true)
                        // Only send the token to the backend when it differs from the stored one
                        if(token != sharedPreferencesProvider.getString(FIREBASE_TOKEN)){
                            sharedPreferencesProvider.saveString(FIREBASE_TOKEN, token)
                            ServiceTokenFirebase.sendToken(token, phone, context, jwt)
                        }
                    }
                }
            }
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        NotificationsHelper.createChannel(applicationContext)
        // A data-only message has nothing to show; a missing title or body is shown empty.
        val notification = remoteMessage.notification ?: return
        val title = notification.title
        val body = notification.body

        NotificationsHelper.createNotification(applicationContext,
            title ?: "", body ?: "")
    }
}
