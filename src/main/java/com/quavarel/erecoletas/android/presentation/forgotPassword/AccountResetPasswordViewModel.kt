/*
 * Holds the state of the reset-password screen and publishes results as one-shot Event values. A
 * valid next click calls accountResetPassword, which posts Loading and then the use case's result
 * to accountResetPasswordStatus. An invalid click sends the joined error text through the
 * showError channel. Password strength is tracked separately: each value of password is mapped
 * through passwordValidator into passwordState while the view collects it.
 */
package com.quavarel.erecoletas.android.presentation.forgotPassword

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavarel.erecoletas.android.presentation.UIResult
import com.quavarel.erecoletas.android.presentation.toUIResult
import com.quavarel.erecoletas.android.presentation.password.PasswordValidator
import com.quavarel.erecoletas.android.presentation.registration.AccessDataViewModel
import com.quavarel.erecoletas.android.presentation.registration.ValidationResult
import com.quavarel.erecoletas.android.utils.PasswordState
import com.quavarel.erecoletas.core.domain.model.AccountResetPasswordCredentials
import com.quavarel.erecoletas.core.domain.model.ForgotPasswordResult
import com.quavarel.erecoletas.core.domain.usecase.forgotPassword.AccountResetPasswordAsyncUseCase
import com.quavarel.erecoletas.core.domain.utils.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AccountResetPasswordViewModel(
    private val forgotPasswordData: ForgotPasswordData,
    private val accountResetPasswordAsyncUseCase: AccountResetPasswordAsyncUseCase,
    private val passwordValidator: PasswordValidator
) : ViewModel(), AccessDataViewModel {

    private var _accountResetPasswordStatus =
        MutableLiveData<Event<UIResult<ForgotPasswordResult?>>>()

    val accountResetPasswordStatus: LiveData<Event<UIResult<ForgotPasswordResult?>>>
        get() {
            return _accountResetPasswordStatus
        }

    /**
     * password is a StateFlow so that passwordState reacts to each edit. password2 is a plain
     * string that is read only at validation time.
     */
    override var password = MutableStateFlow("")
    override var password2: String = ""
    /**
     * smsCode must be set before onAccessDataNextClicked, because it is passed unchanged into the
     * reset request.
     */
    var smsCode: String = ""

    override fun onAccessDataNextClicked() {
        // This PasswordValidator, from the registration package, is built with the confirmation
        // text and checks password against it. It is a different class from the injected
        // passwordValidator, which is used for strength.
        val passwordResult =
            com.quavarel.erecoletas.android.presentation.registration.PasswordValidator(password2).validate(password.value)
        // Perform more validations here if you have more fields

        val fieldNames = mapOf(
            "Contraseña" to passwordResult
        )
        // Each Error result becomes one line naming its field. For example, an error with message
        // m for "Contraseña" gives Verifica campo "Contraseña", m. Non-error results are dropped.
        val errors: List<String> = fieldNames
            .mapNotNull { (fieldName, result) -> if (result is ValidationResult.Error) result.toText(fieldName) else null }

        if (errors.isEmpty()) {
            accountResetPassword(smsCode, password.value, password2)
        } else {
            val msg = errors.joinToString("\n")
            // send suspends until a collector of showError takes the message, so it must run
            // inside a coroutine.
            viewModelScope.launch {
                _showError.send(msg)
            }
        }
    }

    fun accountResetPassword(smsCode: String, firstPassword: String, secondPassword: String) {
        viewModelScope.launch(Dispatchers.IO) {

            // postValue is used because this runs on an IO thread. Loading is posted before the
            // call so the view can show progress while it waits.
            _accountResetPasswordStatus.postValue(Event(UIResult.Loading()))
            val result = accountResetPasswordAsyncUseCase.execute(
                AccountResetPasswordAsyncUseCase.Params(
                    AccountResetPasswordCredentials(
                        smsCode,
                        forgotPasswordData.dateOfBirth,
                        firstPassword,
                        secondPassword,
                        forgotPasswordData.phone
                    )
                )
            ).toUIResult()
            // Posted from the same coroutine once the use case returns, so it always follows the
            // Loading event.
            _accountResetPasswordStatus.postValue(Event(result))
        }
    }

    private val _passwordState = MutableLiveData<Event<PasswordState>>()

    @ExperimentalCoroutinesApi
    override val passwordState: StateFlow<PasswordState> =
        password.mapLatest {
                passwordValidator.validatePassword(it)
            }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(),
                initialValue = PasswordState()
            )

    private val _showError = Channel<String>()
    val showError: Flow<String> = _showError.receiveAsFlow()

    fun onPasswordChanged(password: String) {
        val result = passwordValidator.validatePassword(password)
        _passwordState.postValue(Event(result))
    }

    init {
        // This must stay below the _passwordState declaration, because property initializers and
        // init blocks run in source order.
        onPasswordChanged("")
    }
}

/**
 * Builds the per-field error line that onAccessDataNextClicked joins with newlines.
 */
internal fun ValidationResult.Error.toText(fieldName: String) =
    "Verifica campo \"$fieldName\", ${message}"
