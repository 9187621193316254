/*
 * Checks and requests the runtime activity recognition permission, treating devices below API 29
 * as already granted. The check answers false for a null context. The request registers a launcher
 * on the hosting activity's result registry and calls back once the dialog closes.
 */
package com.quavarel.erecoletas.android.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

class PermissionsManager {

    fun hasActivityRecognitionPermission(context: Context?): Boolean {
        return when {
            context == null -> false
            // Activity recognition became a runtime permission only at API 29, so older devices
            // always pass.
            Build.VERSION.SDK_INT < 29 -> true
            PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACTIVITY_RECOGNITION
            ) -> true
            else -> false
        }
    }


    fun requestActivityRecognitionPermission(fragment: Fragment, whenCompete: () -> Unit){
        if (Build.VERSION.SDK_INT >= 29) {
            // Registered with the activity's registry, since it is called while the fragment is
            // already resumed, when registerForActivityResult is refused.
            fragment.requireActivity().activityResultRegistry.register(
                "activity_recognition", ActivityResultContracts.RequestMultiplePermissions()
            ) {
                // Runs whether the permission was granted or denied, since the result map is
                // ignored, so callers learn the outcome only by checking again with
                // hasActivityRecognitionPermission.
                whenCompete()
            }.launch(
                arrayOf<String>(
                    Manifest.permission.ACTIVITY_RECOGNITION
                ))
        } else {
            // Below API 29 activity recognition needs no runtime permission.
            whenCompete()
        }

    }
}
