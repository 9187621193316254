/*
 * Checks StatusResponse.toModel. Of the three identity documents it takes the national ID first,
 * then the passport, then the licence. It copies name, surname, number and city from that document
 * and sets the matching document type, and it gives null when no document is present. The status
 * and sex strings are mapped to KycStatus and Sex.
 */
package com.quavarel.erecoletas.core.data.network.response.kyc

import com.quavarel.erecoletas.core.domain.model.kyc.IdUserData
import com.quavarel.erecoletas.core.domain.model.kyc.KycStatus
import com.quavarel.erecoletas.core.domain.model.kyc.Sex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** How Silt's identity status becomes the sign-up's data. */
class StatusResponseTest {

    /**
     * Only the first name varies, so the result's name shows which document was taken; sex
     * defaults to F.
     */
    private fun data(name: String, sex: String? = "F") =
        IdUserData(first_name = name, last_name = "PEREZ", document_number = "X1", city = "VIGO", sex = sex)

    @Test
    fun theNationalIdWinsThenThePassportThenTheLicence() {
        // Constructor order is licence, passport, national ID; with all three present, the
        // national ID is used.
        val all = StatusResponse("SUCCESS", data("LICENCE"), data("PASSPORT"), data("ID")).toModel()!!
        assertEquals("ID" to "NATIONAL_ID", all.name to all.docType)
        assertEquals("PEREZ", all.surname)
        assertEquals("X1", all.dni)
        assertEquals("VIGO", all.municipality)
        val passport = StatusResponse("SUCCESS", data("LICENCE"), data("PASSPORT"), null).toModel()!!
        assertEquals("PASSPORT" to "PASSPORT", passport.name to passport.docType)
        val licence = StatusResponse("SUCCESS", data("LICENCE"), null, null).toModel()!!
        assertEquals("LICENCE" to "DRIVING LICENSE", licence.name to licence.docType)
        // With no document, toModel returns null.
        assertNull(StatusResponse("SUCCESS", null, null, null).toModel())
    }

    @Test
    fun sexAndStatusMapToTheAppsValues() {
        fun of(status: String, sex: String?) = StatusResponse(status, null, null, data("A", sex)).toModel()!!
        // As asserted: F maps to Sex.M, M to Sex.H and null to Sex.D. SUCCESS and PENDING keep
        // their names, while MANUAL_REVIEW and REJECTED both become ERROR.
        assertEquals(Sex.M to KycStatus.SUCCESS, of("SUCCESS", "F").let { it.sex to it.status })
        assertEquals(Sex.H to KycStatus.PENDING, of("PENDING", "M").let { it.sex to it.status })
        assertEquals(Sex.D to KycStatus.ERROR, of("MANUAL_REVIEW", null).let { it.sex to it.status })
        assertEquals(KycStatus.ERROR, of("REJECTED", "X").status)
    }
}
