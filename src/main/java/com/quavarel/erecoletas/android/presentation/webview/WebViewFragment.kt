package com.quavarel.erecoletas.android.presentation.webview

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.ext.parseError
import com.quavarel.erecoletas.android.ext.showLoading
import com.quavarel.erecoletas.android.ext.showToast
import com.quavarel.erecoletas.android.presentation.UIResult
import com.quavarel.erecoletas.android.utils.CredentialsDatabase
import com.quavarel.erecoletas.core.domain.utils.EventObserver
import com.izertis.recoletas.android.ext.decodeToLegibleURL

import java.io.File
import java.io.IOException
import java.net.URL

import org.jitsi.meet.sdk.JitsiMeetActivity
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Hosts a web page in a WebView behind a login cookie and bridges what the page asks for to native
 * features: dialer, maps, video conference, camera and file picking, and geolocation. On view
 * creation it attaches the observers, then checks permissions. Either permission path ends in
 * viewModel.getCookie, whose success result sets the cookie and loads the page through setWebView.
 */
class WebViewFragment : Fragment(R.layout.web_view_fragment) {

    private val webViewArgs: WebViewFragmentArgs by navArgs()
    /**
     * The view model is built with the webViewData passed as a navigation argument, so the args
     * must be present before viewModel is first touched.
     */
    internal val viewModel: WebViewViewModel by viewModel { parametersOf(webViewArgs.webViewData) }

    /**
     * Holds a geo: URI built from the most recent link containing "maps?ll". It stays empty until
     * such a link has been seen, and each new one replaces the old.
     */
    private var location: String = ""

    /**
     * This is the callback the WebView handed to onShowFileChooser. It must be answered once, with
     * URIs or null, and then cleared, or the page cannot open another chooser.
     */
    internal var uploadMessageCallbackArray: ValueCallback<Array<Uri>>? = null
    internal var reqPermissions: ActivityResultLauncher<Array<String>>? = null
    /**
     * Holds the "file:"-prefixed path of the last photo file created for the camera option. It is
     * read back when the chooser result carries no data.
     */
    internal var uploadFilePath: String? = null

    // Result launchers must be registered before the fragment is started
    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onActivityResult(FILE_UPLOAD_REQUEST_CODE, result)
    }

    /**
     * Only the upfront hasPermissions check uses this set; requestPermissions builds its own
     * array.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * All observers are bound to viewLifecycleOwner, so they stop when the view is destroyed.
     */
    private fun setObservers() {

        viewModel.cookieStatus.observe(viewLifecycleOwner, EventObserver { cookieStatus ->
            when (cookieStatus) {

                is UIResult.Success -> setWebView(cookieStatus.data!!)

                is UIResult.Error -> showToast(cookieStatus.error.parseError(resources).toString())

                else -> {}
            }
        })

        viewModel.logoutStatus.observe(viewLifecycleOwner) { logoutStatus ->
            showLoading(false)
            when (logoutStatus) {

                is UIResult.Loading -> showLoading(true)

                is UIResult.Success -> logout()

                is UIResult.Error ->
                    showToast(logoutStatus.error.parseError(resources).toString())
            }
        }

        viewModel.videoConferenceStatus.observe(viewLifecycleOwner) { videoConferenceStatus ->
            showLoading(false)
            when (videoConferenceStatus) {

                is UIResult.Loading -> showLoading(true)

                is UIResult.Success -> {
                    // The WebView steps back one page first, then the conference activity opens
                    // with the URL the view model produced.
                    requireView().findViewById<WebView>(com.quavarel.erecoletas.R.id.web_view).goBack()
                    initJitsiVideoConference(videoConferenceStatus.data!!)
                }

                is UIResult.Error ->
                    showToast(videoConferenceStatus.error.parseError(resources).toString())
            }
        }
    }

    private fun initJitsiVideoConference(url: String) {

        val jitsiServerUrl = url.substringBeforeLast('/')
        val roomName = url.substringAfterLast('/').substringBefore('#')

        // java.net.URL throws MalformedURLException if the server part has no known protocol.
        val server = URL(jitsiServerUrl)

        val options = JitsiMeetConferenceOptions.Builder()
            .setServerURL(server)
            .setRoom(roomName)
            .setVideoMuted(false)
            .setAudioMuted(false)
            .setWelcomePageEnabled(false)
            .build()

        JitsiMeetActivity.launch(requireContext(), options)
    }

    private fun logout() {
        // Stored credentials are cleared before navigating, so the login screen opens without
        // them. The action is passed true.
        CredentialsDatabase().clear(requireContext())
        findNavController().navigate(
            WebViewFragmentDirections.actionWebViewFragmentToLoginFragment(true)
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebView(cookie: String) {

        // The cookie is stored for the page URL before loadUrl, so the first request already
        // carries it.
        CookieManager.getInstance().setCookie(viewModel.getURL(), cookie)

        val webView = requireView().findViewById<WebView>(com.quavarel.erecoletas.R.id.web_view)
        webView.loadUrl(viewModel.getURL())

        with(webView.settings) {
            javaScriptEnabled = true
            allowFileAccess = true
            // The page may load file: resources, but scripts in file: URLs cannot read other files
            // or other origins.
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            domStorageEnabled = true
            setGeolocationDatabasePath(requireContext().filesDir.path)
            setSupportZoom(true)
        }
        // The page's JavaScript can reach a JavascriptInt instance under the global name
        // "JavascriptInt".
        webView.addJavascriptInterface(JavascriptInt(requireContext()), "JavascriptInt")

        // Handle "Back" press event
        webView.setOnKeyListener { _, _, event ->
            when {
                // When there is no history, returning false lets Back fall through to the fragment
                // or activity. With history, Back's key-up moves the page back and is consumed.
                event.keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack() -> false
                event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP -> {
                    webView.goBack()
                    true
                }
                // Back's key-down stays with the key-up above; other keys go on to the page.
                else -> event.keyCode == KeyEvent.KEYCODE_BACK
            }
        }

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // This hides the spinner that onViewCreated turned on.
                showLoading(false)
            }

            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                // URLs whose scheme is not http or https are never loaded by the WebView, and
                // returning true consumes them. Only the maps and tel: cases start anything.
                if (url?.startsWith("http://") == false && url.startsWith("https://") == false) {

                    // Opens the place of the last maps link seen; with none seen yet there is none to show.
                    if (url.startsWith("intent://maps.app.goo.gl/?link=") && location.isNotEmpty()) {
                        val gmmIntentUri: Uri = Uri.parse(location)
                        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                        mapIntent.setPackage("com.google.android.apps.maps")
                        startActivity(mapIntent)
                    }

                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    if (url.startsWith("tel:")) {
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    }

                    return true
                }
                // Keep the coordinates of a maps link as a geo: URI
                if (url?.contains("maps?ll") == true) {
                    val firstIndex = url.indexOf("maps?ll")
                    val lastIndex = url.indexOf("&", firstIndex).let { if (it == -1) url.length else it }
                    location = url.substring(firstIndex, lastIndex)
                    location = location.replace("maps?ll=", "")
                    location = "geo:$location?q=$location"
                }

                // Every http(s) URL is reported, decoded, to the view model, which may in turn
                // emit logout or video conference results. Returning false lets the WebView load
                // the URL itself.
                viewModel.controlWebView(url!!.decodeToLegibleURL())
                return false
            }

            override fun onReceivedHttpError(
                view: WebView,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // HTTP errors are only logged, and the page stays as the WebView renders it.
                Log.e(TAG, "Error code: ${errorResponse?.statusCode}")
            }
        }

        webView.webChromeClient = object : WebChromeClient() {

            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback?
            ) {
                // Geolocation is granted to the requesting origin with retain set to false, so the
                // WebView asks again on later requests.
                callback?.invoke(origin, true, false)
            }

            @SuppressLint("IntentReset")
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams?
            ): Boolean {

                // Any earlier callback still pending is answered with null before it is replaced,
                // so none is left waiting.
                uploadMessageCallbackArray?.onReceiveValue(null)
                uploadMessageCallbackArray = filePathCallback

                var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                // The camera entry is offered only if some activity can handle image capture.
                if (takePictureIntent?.resolveActivity(requireContext().packageManager) != null) {
                    val photoFile: File? = try {
                        viewModel.createImageFile()
                            .also { takePictureIntent!!.putExtra(PHOTO_PATH_NAME, uploadFilePath) }
                    } catch (ex: IOException) {
                        Log.e(TAG, "Image file creation failed", ex)
                        null
                    }

                    // If the file cannot be created, the camera intent is dropped and the chooser
                    // offers content picking alone.
                    if (photoFile != null) {

                        // The "file:" prefix makes Uri.parse in getImageSelected yield a file URI
                        // pointing at the photo.
                        uploadFilePath = "file:${photoFile.absolutePath}"
                        takePictureIntent!!.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile)
                        )
                    } else {
                        takePictureIntent = null
                    }
                }

                // Any MIME type is accepted, limited to content that can be opened as a stream.
                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.type = "*/*"

                val intentArray =
                    if (takePictureIntent != null) arrayOf(takePictureIntent)
                    else arrayOf<Intent>()

                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.chooser_title))
                // Initial intents show up as extra entries beside the content pickers, so the
                // camera sits next to them.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

                fileChooserLauncher.launch(chooserIntent)

                // Returning true tells the WebView that this fragment will deliver the result to
                // filePathCallback.
                return true
            }
        }
    }

    /**
     * A cancelled or failed result answers the pending callback with null and clears it. This
     * re-enables the page's file input.
     */
    internal fun onActivityResult(requestCode: Int, result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data
            if (requestCode == FILE_UPLOAD_REQUEST_CODE) getImageSelected(intent)
        } else {
            uploadMessageCallbackArray?.apply {
                onReceiveValue(null)
                uploadMessageCallbackArray = null
            }
        }
    }

    private fun getImageSelected(intent: Intent?) {

        if (uploadMessageCallbackArray == null) return

        // When the camera saved to EXTRA_OUTPUT, the result intent is usually null, so the stored
        // photo path is used. Otherwise the picked item's dataString is used. With neither, the
        // callback gets null.
        val results =
            if (intent == null && uploadFilePath != null) arrayOf(Uri.parse(uploadFilePath))
            else intent?.dataString?.let { arrayOf(Uri.parse(it)) }

        uploadMessageCallbackArray?.apply {
            onReceiveValue(results)
            uploadMessageCallbackArray = null
        }
    }

    private fun checkForPermissions() {

        // Both branches end in getCookie: here directly, or after the permission result or the
        // dialog choice.
        if (viewModel.hasPermissions(requireContext(), *permissions))
            viewModel.getCookie(COOKIE_NAME)
        else
            requestPermissions()
    }

    @SuppressLint("InlinedApi")
    private fun requestPermissions() {

        activity?.runOnUiThread {

            // The launcher is registered here, on the UI thread, and launched right away.
            reqPermissions = registerForActivityResult(
                ActivityResultContracts.RequestMultiplePermissions()
            ) { permissionsResult ->

                if (permissionsResult.isEmpty() ||
                    permissionsResult[Manifest.permission.CAMERA] == false ||
                    permissionsResult[Manifest.permission.WRITE_EXTERNAL_STORAGE] == false ||
                    permissionsResult[Manifest.permission.ACCESS_COARSE_LOCATION] == false ||
                    permissionsResult[Manifest.permission.ACCESS_FINE_LOCATION] == false
                ) {
                    Log.i(TAG, "Permissions denied.")
                    showDialog()
                } else
                    Log.i(TAG, "Permissions granted.")

                viewModel.getCookie(COOKIE_NAME)
            }

            reqPermissions?.launch(
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                )
            )
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Accept opens the app's settings and
     * finishes the activity. Deny carries on to the cookie fetch.
     */
    internal fun showDialog() {
        AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setMessage(getString(R.string.permissions_title))
            .setPositiveButton(R.string.permission_accept_button) { _, _ ->
                navigateToAppSettings()
                activity?.finish()
            }
            .setNegativeButton(R.string.permission_denied_button) { _, _ ->
                viewModel.getCookie(COOKIE_NAME)
            }
            .show()
    }

    private fun navigateToAppSettings() {

        // The package: URI selects this app's own details screen in system settings.
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.quavarel.erecoletas.android")
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The spinner stays on until a page finishes loading or an observer clears it.
        showLoading()
        setObservers()
        // Observers are attached before the permission check, so the cookie result emitted by
        // getCookie already has a listener.
        checkForPermissions()
    }

    companion object {
        const val COOKIE_NAME = ".AspNetCore.Identity.Application"
        /**
         * This is only a local tag passed from fileChooserLauncher to onActivityResult. It is not
         * sent to any activity.
         */
        const val FILE_UPLOAD_REQUEST_CODE = 101
        const val TAG = "WebView"
        /**
         * This is the extra key under which the photo path is put on the camera intent.
         */
        const val PHOTO_PATH_NAME = "Photopath"
    }
}
