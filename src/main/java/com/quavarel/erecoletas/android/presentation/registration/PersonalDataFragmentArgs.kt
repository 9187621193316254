/*
 * Carries the one required navigation argument, a StatusResult under the key "kycUserData", into
 * and out of a Bundle for the personal-data screen. toBundle stores it as Parcelable or as
 * Serializable, depending on which one StatusResult implements. fromBundle reads it back and
 * throws if the key is missing or the value is null.
 */
package com.quavarel.erecoletas.android.presentation.registration

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.quavarel.erecoletas.core.domain.model.kyc.StatusResult
import java.io.Serializable

data class PersonalDataFragmentArgs(
    val kycUserData: StatusResult
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // The check looks at the class, not the instance, so every call takes the same branch.
        // Parcelable is tried before Serializable.
        if (Parcelable::class.java.isAssignableFrom(StatusResult::class.java)) {
            result.putParcelable("kycUserData", this.kycUserData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(StatusResult::class.java)) {
            result.putSerializable("kycUserData", this.kycUserData as Serializable)
        } else {
            throw UnsupportedOperationException(StatusResult::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PersonalDataFragmentArgs {
            // The class loader is set before reading so the Bundle can rebuild a parcelled
            // StatusResult from this app's classes.
            bundle.setClassLoader(PersonalDataFragmentArgs::class.java.classLoader)
            val __kycUserData : StatusResult?
            if (bundle.containsKey("kycUserData")) {
                if (Parcelable::class.java.isAssignableFrom(StatusResult::class.java) ||
                    Serializable::class.java.isAssignableFrom(StatusResult::class.java)) {
                    __kycUserData = bundle.get("kycUserData") as StatusResult?
                } else {
                    throw UnsupportedOperationException(StatusResult::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected just as a missing key is.
                if (__kycUserData == null) {
                    throw IllegalArgumentException("Argument \"kycUserData\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"kycUserData\" is missing and does not have an android:defaultValue")
            }
            return PersonalDataFragmentArgs(__kycUserData)
        }
    }
}
