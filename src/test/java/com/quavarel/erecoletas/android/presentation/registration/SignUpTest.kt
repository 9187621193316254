/*
 * Walks the sign-up flow through the main activity under Robolectric: the information screen, the
 * identity check, the personal data form, contact data, access data and the finish screen, then a
 * log-in with the new account. The identity check is never really run; checkIdentity catches the
 * request to start it and answers with a result carrying a user id that the test registered
 * beforehand in the backend, together with a status, a document type and the document fields. The
 * personal data form is filled from those fields, so each test's registered status and birth date
 * decide which path the screens take.
 */
package com.quavarel.erecoletas.android.presentation.registration

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.datepicker.MaterialDatePicker
import com.quavarel.erecoletas.android.AppRule
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.destination
import com.quavarel.erecoletas.android.logIn
import com.quavarel.erecoletas.android.presentation.MainActivity
import com.quavarel.erecoletas.android.startMain
import com.quavarel.erecoletas.android.waitFor
import com.silt.siltsdk.SiltActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date

/** Sign-up with the identity check, from the log-in screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    /**
     * withBackend = true gives app.backend, which is used to register identities, read the created
     * patient and stop the server.
     */
    @get:Rule val app = AppRule(withBackend = true)

    /**
     * Document fields returned for a checked identity, with dates written year-month-day; tests
     * replace single entries with the plus operator, as the under-16 test does with birth_date.
     */
    private val document = mapOf(
        "first_name" to "LUCIA", "last_name" to "MARTIN PEREZ", "document_number" to "12345678Z",
        "birth_date" to "1990-04-12", "city" to "BARCELONA", "country" to "ESP",
        "address" to "CALLE MAYOR 1", "sex" to "F", "nationality" to "ESP"
    )

    private fun MainActivity.field(id: Int) = findViewById<EditText>(id)
    private fun MainActivity.click(id: Int) = findViewById<Button>(id).performClick()

    /**
     * Returns the showing dialog still open, so the caller asserts its message and chooses the
     * button.
     */
    private fun latestDialog(): AlertDialog {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message).text.toString()

    /** Reads the information screen, then passes the identity check as the Silt SDK would. */
    private fun MainActivity.checkIdentity(siltUserId: String) {
        click(R.id.registerBtn)
        waitFor { destination == R.id.registrationInitialFragment }
        val start = findViewById<Button>(R.id.button_register_start)
        assertFalse(start.isEnabled)
        // The start button is enabled only after the checkbox is ticked.
        findViewById<CheckBox>(R.id.under_16_checkbox).performClick()
        assertTrue(start.isEnabled)
        start.performClick()
        // The check is started for a result from the log-in screen, so the test waits for both the
        // return to log-in and the pending start request.
        waitFor { destination == R.id.loginFragment && shadowOf(this).peekNextStartedActivityForResult() != null }
        val check = shadowOf(this).nextStartedActivityForResult.intent
        assertEquals(SiltActivity::class.java.name, check.component!!.className)
        // Answering with RESULT_OK and the user id is what makes the app go on with that
        // registered identity.
        shadowOf(this).receiveResult(check, Activity.RESULT_OK, Intent().putExtra("silt_user_id", siltUserId))
    }

    @Test
    fun aVerifiedAdultSignsUpAndLogsIn() {
        app.backend.registerIdentity("silt-1", "SUCCESS", "national_id", document)
        val main = startMain()
        main.checkIdentity("silt-1")
        waitFor { main.destination == R.id.registrationFragment }
        assertEquals("LUCIA", main.field(R.id.txt_name).text.toString())
        assertEquals("MARTIN PEREZ", main.field(R.id.txt_surname).text.toString())
        assertEquals("12345678Z", main.field(R.id.txt_id_number).text.toString())
        // The stored 1990-04-12 is shown as 12-04-1990, and the document type and sex appear as
        // the dropdown options for national_id and F.
        assertEquals("12-04-1990", main.field(R.id.calendar_birth_date).text.toString())
        assertEquals(main.getString(R.string.register_document_dni_option), main.field(R.id.document_type_dropdown).text.toString())
        assertEquals(main.getString(R.string.register_gender_female_option),
            main.field(R.id.document_type_autocomplete_gender).text.toString())

        // Clearing the name shows that the form is checked on submit, with one line per failing
        // field: Verifica campo, the field's label and the validator's message.
        main.field(R.id.txt_name).setText("")
        main.click(R.id.button_register)
        latestDialog().run {
            assertEquals("Verifica campo \"Nombre\", Info vacía", message())
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        main.field(R.id.txt_name).setText("Lucía")

        main.field(R.id.calendar_birth_date).performClick()
        val screens = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        // The date picker is a child of the current navigation fragment and is found by its tag.
        waitFor { screens.findFragmentByTag("DatePickerDialog") != null }
        (screens.findFragmentByTag("DatePickerDialog") as MaterialDatePicker<*>).requireDialog()
            .findViewById<Button>(com.google.android.material.R.id.confirm_button).performClick()
        // Confirming the picker keeps its default selection, expected to be today in UTC and
        // written year-month-day; DateValidator must accept that value.
        val picked = SimpleDateFormat("yyyy-MM-dd").format(Date(MaterialDatePicker.todayInUtcMilliseconds()))
        waitFor { main.field(R.id.calendar_birth_date).text.toString() == picked }
        assertEquals(ValidationResult.Valid, DateValidator().validate(picked))
        // The birth date is set back so the registered person stays an adult.
        main.field(R.id.calendar_birth_date).setText("1990-04-12")
        main.click(R.id.button_register)

        waitFor { main.destination == R.id.contactDataFragment }
        // The municipality is prefilled from the document's city, while province, phone, e-mail
        // and postal code have to be typed.
        assertEquals("BARCELONA", main.field(R.id.txt_municipality).text.toString())
        main.field(R.id.txt_province).setText("Barcelona")
        main.field(R.id.txt_phone).setText("611222333")
        main.field(R.id.txt_email).setText("lucia@")
        // Two fields fail at once here, and both errors appear in one dialog, separated by a
        // newline, in form order.
        main.field(R.id.txt_postal_code).setText("0800")
        main.click(R.id.button_contact_next)
        latestDialog().run {
            assertEquals("Verifica campo \"Email\", El formato del email no es correcto\n" +
                "Verifica campo \"Código Postal\", El código postal debe tener 5 dígitos", message())
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        main.field(R.id.txt_email).setText("lucia@example.com")
        main.field(R.id.txt_postal_code).setText("08001")
        main.click(R.id.button_contact_next)

        waitFor { main.destination == R.id.accessDataFragment }
        main.field(R.id.txt_password1).setText("Clave1234")
        main.field(R.id.txt_password2).setText("Clave12345")
        // The two passwords differ by one character, so submission stops with a mismatch dialog.
        main.click(R.id.button_contact_acess_send)
        assertEquals("Verifica campo \"Contraseña\", Las contraseñas no coinciden", latestDialog().message())
        // latestDialog is called again on the same dialog, which is still showing, to dismiss it.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        main.field(R.id.txt_password2).setText("Clave1234")
        main.click(R.id.button_contact_acess_send)

        waitFor { main.destination == R.id.registrationFinishFragment }
        // The created patient is looked up by the mobile number typed in the contact step.
        val patient = app.backend.patients.getValue("611222333")
        assertTrue(patient.lopdAccepted)
        // The backend receives the edited name, the document's surname in ape1 with an empty ape2,
        // the document type in upper case, and the address and city from the document.
        assertEquals(mapOf(
            "nombre" to "Lucía", "ape1" to "MARTIN PEREZ", "ape2" to "", "dni" to "12345678Z", "tipodoc" to "NATIONAL_ID",
            "email" to "lucia@example.com", "movil" to "611222333", "direccion" to "CALLE MAYOR 1", "cp" to "08001",
            "pais" to "ESP", "poblacion" to "BARCELONA", "provincia" to "Barcelona", "sexo" to "M",
            "fecnac" to "1990-04-12", "password" to "Clave1234"
        ), patient.fields)

        // Finishing returns to log-in, where the new phone and password must log in.
        main.click(R.id.button_finish_registration)
        waitFor { main.destination == R.id.loginFragment }
        main.logIn("611222333", "Clave1234")
        waitFor { main.destination == R.id.useGoogleAccountFragment }
    }

    @Test
    fun anUnfinishedCheckStaysOnLogIn() {
        // A PENDING status stands for an unfinished check.
        app.backend.registerIdentity("silt-2", "PENDING", "national_id", document)
        val main = startMain()
        main.checkIdentity("silt-2")
        // The pause and an always-true waitFor come before the assertion, so a late navigation
        // away from log-in would be caught.
        Thread.sleep(500)
        waitFor { true }
        assertEquals(R.id.loginFragment, main.destination)

        // The log-in screen shown again does not start the identity check again.
        main.findViewById<TextView>(R.id.button_forgot_password).performClick()
        waitFor { main.destination == R.id.forgotPasswordFragment }
        main.onBackPressed()
        waitFor { main.destination == R.id.loginFragment }
        // No new start request after coming back means the check is not launched a second time.
        assertNull(shadowOf(main).peekNextStartedActivityForResult())
    }

    @Test
    fun theBirthDateStaysReadableAfterGoingBackOrTurningThePhone() {
        app.backend.registerIdentity("silt-5", "SUCCESS", "national_id", document)
        // Built with Robolectric directly rather than through startMain, so the controller can
        // recreate the activity later.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        main.checkIdentity("silt-5")
        waitFor { main.destination == R.id.registrationFragment }
        main.click(R.id.button_register)
        waitFor { main.destination == R.id.contactDataFragment }
        main.onBackPressed()
        waitFor { main.destination == R.id.registrationFragment }
        // Going forward and back again must keep the birth date in its day-month-year display
        // form.
        assertEquals("12-04-1990", main.field(R.id.calendar_birth_date).text.toString())
        main.click(R.id.button_register)
        waitFor { main.destination == R.id.contactDataFragment }

        main.onBackPressed()
        waitFor { main.destination == R.id.registrationFragment }
        main.field(R.id.calendar_birth_date).setText("")
        // After the date is cleared, recreating the activity must keep it empty rather than
        // restore the value from the document.
        val turned = screen.recreate().get()
        waitFor { turned.destination == R.id.registrationFragment }
        assertEquals("", turned.field(R.id.calendar_birth_date).text.toString())
    }

    @Test
    fun anUnder16CannotGoOn() {
        // Fifteen years before today, so under 16 whatever the current date is.
        val birth = LocalDate.now().minusYears(15).toString()
        app.backend.registerIdentity("silt-3", "SUCCESS", "passport", document + ("birth_date" to birth))
        val main = startMain()
        main.checkIdentity("silt-3")
        waitFor { main.destination == R.id.registrationFragment }
        latestDialog().run {
            assertEquals(main.getString(R.string.under_16_message), message())
            // The negative button of the under-16 dialog leads back to log-in.
            getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        }
        waitFor { main.destination == R.id.loginFragment }
    }

    @Test
    fun anUnreachableBackendAtTheLastStepShowsTheApiError() {
        app.backend.registerIdentity("silt-4", "SUCCESS", "national_id", document)
        val main = startMain()
        main.checkIdentity("silt-4")
        waitFor { main.destination == R.id.registrationFragment }
        main.click(R.id.button_register)
        waitFor { main.destination == R.id.contactDataFragment }
        main.field(R.id.txt_province).setText("Barcelona")
        main.field(R.id.txt_phone).setText("611222333")
        main.field(R.id.txt_email).setText("lucia@example.com")
        main.field(R.id.txt_postal_code).setText("08001")
        main.click(R.id.button_contact_next)
        waitFor { main.destination == R.id.accessDataFragment }
        main.field(R.id.txt_password1).setText("Clave1234")
        main.field(R.id.txt_password2).setText("Clave1234")
        // The backend stops only after the earlier steps, so only the final submission fails; the
        // error shows as a toast and the access screen stays.
        app.backend.stop()
        main.click(R.id.button_contact_acess_send)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(main.getString(R.string.error_no_connection_with_server), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.accessDataFragment, main.destination)
    }
}
