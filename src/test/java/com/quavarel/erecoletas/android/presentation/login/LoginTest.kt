/*
 * Exercises the log-in screen end to end under Robolectric against the backend that the rule
 * starts. Each test launches the main activity, fills in the phone and password, and polls with
 * waitFor for a navigation destination, a dialog or a toast. After a successful log-in the tests
 * read the stored session and credentials back through AuthLocalDataSource, taken from the Koin
 * container and called through inBackground. Several tests launch the activity a second time to
 * check what the first run left in local storage. The biometric tests set the device's answer
 * through the shadow BiometricManager before starting the activity.
 */
package com.quavarel.erecoletas.android.presentation.login

import android.content.DialogInterface
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.biometric.fingerprintAccepted
import androidx.biometric.isFingerprintPromptShown
import androidx.core.os.bundleOf
import com.quavarel.erecoletas.android.AppRule
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.di.BACKEND_BASE_URL
import com.quavarel.erecoletas.android.destination
import com.quavarel.erecoletas.android.logIn
import com.quavarel.erecoletas.android.grantGoogleScopes
import com.quavarel.erecoletas.android.inBackground
import com.quavarel.erecoletas.android.googleFit.FitnessOptionsDatabase
import com.quavarel.erecoletas.android.navController
import com.quavarel.erecoletas.android.presentation.MainActivity
import com.quavarel.erecoletas.android.startMain
import com.quavarel.erecoletas.android.waitFor
import com.quavarel.erecoletas.core.data.datasource.local.AuthLocalDataSource
import com.quavarel.erecoletas.core.domain.model.Credentials
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress

/** Log in, remember me and fingerprint, from the log-in screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * withBackend = true provides app.backend, which the tests stop, start and inspect.
     */
    @get:Rule val app = AppRule(withBackend = true)

    private val phone = "600111222"
    private val password = "Secreta123"

    @Before
    fun registerPatient() {
        // Every test starts with this one patient registered, so the default phone and password
        // log in successfully.
        app.backend.registerPatient(phone, password, "1980-05-17")
    }

    private fun MainActivity.text(id: Int) = findViewById<EditText>(id).text.toString()
    private fun MainActivity.box(id: Int) = findViewById<CheckBox>(id)

    /**
     * Defaults to the registered password so most tests log in with one call, while pass lets a
     * test send a wrong one; it delegates to the shared top-level logIn.
     */
    private fun MainActivity.logIn(pass: String = password) = logIn(phone, pass)

    /**
     * Polls until a dialog is showing and returns it still open, so callers can read it and press
     * its buttons themselves; a dialog of another class makes the cast fail.
     */
    private fun latestDialog(): AlertDialog {
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Resolved from Koin on each read, so it always comes from the container of the running test.
     */
    private val local: AuthLocalDataSource get() = KoinContextHandler.get().get()

    @Test
    fun logInStoresTheSessionAndOpensTheGoogleAccountScreen() {
        val main = startMain()
        val button = main.findViewById<Button>(R.id.button_login)
        // The log-in button needs both fields: it is disabled when empty, still disabled with only
        // the phone, and enabled with both.
        assertFalse(button.isEnabled)
        main.findViewById<EditText>(R.id.user_name).setText(phone)
        assertFalse(button.isEnabled)
        main.findViewById<EditText>(R.id.user_password).setText(password)
        assertTrue(button.isEnabled)

        button.performClick()
        waitFor { main.destination == R.id.useGoogleAccountFragment }

        val patient = app.backend.patients.getValue(phone)
        // The stored id must equal the backend's patient id, and the stored token must be one of
        // the tokens issued to that patient.
        assertEquals(patient.id, inBackground { local.getId() })
        assertTrue(inBackground { local.getToken() } in patient.tokens)
    }

    @Test
    fun aGrantedFitPermissionOpensThePortal() {
        // Granting the weight scopes before the activity starts makes log-in skip the account
        // screen and go straight to the portal web view.
        grantGoogleScopes(RuntimeEnvironment.getApplication(), FitnessOptionsDatabase().weight.impliedScopes)
        val main = startMain()
        main.logIn()
        waitFor { main.destination == R.id.webViewFragment }
    }

    @Test
    fun aWrongPasswordShowsTheWrongCredentialsDialog() {
        val main = startMain()
        main.logIn(pass = "Otra12345")
        assertEquals(main.getString(R.string.wrong_credentials_message), latestDialog().message())
        // A wrong password leaves the user on the log-in screen.
        assertEquals(R.id.loginFragment, main.destination)
    }

    @Test
    fun aPlatformRefusalShowsItsMessage() {
        // A portal-blocked patient still has valid credentials; the refusal comes back as a toast
        // with the backend's own message, and there is no navigation.
        app.backend.patients.getValue(phone).portalBlocked = true
        val main = startMain()
        main.logIn()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("El acceso al portal no está disponible para este paciente", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.loginFragment, main.destination)
    }

    @Test
    fun anUnreachableBackendOffersToTryAgain() {
        app.backend.stop()
        val main = startMain()
        main.logIn()
        val dialog = latestDialog()
        assertEquals(main.getString(R.string.no_connection_message), dialog.message())

        // Restarting the backend before pressing the positive button makes the retried log-in
        // succeed, which shows that the button repeats the request rather than only closing the
        // dialog.
        app.backend.start()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { main.destination == R.id.useGoogleAccountFragment }
    }

    @Test
    fun aServerWithAnUntrustedCertificateGetsNoRequest() {
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
        val untrusted = MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            // The queued 500 would be served if any request got through; the zero request count
            // below shows the handshake failed first.
            enqueue(MockResponse().setResponseCode(500))
            // Port 0 lets the system choose a free port, read back through untrusted.port.
            start(InetAddress.getByName("127.0.0.1"), 0)
        }
        // Set before startMain so the log-in request of this test goes to the untrusted server.
        KoinContextHandler.get().setProperty(BACKEND_BASE_URL, "https://127.0.0.1:${untrusted.port}/")
        val main = startMain()
        main.logIn()
        // A failed handshake is reported the same way as an unreachable backend.
        assertEquals(main.getString(R.string.no_connection_message), latestDialog().message())
        assertEquals(0, untrusted.requestCount)
        untrusted.shutdown()
    }

    @Test
    fun rememberMeFillsTheFormNextTime() {
        val first = startMain()
        // Checking remember me before log-in stores the credentials, and the second activity below
        // fills its form from them.
        first.box(R.id.remember_me).isChecked = true
        first.logIn()
        waitFor { first.destination == R.id.useGoogleAccountFragment }

        val next = startMain()
        // The form is filled asynchronously, so the test waits for the phone before checking the
        // password and the box.
        waitFor { next.text(R.id.user_name) == phone }
        assertEquals(password, next.text(R.id.user_password))
        assertTrue(next.box(R.id.remember_me).isChecked)
    }

    @Test
    fun withoutRememberMeOrFingerprintNoCredentialsAreKept() {
        val main = startMain()
        main.logIn()
        waitFor { main.destination == R.id.useGoogleAccountFragment }
        // With neither box checked, the stored credentials are two empty strings rather than the
        // ones just used.
        assertEquals(Credentials("", ""), inBackground { local.getCredentials() })
    }

    @Test
    fun theFingerprintBoxFollowsTheDeviceAndRememberMe() {
        val manager = Shadow.extract<ShadowBiometricManager>(
            RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)
        )
        // When the device cannot authenticate, the fingerprint box is hidden entirely.
        manager.setCanAuthenticate(false)
        assertEquals(View.GONE, startMain().box(R.id.checkbox_biomedic).visibility)

        manager.setCanAuthenticate(true)
        val main = startMain()
        val fingerprint = main.box(R.id.checkbox_biomedic)
        assertEquals(View.VISIBLE, fingerprint.visibility)
        // The fingerprint box depends on remember me: it is disabled until remember me is checked,
        // and unchecking remember me both disables and clears it.
        assertFalse(fingerprint.isEnabled)
        main.box(R.id.remember_me).isChecked = true
        assertTrue(fingerprint.isEnabled)
        fingerprint.isChecked = true
        main.box(R.id.remember_me).isChecked = false
        assertFalse(fingerprint.isEnabled)
        assertFalse(fingerprint.isChecked)
    }

    @Test
    fun theFingerprintLogsInByItselfUnlessComingFromLogout() {
        val main = startMain()
        main.box(R.id.remember_me).isChecked = true
        main.box(R.id.checkbox_biomedic).isChecked = true
        main.logIn()
        // With fingerprint chosen, log-in stops at the prompt and stays on the log-in screen until
        // the fingerprint is accepted.
        waitFor { main.isFingerprintPromptShown() }
        assertEquals(R.id.loginFragment, main.destination)
        main.fingerprintAccepted()
        waitFor { main.destination == R.id.useGoogleAccountFragment }

        // Navigating back to log-in with logout = true fills in the remembered phone but must not
        // raise the prompt.
        main.navController.navigate(R.id.loginFragment, bundleOf("logout" to true))
        waitFor { main.destination == R.id.loginFragment && main.text(R.id.user_name) == phone }
        assertFalse(main.isFingerprintPromptShown())

        // A fresh start without the logout flag raises the prompt again by itself, with the phone
        // already filled in.
        val next = startMain()
        waitFor { next.isFingerprintPromptShown() }
        assertEquals(phone, next.text(R.id.user_name))
    }
}
