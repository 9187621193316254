/*
 * Runs the login screen: typed or saved credentials go to the view model through getAuthData, and
 * the answers come back as events on four LiveData streams that this fragment observes. A good
 * auth result saves the remember-me, credential and biometrics choices. It then either logs in at
 * once or first asks for a biometric check, and the login result picks the next screen. A separate
 * path starts when the back-stack entry's "InfoRead" flag turns true: SiltActivity is launched,
 * the user id it returns is sent to getKycInfo, and a successful KYC status opens registration.
 * Views are looked up through requireView on every access, so all of this is valid only while the
 * view exists.
 */
package com.quavarel.erecoletas.android.presentation.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.core.widget.doBeforeTextChanged
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quavarel.erecoletas.R
import com.quavarel.erecoletas.android.ext.parseError
import com.quavarel.erecoletas.android.ext.showLoading
import com.quavarel.erecoletas.android.ext.showToast
import com.quavarel.erecoletas.android.googleFit.GoogleHealthAccount
import com.quavarel.erecoletas.android.presentation.UIResult
import com.quavarel.erecoletas.android.presentation.common.NoConnectionDialog
import com.quavarel.erecoletas.android.presentation.firebase.FirebaseService
import com.quavarel.erecoletas.android.utils.hideKeyBoard
import com.quavarel.erecoletas.core.domain.model.Credentials
import com.quavarel.erecoletas.core.domain.model.Session
import com.quavarel.erecoletas.core.domain.model.Status
import com.quavarel.erecoletas.core.domain.model.kyc.KycStatus
import com.quavarel.erecoletas.core.domain.utils.EventObserver
import com.silt.siltsdk.SiltActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.navigation.fragment.findNavController

class LoginFragment : Fragment(com.quavarel.erecoletas.android.R.layout.login_fragment) {

    /**
     * Only the logout flag is read. It stops the automatic login that otherwise follows loading
     * saved credentials.
     */
    private val loginFragmentArgs: LoginFragmentArgs by navArgs()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObservers()
        // The availability check runs before biometricsExists is read below. That flag decides
        // whether the fingerprint icon and the biometrics checkbox are shown at all.
        viewModel.biometricAuthenticationAvailable(requireContext().applicationContext)
        if(viewModel.biometricsExists) {
            requireView().findViewById<ImageView>(R.id.biomedical_fingerprint).visibility = View.VISIBLE
            requireView().findViewById<CheckBox>(R.id.checkbox_biomedic).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.biomedical_fingerprint).visibility = View.GONE
            requireView().findViewById<CheckBox>(R.id.checkbox_biomedic).visibility = View.GONE
        }

        // navigator is lateinit, so the click listeners and observers that navigate rely on it
        // being assigned here.
        navigator = LoginFragmentNavigator(this)
        // The restored value is set before the change listener is attached below, so restoring it
        // does not call checkboxLogic by itself.
        requireView().findViewById<CheckBox>(R.id.remember_me).isChecked = viewModel.getRememberMe()
        //show the saved biometrics choice; checkboxLogic greys it out and unchecks it when remember me is off
        requireView().findViewById<CheckBox>(R.id.checkbox_biomedic).isChecked = viewModel.getBiometrics()
        requireView().findViewById<Button>(R.id.button_login)
            .setOnClickListener {
                hideKeyBoard()
                doLogin(
                requireView().findViewById<TextInputEditText>(R.id.user_name).text.toString(),
                requireView().findViewById<TextInputEditText>(R.id.user_password).text.toString()
                )
            }

        requireView().findViewById<TextView>(R.id.button_forgot_password).setOnClickListener {
            navigator.goToChangePassword()
        }

        requireView().findViewById<Button>(R.id.registerBtn).setOnClickListener {
            navigator.goToInfoRegistration()
        }

        // Applies the enable and colour rule for the restored value, because the listener attached
        // next only reacts to later changes. For example, a saved remember-me of false leaves the
        // biometrics checkbox disabled, grey and unchecked, even when a saved biometrics choice of
        // true was applied just above.
        checkboxLogic(viewModel.getRememberMe())
        requireView().findViewById<CheckBox>(R.id.remember_me)
            .setOnCheckedChangeListener { _, isChecked ->
                checkboxLogic(
                    isChecked
                )
            }

        // Reads the flag once, so that a return to this screen with the flag set skips fetching
        // saved credentials below.
        infoRead = findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<Boolean>(
            "InfoRead"
        )?.value == true

        // The flag is spent once the check starts, so a new view of this screen does not start it again.
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<Boolean>(
            "InfoRead"
        )?.observe(viewLifecycleOwner) { read ->
            if (read) {
                findNavController().currentBackStackEntry?.savedStateHandle?.set("InfoRead", false)
                // The outcome arrives in resultLauncher, not here.
                loadSiltSignUp()
            }
        }

        // Fetch credentials if there are any saved
        if(!infoRead) { viewModel.getCredentials() }
        setEditTextListeners()

        // googleHealthAccount is assigned only when an activity is attached. The loginStatus
        // observer reads it on a successful login.
        activity?.applicationContext?.let {
            googleHealthAccount = GoogleHealthAccount(it)
        }
    }

    /**
     * The biometrics checkbox is usable only while remember me is checked. Unchecking remember me
     * also unchecks biometrics, so the next successful auth saves false for biometrics.
     */
    private fun checkboxLogic(isChecked: Boolean) {
        requireView().findViewById<CheckBox>(R.id.checkbox_biomedic).isEnabled = isChecked

        if (!isChecked) {
            requireView().findViewById<CheckBox>(R.id.checkbox_biomedic).setTextColor(
                ContextCompat.getColor(requireContext(), android.R.color.darker_gray)
            )
            requireView().findViewById<CheckBox>(R.id.checkbox_biomedic).isChecked = false
        } else {
            requireView().findViewById<CheckBox>(R.id.checkbox_biomedic).setTextColor(
                ContextCompat.getColor(requireContext(), android.R.color.white)
            )
        }
    }

    private lateinit var navigator: LoginFragmentNavigator
    /**
     * True only when the screen was entered with the "InfoRead" flag already set. It is used only
     * to skip the saved-credential fetch.
     */
    private var infoRead = false
    private lateinit var googleHealthAccount: GoogleHealthAccount

    /**
     * Builds the intent for SiltActivity with two string extras and starts it through
     * resultLauncher.
     */
    private fun loadSiltSignUp() {
        val i = Intent(activity, SiltActivity::class.java)
        i.putExtra("companyAppId", "YOUR_SILT_COMPANY_APP_ID")
        i.putExtra("extraQuery", "&hide_manual_review=true")
        resultLauncher.launch(i)
    }

    /**
     * Registered as a property initializer, so the launcher exists when the fragment is created,
     * before it is started. Only RESULT_OK with a "silt_user_id" extra leads to getKycInfo, and
     * that value is cast to String. Every other result does nothing.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.extras?.get("silt_user_id")?.let {
                    viewModel.getKycInfo(it as String)
                }
            }
        }

    private fun setObservers() {
        // Every handler first hides the loading indicator and shows it again only for Loading. The
        // indicator therefore stays visible only while the latest state is Loading.
        viewModel.loginStatus.observe(viewLifecycleOwner, EventObserver {
            showLoading(false)
            when (it) {
                is UIResult.Loading -> {
                    showLoading()
                }
                is UIResult.Success -> {
                    it.data?.let { login ->
                        if (login.status == Status.OK.name) {
                            // If any Google health permission is already granted, the web view
                            // opens directly. Otherwise the Google account screen opens first, and
                            // the same url is passed on to it.
                            if (googleHealthAccount.hasGrantedAnyPermission()){
                                navigator.goToWebView(login.url!!)
                            }
                            else{
                                navigator.goToUseGoogleAccount(login.url!!)
                            }
                        }
                        else if (login.status == Status.KO.name){
                            showToast(message = login.message)
                        }
                    }
                }
                is UIResult.Error -> {
                    showToast(it.error.parseError(resources).toString())
                }
            }
        })

        // Receives the result of getAuthData, which every login attempt goes through.
        viewModel.authStatus.observe(viewLifecycleOwner, EventObserver {
            showLoading(false)
            when (it) {
                is UIResult.Loading -> {
                    showLoading()
                }
                is UIResult.Success -> {
                    it.data?.let { session ->
                        if (session.status == Status.KO.name) {
                            // A KO status means the credentials were rejected. Nothing is saved
                            // and no login follows.
                            WrongCredentialsDialog().show(requireContext())
                        } else {
                            // These are saved before login proceeds, using the checkbox states and
                            // the field text at the moment the event is handled.
                            viewModel.saveRememberMe(requireView().findViewById<CheckBox>(R.id.remember_me).isChecked)
                            viewModel.saveCredentials(Credentials(requireView().findViewById<TextInputEditText>(R.id.user_name).text.toString(),
                                requireView().findViewById<TextInputEditText>(R.id.user_password).text.toString()))
                            viewModel.saveBiometrics(requireView().findViewById<CheckBox>(R.id.checkbox_biomedic).isChecked)
                            // Without biometrics, the Firebase token is sent and login is called
                            // straight away. With biometrics, the session is kept in a field and
                            // the same two steps wait for authCallback's success.
                            if (!requireView().findViewById<CheckBox>(R.id.checkbox_biomedic).isChecked) {
                                FirebaseService.checkAndSendToken(requireContext(), requireView().findViewById<TextInputEditText>(
                                    R.id.user_name).text.toString(), session.jwtToken!!)
                                viewModel.login(id = session.id!!, session.jwtToken!!)
                            } else {
                                this.session = session
                                biometricPrompt()
                            }
                        }
                    }
                }
                is UIResult.Error -> {
                    // The dialog's action retries doLogin with whatever the fields hold at that
                    // moment.
                    NoConnectionDialog().show(requireContext()) {
                        doLogin(
                            requireView().findViewById<TextInputEditText>(R.id.user_name).text.toString(),
                            requireView().findViewById<TextInputEditText>(R.id.user_password).text.toString()
                        )
                    }
                }
            }
        })

        viewModel.kycStatus.observe(viewLifecycleOwner, EventObserver {
            showLoading(false)
            when (it) {
                is UIResult.Loading -> {
                    showLoading()
                }
                is UIResult.Success -> {
                    it.data?.let { data ->
                        when (data.status) {
                            // Only SUCCESS moves on to registration, passing the KYC data along.
                            // Every other status is ignored.
                            KycStatus.SUCCESS -> navigator.goToRegistration(data)
                            else -> {}
                        }
                    }
                }
                is UIResult.Error -> {
                    // The dialog is given an empty action, so a KYC failure offers no retry.
                    NoConnectionDialog().show(requireContext()) { }
                }
            }
        })

        // Receives the result of getCredentials, which is called in onViewCreated only when
        // infoRead is false.
        viewModel.userCredentials.observe(viewLifecycleOwner, EventObserver {
            showLoading(false)
            when (it) {
                is UIResult.Loading -> {
                    showLoading()
                }
                is UIResult.Success -> {
                    it.data?.let { credentials ->
                         if (viewModel.getRememberMe()) {
                            requireView().findViewById<TextInputEditText>(R.id.user_name).setText(credentials.userName)
                            requireView().findViewById<TextInputEditText>(R.id.user_name).setSelection(requireView().findViewById<TextInputEditText>(
                                R.id.user_name).length())
                             requireView().findViewById<TextInputEditText>(R.id.user_password).setText(credentials.password)
                            requireView().findViewById<TextInputEditText>(R.id.user_password).setSelection(requireView().findViewById<TextInputEditText>(
                                R.id.user_password).length())
                        }

                        // Automatic login needs a non-empty username and password, a checked
                        // biometrics checkbox and an arrival that was not a logout. Because the
                        // checkbox is checked, the resulting authStatus success still shows the
                        // biometric prompt before login is called.
                        if (credentials.password.isNotEmpty() && credentials.userName.isNotEmpty()) {
                            if(requireView().findViewById<CheckBox>(R.id.checkbox_biomedic).isChecked && !loginFragmentArgs.logout) {
                                doLogin(
                                    credentials.userName,
                                    credentials.password
                                )
                            }
                        }
                    }
                    // Removing the end icon marks the password field as prefilled. This runs on
                    // every Success, even when data is null, and the password listener reads that
                    // mark.
                    requireView().findViewById<TextInputLayout>(R.id.user_password_layout).endIconMode = TextInputLayout.END_ICON_NONE
                }
                is UIResult.Error -> {}
            }
        })
    }

    /**
     * Manual, retry and automatic logins all call this, so all of them pass through authStatus.
     */
    private fun doLogin(userName: String, password: String) {
        viewModel.getAuthData(userName, password)
    }

    internal val viewModel: LoginViewModel by viewModel()

    /**
     * Each setter recomputes the button state. The login button is enabled only when both this
     * flag and passwordIsNotEmpty are true.
     */
    private var userNameIsNotEmpty: Boolean = false
        set(value) {
            field = value
            updateLoginButtonStatus()
        }

    private var passwordIsNotEmpty: Boolean = false
        set(value) {
            field = value
            updateLoginButtonStatus()
        }

    private fun setEditTextListeners() {
        requireView().findViewById<TextInputEditText>(R.id.user_name).doAfterTextChanged {
                userNameIsNotEmpty = !requireView().findViewById<TextInputEditText>(
                    R.id.user_name
                ).text.isNullOrEmpty()
        }

        // Holds the text from before each change, so the after-change listener can tell an
        // insertion (longer) from a deletion (shorter or equal).
        var userPasswordBeforeChange =
            requireView().findViewById<TextInputEditText>(R.id.user_password).text.toString()

        requireView().findViewById<TextInputEditText>(R.id.user_password).doBeforeTextChanged { text, _, _, _ ->
            userPasswordBeforeChange = text.toString()
        }

        requireView().findViewById<TextInputEditText>(R.id.user_password).doAfterTextChanged {
            passwordIsNotEmpty = !requireView().findViewById<TextInputEditText>(
                R.id.user_password
            ).text.isNullOrEmpty()

            // This branch runs only for the first edit after a prefill. Setting the icon back to
            // the password toggle first means the setText below, which fires this listener again,
            // skips this branch and cannot loop.
            if(requireView().findViewById<TextInputLayout>(R.id.user_password_layout).endIconMode == TextInputLayout.END_ICON_NONE) {
                // This is the last character of the new text, or "" when the text is empty.
                val lastTypedCharacter = if (it?.isEmpty() == true) "" else it.toString().last()
                requireView().findViewById<TextInputLayout>(R.id.user_password_layout).endIconMode =
                    TextInputLayout.END_ICON_PASSWORD_TOGGLE

                // A prefilled password is replaced, not edited. With "abc123" prefilled and the
                // cursor at the end, typing x gives "abc123x", which is longer, so the field
                // becomes "x". A deletion clears the field instead.
                if(it.toString().length > userPasswordBeforeChange.length) {
                    requireView().findViewById<TextInputEditText>(R.id.user_password).setText(lastTypedCharacter.toString())
                    requireView().findViewById<TextInputEditText>(R.id.user_password).setSelection(requireView().findViewById<TextInputEditText>(
                        R.id.user_password).text?.length ?: 0)
                }
                else
                    requireView().findViewById<TextInputEditText>(R.id.user_password).text?.clear()
            }
        }
    }

    /**
     * Called only from the two flag setters, so the button state follows the most recent text
     * change in either field.
     */
    private fun updateLoginButtonStatus() {
        requireView().findViewById<Button>(R.id.button_login).isEnabled = userNameIsNotEmpty && passwordIsNotEmpty
    }

    /**
     * Assigned just before biometricPrompt is shown and read in authCallback. As a lateinit, it
     * throws if it is read before a biometric login has set it.
     */
    lateinit var session: Session

    private val authCallback = object : BiometricPrompt.AuthenticationCallback() {
        // Repeats the non-biometric path from the authStatus observer, using the stored session.
        // The session's jwtToken and id must be non-null or !! throws.
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            viewModel.saveBiometrics(requireView().findViewById<CheckBox>(R.id.checkbox_biomedic).isChecked)
            FirebaseService.checkAndSendToken(requireContext(), requireView().findViewById<TextInputEditText>(R.id.user_name).text.toString(), session.jwtToken!!)
            viewModel.login(id = session.id!!, session.jwtToken!!)

        }

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            // Only an error string equal to the negative button text brings the biometric controls
            // back and clears both fields, so the user can type credentials. Other errors leave
            // the controls hidden.
            if(errString == getString(com.quavarel.erecoletas.android.R.string.promptInfo_negativeButton)) {
                requireView().findViewById<ImageView>(R.id.biomedical_fingerprint).visibility = View.VISIBLE
                requireView().findViewById<CheckBox>(R.id.checkbox_biomedic).visibility = View.VISIBLE

                requireView().findViewById<TextInputEditText>(R.id.user_name).text?.clear()
                requireView().findViewById<TextInputEditText>(R.id.user_password).text?.clear()

            }
        }
    }

    /**
     * The biometric controls are hidden while the prompt is up. authCallback shows them again only
     * on the negative-button error path.
     */
    private fun biometricPrompt() {
        requireView().findViewById<ImageView>(R.id.biomedical_fingerprint).visibility = View.GONE
        requireView().findViewById<CheckBox>(R.id.checkbox_biomedic).visibility = View.GONE

        // The main executor runs the callbacks on the UI thread, where they touch views.
        val biometricPrompt = BiometricPrompt(this, ContextCompat.getMainExecutor(requireContext()),
            authCallback)

        // The negative button text is the same string that onAuthenticationError compares against.
        // setConfirmationRequired(false) lets a passive biometric succeed without an extra tap.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(com.quavarel.erecoletas.android.R.string.promptInfo_title))
            .setNegativeButtonText(getString(com.quavarel.erecoletas.android.R.string.promptInfo_negativeButton))
            .setConfirmationRequired(false)
            .build()

        biometricPrompt.authenticate(promptInfo)
    }
}
