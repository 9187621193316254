/*
 * Sets up the main screen by fixing its orientation through setPortraitOrNot, inflating the main
 * layout, making sure the notification channel exists, starting the Firebase messaging service and
 * making Spanish (Spain) the default locale.
 */
package com.quavarel.erecoletas.android.presentation

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.ext.setPortraitOrNot
import com.quavarel.erecoletas.android.presentation.firebase.FirebaseService
import com.quavarel.erecoletas.android.utils.NotificationsHelper
import java.util.Locale

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPortraitOrNot()
        setContentView(R.layout.activity_main)
        NotificationsHelper.createChannel(applicationContext)
        startService(Intent(this, FirebaseService::class.java))
        // This changes only the process's default Locale used by later formatting, not resources
        // already loaded.
        Locale.setDefault(Locale("es", "ES"))
    }
}
