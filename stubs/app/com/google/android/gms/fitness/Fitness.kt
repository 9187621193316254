// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

/**
 * Both arguments are ignored here, whereas the real client is tied to the signed-in account.
 */
object Fitness {

    /** A client over the recorded history ([HistoryStore]); permissions are the caller's check. */
    @JvmStatic
    fun getHistoryClient(context: Context, account: GoogleSignInAccount): HistoryClient = HistoryClient()
}
