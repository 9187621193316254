/*
 * Drives the forgotten-password flow through the real activity under Robolectric. Each test starts
 * the main screen with startMain, types into views found by id, clicks buttons and then polls with
 * waitFor until a navigation destination, a dialog or a toast shows the outcome. Every test relies
 * on the patient that registerPatient puts into the rule's backend before it runs, so the phone
 * and birth date typed here must match that registration. askForCode and acceptLatestDialog wrap
 * the common path of requesting an SMS code and dismissing the answer, and the reset tests go on
 * from the screen that path leads to.
 */
package com.quavarel.erecoletas.android.presentation.forgotPassword

import android.content.DialogInterface
import android.graphics.Color
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.datepicker.MaterialDatePicker
import com.quavarel.erecoletas.android.AppRule
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.destination
import com.quavarel.erecoletas.android.logIn
import com.quavarel.erecoletas.android.navController
import com.quavarel.erecoletas.android.presentation.MainActivity
import com.quavarel.erecoletas.android.startMain
import com.quavarel.erecoletas.android.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

/** Forgotten and reset password, from the log-in screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {
    /**
     * The rule owns the backend for each test; withBackend = true is what makes app.backend
     * available to registerPatient, stop and smsCodeFor.
     */
    @get:Rule val app = AppRule(withBackend = true)

    /**
     * Shared by the registration and every form entry, so a test that typed another number would
     * reach a patient the backend does not know.
     */
    private val phone = "600111222"

    @Before
    fun registerPatient() {
        // Runs before each test, so every test starts with this one patient. The birth date is
        // stored as year-month-day, while the form takes day-month-year, as in 17-05-1980.
        app.backend.registerPatient(phone, "Secreta123", "1980-05-17")
    }

    private fun MainActivity.field(id: Int) = findViewById<EditText>(id)
    private fun MainActivity.button(id: Int) = findViewById<Button>(id)

    /**
     * Waits until a dialog is actually showing, reads its message and confirms it with the
     * positive button, so the next step starts with no dialog in the way; the returned text lets
     * tests assert what the backend answered.
     */
    private fun acceptLatestDialog(): String {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The fully qualified cast picks the platform AlertDialog over the AppCompat one imported
        // at the top; a dialog of the other type would make this cast throw.
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message).text.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return message
    }

    /** Opens "forgot password" and asks for a code with this birth date. */
    private fun MainActivity.askForCode(birthDate: String): String {
        button(R.id.button_forgot_password).performClick()
        // The fields belong to the forgot-password screen and are not there until navigation
        // finishes, so typing must wait for the destination.
        waitFor { destination == R.id.forgotPasswordFragment }
        field(R.id.user_phone).setText(phone)
        field(R.id.user_date_birth).setText(birthDate)
        // The dialog text is returned unchecked, so callers decide whether it was the success or
        // the mismatch message.
        button(R.id.button_send).performClick()
        return acceptLatestDialog()
    }

    @Test
    fun theRightBirthDateSendsACodeAndOpensTheResetScreen() {
        val main = startMain()
        main.button(R.id.button_forgot_password).performClick()
        waitFor { main.destination == R.id.forgotPasswordFragment }
        // The send button stays disabled until both the phone and the birth date have text; this
        // check and the next cover the empty and phone-only cases.
        assertFalse(main.button(R.id.button_send).isEnabled)
        main.field(R.id.user_phone).setText(phone)
        assertFalse(main.button(R.id.button_send).isEnabled)

        // Clicking the date field opens a date picker as a child of the current navigation
        // fragment, found by the tag DatePickerDialog rather than typed in.
        main.field(R.id.user_date_birth).performClick()
        val screens = main.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager
        waitFor { screens.findFragmentByTag("DatePickerDialog") != null }
        val picker = screens.findFragmentByTag("DatePickerDialog") as MaterialDatePicker<*>
        // Confirming without choosing a day keeps the picker's default selection, which the test
        // expects to be today.
        picker.requireDialog().findViewById<Button>(com.google.android.material.R.id.confirm_button).performClick()
        // The expected text is today's UTC date formatted day-month-year, the same order as the
        // 17-05-1980 typed below.
        val today = SimpleDateFormat("dd-MM-yyyy").format(Date(MaterialDatePicker.todayInUtcMilliseconds()))
        waitFor { main.field(R.id.user_date_birth).text.toString() == today }
        assertTrue(main.button(R.id.button_send).isEnabled)

        // Overwriting the picked date with the registered birth date is what makes the backend
        // accept the request.
        main.field(R.id.user_date_birth).setText("17-05-1980")
        main.button(R.id.button_send).performClick()
        assertEquals("Te hemos enviado un código por SMS", acceptLatestDialog())
        waitFor { main.destination == R.id.accountResetPasswordFragment }
        // The reset screen receives the phone and the birth date as navigation arguments, with the
        // date in the day-month-year form the user typed.
        val args = AccountResetPasswordFragmentArgs.fromBundle(main.navController.currentBackStackEntry!!.arguments!!)
        assertEquals(ForgotPasswordData(phone, "17-05-1980"), args.forgotPasswordData)
    }

    @Test
    fun aWrongBirthDateClearsTheForm() {
        val main = startMain()
        assertEquals("Los datos no corresponden a ningún paciente", main.askForCode("18-05-1980"))
        // The form is cleared only after the dialog is dismissed, hence the wait; once both fields
        // are empty the button falls back to disabled.
        waitFor { main.field(R.id.user_phone).text.isEmpty() }
        assertTrue(main.field(R.id.user_date_birth).text.isEmpty())
        assertFalse(main.button(R.id.button_send).isEnabled)
    }

    @Test
    fun anUnreachableBackendShowsTheErrorToast() {
        // Stopping the backend before startMain makes the send request fail to connect, which the
        // screen reports with a toast instead of a dialog.
        app.backend.stop()
        val main = startMain()
        main.button(R.id.button_forgot_password).performClick()
        waitFor { main.destination == R.id.forgotPasswordFragment }
        main.field(R.id.user_phone).setText(phone)
        main.field(R.id.user_date_birth).setText("17-05-1980")
        main.button(R.id.button_send).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(main.getString(R.string.error_no_connection_with_server), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Colours of the four live rule labels in fixed order: length, upper case, lower case, digit.
     */
    private fun MainActivity.ruleColours() = listOf(
        R.id.password_length_condition, R.id.password_letter_uppercase_condition,
        R.id.password_letter_lowercase_condition, R.id.password_number_condition
    ).map { findViewById<TextView>(it).currentTextColor }

    @Test
    fun theSmsCodeAndANewPasswordChangeIt() {
        val main = startMain()
        main.askForCode("17-05-1980")
        waitFor { main.destination == R.id.accountResetPasswordFragment }
        val change = main.button(R.id.button_change_password)

        main.field(R.id.first_password).setText("abc")
        // abc has only lower-case letters, so only the third rule turns green and the other three
        // stay red.
        waitFor { main.ruleColours() == listOf(Color.RED, Color.RED, Color.GREEN, Color.RED) }
        main.field(R.id.first_password).setText("")
        // An empty password resets every label to white rather than marking all rules as broken.
        waitFor { main.ruleColours() == List(4) { Color.WHITE } }

        // The code is read from the backend for this phone, so the test uses whatever code it
        // generated.
        main.field(R.id.sms_code).setText(app.backend.smsCodeFor(phone))
        main.field(R.id.first_password).setText("Nueva1234")
        // The change button needs the code and both password fields filled. It is enabled even
        // when the two passwords differ, as the next lines show.
        assertFalse(change.isEnabled)
        main.field(R.id.second_password).setText("Nueva12345")
        assertTrue(change.isEnabled)
        change.performClick()
        // Mismatch is reported before format: the two entries differ here, so the format of
        // Nueva1234 is never the complaint.
        assertEquals("Verifica campo \"Contraseña\", Las contraseñas no coinciden", acceptLatestDialog())
        main.field(R.id.first_password).setText("nuevaclave")
        main.field(R.id.second_password).setText("nuevaclave")
        change.performClick()
        // nuevaclave has ten lower-case letters, which is long enough but has no digit and no
        // upper-case letter, so the format rule fails.
        assertEquals("Verifica campo \"Contraseña\", El formato no es correcto, la contraseña debe tener al menos " +
            "1 dígito, 1 mayúscula y 1 minúscula", acceptLatestDialog())

        main.field(R.id.first_password).setText("Nueva1234")
        main.field(R.id.second_password).setText("Nueva1234")
        change.performClick()
        assertEquals("Contraseña cambiada", acceptLatestDialog())
        // A successful change returns to log-in, and the new password must then log in and reach
        // the account screen.
        waitFor { main.destination == R.id.loginFragment }

        main.logIn(phone, "Nueva1234")
        waitFor { main.destination == R.id.useGoogleAccountFragment }
    }

    @Test
    fun aWrongCodeClearsTheThreeFields() {
        val main = startMain()
        main.askForCode("17-05-1980")
        waitFor { main.destination == R.id.accountResetPasswordFragment }
        // Picks a six-digit code that surely differs from the real one: 000000, or 999999 if the
        // backend happened to generate 000000.
        main.field(R.id.sms_code).setText("000000".takeIf { it != app.backend.smsCodeFor(phone) } ?: "999999")
        main.field(R.id.first_password).setText("Nueva1234")
        main.field(R.id.second_password).setText("Nueva1234")
        main.button(R.id.button_change_password).performClick()
        // The dialog text is not checked; what matters is that dismissing it empties the code and
        // both password fields.
        acceptLatestDialog()
        waitFor { listOf(R.id.sms_code, R.id.first_password, R.id.second_password).all { main.field(it).text.isEmpty() } }
    }
}
