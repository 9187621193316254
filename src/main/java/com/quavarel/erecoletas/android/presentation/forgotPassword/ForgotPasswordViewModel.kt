/*
 * Sends a forgot-password request from a user name and date of birth, and publishes its progress
 * and result as LiveData events. The caller invokes forgotPassword, and the observer of
 * forgotPasswordStatus then receives a Loading event followed by the use case's outcome converted
 * with toUIResult.
 */
package com.quavarel.erecoletas.android.presentation.forgotPassword

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavarel.erecoletas.android.presentation.UIResult
import com.quavarel.erecoletas.android.presentation.toUIResult
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordCredentials
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordResult
import com.quavarel.erecoletas.core.domain.usecase.forgotPassword.ForgotPasswordAsyncUseCase
import com.quavarel.erecoletas.core.domain.utils.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ForgotPasswordViewModel(private val forgotPasswordAsyncUseCase: ForgotPasswordAsyncUseCase) : ViewModel() {

    /**
     * The mutable backing holder is written only from the coroutine in forgotPassword; the UI
     * reads it through the read-only forgotPasswordStatus.
     */
    private var _forgotPasswordStatus: MutableLiveData<Event<UIResult<ForgotPasswordResult>>> =
        MutableLiveData()
    val forgotPasswordStatus: LiveData<Event<UIResult<ForgotPasswordResult>>>
        get() = _forgotPasswordStatus


    fun forgotPassword(user: String, dateOfBirth: String) {
        // The request runs on the IO dispatcher, so postValue is used instead of setValue; the
        // work is cancelled when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            _forgotPasswordStatus.postValue(Event(UIResult.Loading()))
            val userCredentials = ForgotPasswordCredentials(user, dateOfBirth)
            val result = forgotPasswordAsyncUseCase.execute(
                ForgotPasswordAsyncUseCase.Params(userCredentials)
            ).toUIResult()
            _forgotPasswordStatus.postValue(Event(result))
        }
    }
}
