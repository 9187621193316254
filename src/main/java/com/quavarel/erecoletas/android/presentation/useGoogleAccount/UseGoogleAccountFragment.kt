/*
 * Offers Google Fit sign-in or a skip straight to a web view built from the navigation argument
 * url. Sign-in either fetches data at once when a permission is already granted, or requests
 * permissions and resumes in onActivityResult after activity recognition is also requested. The
 * login view model's biometricStatus event then starts saving the data, and
 * saveGoogleFitDataStatus decides between a retry dialog and navigation. A loading indicator is
 * shown and hidden across these steps by the two observers.
 */
package com.quavarel.erecoletas.android.presentation.useGoogleAccount

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.gms.common.SignInButton
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.ext.showLoading
import com.quavarel.erecoletas.android.googleFit.FitnessOptionsDatabase
import com.quavarel.erecoletas.android.googleFit.GoogleHealthAccount
import com.quavarel.erecoletas.android.presentation.UIResult
import com.quavarel.erecoletas.android.presentation.common.NoConnectionDialog
import com.quavarel.erecoletas.android.presentation.login.LoginViewModel
import com.quavarel.erecoletas.android.presentation.webview.WebViewData
import com.quavarel.erecoletas.android.utils.PermissionsManager
import com.quavarel.erecoletas.core.domain.utils.EventObserver
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Lets the user connect a Google account to fetch and save Google Fit
 * data, or skip straight to the web view.
 */
class UseGoogleAccountFragment : Fragment(R.layout.use_google_account_fragment) {

    companion object {
        const val TAG = "UseGoogleAccountFragment"
        const val REQ_CODE_PERM_GOOGLE_FIT = 101
    }

    private lateinit var url: String
    private val args by navArgs<UseGoogleAccountFragmentArgs>()

    private val fitnessOptions = FitnessOptionsDatabase().all
    private lateinit var googleHealthAccount: GoogleHealthAccount

    private val viewModel by viewModel<LoginViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        url = args.url

        // googleHealthAccount is assigned only when an activity is attached; the button handlers
        // rely on it being set, since reading an unassigned lateinit property throws.
        activity?.let {
            googleHealthAccount = GoogleHealthAccount(it.applicationContext)
        }

        requireView().findViewById<TextView>(com.quavarel.erecoletas.R.id.button_maybe_later).setOnClickListener {
            navigateToWebView()
        }

        requireView().findViewById<SignInButton>(com.quavarel.erecoletas.R.id.button_access_with_google).apply {
            setSize(SignInButton.SIZE_WIDE)
            setOnClickListener {
                signInWithGoogleAccount()
            }
        }

        // Loading shows the indicator, Error hides it, and any other result moves on to saving the
        // fetched Google Fit data.
        viewModel.biometricStatus.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                is UIResult.Loading -> showLoading()
                is UIResult.Error -> showLoading(false)
                else -> viewModel.saveGoogleFitData()
            }
        })

        viewModel.saveGoogleFitDataStatus.observe(viewLifecycleOwner, EventObserver {
            // The indicator is hidden first, so only the Loading branch shows it again.
            showLoading(false)
            when (it) {
                is UIResult.Error -> NoConnectionDialog().show(requireContext()) {
                    signInWithGoogleAccount()
                }
                is UIResult.Loading -> showLoading()
                else -> navigateToWebView()
            }
        })
    }

    fun signInWithGoogleAccount() {
        // When any permission is already granted, data is fetched straight away; otherwise the
        // result returns through onActivityResult with request code 101.
        if (googleHealthAccount.hasGrantedAnyPermission()) {
            Log.i(TAG, "Already signed in.")
            fetchGoogleFitData()
        } else {
            Log.i(TAG, "Fit sign in requested.")
            googleHealthAccount.requestPermissions(this, REQ_CODE_PERM_GOOGLE_FIT)
        }
    }

    private fun fetchGoogleFitData() {
        showLoading()
        viewModel.fetchGoogleFitData(
            fitnessOptions,
            requireContext()
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for code 101 continues; a cancelled request leaves the screen as it
        // is.
        if (requestCode == REQ_CODE_PERM_GOOGLE_FIT) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "Fit signed in succeed.")
                // The fetch runs in the callback, so it starts only after the activity recognition
                // request has been handled.
                PermissionsManager().requestActivityRecognitionPermission(this) {
                    fetchGoogleFitData()
                }
            }
        }
    }

    fun navigateToWebView() {
        // The argument url is appended directly to the base address with no separator added, so a
        // url of "/home" yields the base followed by "/home".
        findNavController().navigate(UseGoogleAccountFragmentDirections
            .actionUseGoogleAccountFragmentToWebViewFragment(WebViewData("https://webapp.example$url")))
    }
}
