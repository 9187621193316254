/*
 * Turns a KYC status reply, which may carry a national ID, a passport or a driving license, into a
 * single StatusResult. toModel picks one document by a fixed priority, labels its type and maps
 * the raw sex and status codes through two private lookups. With no document present it returns
 * null.
 */
package com.quavarel.erecoletas.core.data.network.response.kyc

import com.quavarel.erecoletas.core.domain.model.kyc.IdUserData
import com.quavarel.erecoletas.core.domain.model.kyc.KycStatus
import com.quavarel.erecoletas.core.domain.model.kyc.Sex
import com.quavarel.erecoletas.core.domain.model.kyc.StatusResult
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StatusResponse(val status: String,
                          @Json(name = "driving_license")val drivingLicense: IdUserData?,
                          @Json(name = "passport") val passport: IdUserData?,
                          @Json(name =  "national_id") val nationalId: IdUserData?) {

    fun toModel(): StatusResult? {
        // The priority is national ID, then passport, then driving license; a reply with both a
        // passport and a license uses the passport.
        val userData = nationalId ?: passport ?: drivingLicense
        val type: String

        if (nationalId != null){
            type = "NATIONAL_ID"
        } else if (passport != null) {
            type = "PASSPORT"
        } else {
            // This branch is also reached when all three documents are null, but the label is then
            // unused because toModel returns null below.
            type = "DRIVING LICENSE"
        }

        if (userData != null) {
            return StatusResult(
                name = userData.first_name,
                surname = userData.last_name,
                dni = userData.document_number,
                docType = type,
                municipality = userData.city,
                country = userData.country,
                address = userData.address,
                nationality = userData.nationality,
                sex = sexToResult(userData.sex),
                status = statusToResult(this.status),
                birthDate = userData.birth_date)
        }else{
            return null
        }
    }

    private fun sexToResult(sex: String?): Sex {
        // Only "F" and "M" are recognised; any other value, null included, maps to Sex.D.
        return when (sex) {
            "F" -> {
                Sex.M
            }
            "M" -> {
                Sex.H
            }
            else -> {
                Sex.D
            }
        }
    }

    private fun statusToResult(status: String): KycStatus {
        return when (status) {
            "SUCCESS" -> {
                KycStatus.SUCCESS
            }
            "PENDING" -> {
                KycStatus.PENDING
            }
            "MANUAL_REVIEW" -> {
                KycStatus.ERROR
            }
            else -> {
                KycStatus.ERROR
            }
        }
    }
}
