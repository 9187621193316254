/*
 * Test helpers for Google sign-in state. One builds a signed-in account holding the given scopes
 * and saves it with the default sign-in options; the other removes it, as AppRule does after every
 * test.
 */
package com.quavarel.erecoletas.android

import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.gms.common.api.Scope

/**
 * Google's consent screen, the user's part: leaves a signed-in Google account that granted
 * [scopes], where play-services-auth keeps it (its obfuscated store, there is no public setter).
 */
fun grantGoogleScopes(context: Context, scopes: Collection<Scope>) {
    // (id, id token, e-mail, name, given name, family name, photo, expiry in s, obfuscated id, granted scopes)
    val account = GoogleSignInAccount.zaa(
        "1", null, "paciente@gmail.com", "Paciente", null, null, null, Long.MAX_VALUE / 2000, "1", HashSet(scopes)
    )
    // The account's expiry, Long.MAX_VALUE / 2000 seconds, lies far past any clock, and even
    // multiplied by 1000 for milliseconds it is half of Long.MAX_VALUE, so it cannot overflow.
    zbn.zbc(context).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account)
}

/** Forgets the signed-in Google account (kept in a process-wide cache). */
fun signOutGoogle(context: Context) = zbn.zbc(context).zbd()
