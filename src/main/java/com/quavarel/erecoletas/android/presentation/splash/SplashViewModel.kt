/*
 * Holds the splash timer: launchTransitionToMain waits a fixed delay off the main thread and then
 * publishes Success through read-only LiveData for the activity to observe.
 */
package com.quavarel.erecoletas.android.presentation.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavarel.erecoletas.android.presentation.UIResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashViewModel: ViewModel() {

    private var _launchTransitionStatus = MutableLiveData<UIResult<Unit>>()
    val launchTransitionStatus: LiveData<UIResult<Unit>> get() = _launchTransitionStatus

    companion object {
        const val DELAY_VALUE: Long = 3000
    }

    fun launchTransitionToMain() {
        // viewModelScope cancels this coroutine if the view model is cleared before the 3000 ms
        // (three second) delay ends, so no value is posted then.
        viewModelScope.launch(Dispatchers.IO) {
            delay(DELAY_VALUE)
            // postValue is needed because this runs on an IO thread, where setValue is not
            // allowed.
            _launchTransitionStatus.postValue(UIResult.Success())
        }
    }
}
