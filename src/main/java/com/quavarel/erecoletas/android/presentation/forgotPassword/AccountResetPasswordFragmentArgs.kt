/*
 * Converts the reset-password screen's one required argument, a ForgotPasswordData, to and from a
 * Bundle under the key "forgotPasswordData". toBundle checks by reflection which interface the
 * type implements and stores it with putParcelable or putSerializable, throwing if it implements
 * neither. fromBundle reads the same key back and throws IllegalArgumentException when the key is
 * absent or holds null. The key string must match on both sides.
 */
package com.quavarel.erecoletas.android.presentation.forgotPassword

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class AccountResetPasswordFragmentArgs(
    val forgotPasswordData: ForgotPasswordData
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type that implements both interfaces is stored as
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(ForgotPasswordData::class.java)) {
            result.putParcelable("forgotPasswordData", this.forgotPasswordData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ForgotPasswordData::class.java)) {
            result.putSerializable("forgotPasswordData", this.forgotPasswordData as Serializable)
        } else {
            throw UnsupportedOperationException(ForgotPasswordData::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AccountResetPasswordFragmentArgs {
            // Setting the class loader lets the bundle rebuild the stored ForgotPasswordData with
            // this app's classes when it unparcels it.
            bundle.setClassLoader(AccountResetPasswordFragmentArgs::class.java.classLoader)
            val __forgotPasswordData : ForgotPasswordData?
            if (bundle.containsKey("forgotPasswordData")) {
                if (Parcelable::class.java.isAssignableFrom(ForgotPasswordData::class.java) ||
                        Serializable::class.java.isAssignableFrom(ForgotPasswordData::class.java)) {
                    // The cast works for both storage forms, because bundle.get returns the stored
                    // object itself.
                    __forgotPasswordData = bundle.get("forgotPasswordData") as ForgotPasswordData?
                } else {
                    throw UnsupportedOperationException(ForgotPasswordData::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected separately from a missing key.
                if (__forgotPasswordData == null) {
                    throw IllegalArgumentException("Argument \"forgotPasswordData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"forgotPasswordData\" is missing and does not have an android:defaultValue")
            }
            return AccountResetPasswordFragmentArgs(__forgotPasswordData)
        }
    }
}
