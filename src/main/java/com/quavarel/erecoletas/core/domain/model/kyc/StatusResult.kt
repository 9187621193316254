/*
 * Carries a verification outcome with the person's document data, and is Parcelable so it can pass
 * through Android Bundles or Intents. Only docType and status are non-null, and nationality
 * defaults to "ES" when omitted.
 */
package com.quavarel.erecoletas.core.domain.model.kyc

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class StatusResult(
    val name: String?,
    val surname: String?,
    val dni: String?,
    val docType: String,
    val municipality: String?,
    val address: String?,
    val country: String?,
    val nationality: String? = "ES",
    val sex: Sex?,
    val status: KycStatus,
    val birthDate: String?
) : Parcelable {
    companion object {
        /**
         * Returns a fixed sample with SUCCESS status, passing nationality "ESP", which overrides
         * the "ES" default.
         */
        fun mockData(): StatusResult {
            return StatusResult(
                name = "JOHN",
                surname = "DOE",
                dni = "12345678A",
                docType = "NATIONAL_ID",
                municipality = "BARCELONA",
                address = "DIAGONAL 321",
                country = "ESP",
                nationality = "ESP",
                sex = Sex.H,
                status = KycStatus.SUCCESS,
                birthDate = "1989-11-30"
            )
        }
    }
}
