// Stand-in for the Silt identity-check SDK (com.silt.siltsdk), which is not served here;
// written for this project. The identity check itself is Silt's service and cannot run here.
package com.silt.siltsdk

import android.app.Activity
import android.os.Bundle

/**
 * Launched with the extras "companyAppId" and "extraQuery". The real SDK returns RESULT_OK with a
 * "silt_user_id" extra after a completed check; this stand-in performs no check and finishes at
 * once with RESULT_CANCELED. A test supplies a successful result itself.
 */
class SiltActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
