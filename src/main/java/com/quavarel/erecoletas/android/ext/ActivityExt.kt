/*
 * Locks the activity to portrait when the portrait_only boolean resource is true; otherwise the
 * requested orientation is left alone.
 */
package com.quavarel.erecoletas.android.ext

import android.content.pm.ActivityInfo
import androidx.appcompat.app.AppCompatActivity
import com.quavarel.erecoletas.android.R

fun AppCompatActivity.setPortraitOrNot() {
    if (this.resources.getBoolean(R.bool.portrait_only)) {
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
