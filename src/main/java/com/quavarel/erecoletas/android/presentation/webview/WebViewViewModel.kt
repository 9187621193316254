/*
 * Serves a WebView screen. It supplies the start URL and checks each URL the page reaches, turning
 * logout and video-conference URLs into LiveData results. It also fetches a named cookie through
 * the use case. All results are posted from IO coroutines in viewModelScope, so observers receive
 * them on the main thread and the work stops when the ViewModel is cleared. Permission checks and
 * image-file creation are helpers for the hosting screen.
 */
package com.quavarel.erecoletas.android.presentation.webview

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavarel.erecoletas.android.presentation.UIResult
import com.quavarel.erecoletas.android.presentation.toUIResult
import com.quavarel.erecoletas.core.domain.usecase.entry.GetCookieUseCase
import com.quavarel.erecoletas.core.domain.utils.Event
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WebViewViewModel(
    private val webViewData: WebViewData,
    private val getCookieUseCase: GetCookieUseCase,
    private val context: Context
) : ViewModel() {

  private val _cookieStatus = MutableLiveData<Event<UIResult<String>>>()
  val cookieStatus: LiveData<Event<UIResult<String>>>
      get() = _cookieStatus

  private val _logoutStatus = MutableLiveData<UIResult<Unit>>()
  val logoutStatus: LiveData<UIResult<Unit>>
      get() = _logoutStatus

  private val _videoConferenceStatus = MutableLiveData<UIResult<String>>()
  val videoConferenceStatus: LiveData<UIResult<String>>
      get() = _videoConferenceStatus

  /**
   * The use case runs on an IO thread, so postValue is required rather than setValue, and its
   * result is converted with toUIResult before being wrapped.
   */
  fun getCookie(cookieName: String) {
    viewModelScope.launch(Dispatchers.IO) {
      val cookieStatus = getCookieUseCase.execute(GetCookieUseCase.Params(cookieName = cookieName))
      _cookieStatus.postValue(Event(cookieStatus.toUIResult()))
    }
  }

  private fun logout() {
    viewModelScope.launch(Dispatchers.IO) {
      _logoutStatus.postValue(UIResult.Success<Unit>())
    }
  }

  private fun initVideoConference(url: String) {
    viewModelScope.launch(Dispatchers.IO) {
      _videoConferenceStatus.postValue(UIResult.Success(data = url))
    }
  }

  fun getURL(): String {
    return webViewData.url
  }

  /**
   * Returns true only if every listed permission is granted; called with no permissions, all
   * yields true.
   */
  fun hasPermissions(context: Context, vararg permissions: String): Boolean =
      permissions.all {
        ActivityCompat.checkSelfPermission(
            context, it) == PackageManager.PERMISSION_GRANTED
      }

  /**
   * True only when the rationale should be shown for each permission; an empty list also gives
   * true.
   */
  fun hasNotTheUserSelectedNeverAskHimAgain(activity: Activity, vararg permissions: String):
      Boolean =
      permissions.all {
        ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
      }

  @Throws(IOException::class)
  fun createImageFile(): File {
    // Create an image file name
    val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
    val imageFileName = "img_" + timeStamp + "_"
    val storageDir: File? = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    // createTempFile adds random characters between prefix and suffix, so two calls in the same
    // second still get distinct names; a null storageDir falls back to the system temp directory.
    return File.createTempFile(
        imageFileName, /* prefix */
        ".jpg", /* suffix */
        storageDir /* directory */)
  }

  /**
   * Null URLs are ignored. Matching is by substring in the order written, and the first match
   * wins: a URL that contains LOGOUT_URL followed by extra query text still logs out. A URL that
   * matches none of them posts nothing.
   */
  fun controlWebView(url: String?) {
    url?.let { newURL ->
      when {
        newURL.contains(LOGOUT_URL) -> {
          logout()
        }
        newURL.contains(EXPIRED_COOKIE_URL) -> {
          logout()
        }
        newURL.contains(VIDEO_CONFERENCE_URL) -> {
          initVideoConference(url)
        }
      }
    }
  }

  fun isVideoConferenceURL(url: String?): Boolean {
    return url?.contains(VIDEO_CONFERENCE_URL) ?: false
  }

  companion object {
    const val LOGOUT_URL = "https://portal.example/Account/Logout"
    const val EXPIRED_COOKIE_URL =
        "https://portal.example/Account/Login?ReturnUrl=/Perfil/PerfilSelector"
    const val VIDEO_CONFERENCE_URL = "https://meeting.example/"
  }
}
