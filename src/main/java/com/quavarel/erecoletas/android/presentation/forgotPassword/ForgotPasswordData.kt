/*
 * Carries the phone and date-of-birth text as a Parcelable navigation argument.
 */
package com.quavarel.erecoletas.android.presentation.forgotPassword

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ForgotPasswordData(val phone: String, val dateOfBirth: String) : Parcelable
