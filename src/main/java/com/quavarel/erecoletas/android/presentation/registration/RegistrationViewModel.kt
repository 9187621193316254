/*
 * Backs all three registration steps with one shared set of fields, seeded from the KYC
 * StatusResult. Each step's next handler checks its own fields and either sends the joined error
 * text on showError or sends Unit on navigate. The access step instead calls registerUser, which
 * creates the patient and then passes the returned NHC to newLopd; only newLopd's success sends
 * navigate. Each event goes through a Channel exposed with receiveAsFlow, so each value reaches
 * one collector.
 */
package com.quavarel.erecoletas.android.presentation.registration

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quavarel.erecoletas.android.presentation.UIResult
import com.quavarel.erecoletas.android.presentation.toUIResult
import com.quavarel.erecoletas.android.utils.PasswordState
import com.quavarel.erecoletas.core.domain.model.NewPatientData
import com.quavarel.erecoletas.core.domain.model.kyc.Sex
import com.quavarel.erecoletas.core.domain.model.kyc.StatusResult
import com.quavarel.erecoletas.core.domain.usecase.auth.NewLopdAsyncUseCase
import com.quavarel.erecoletas.core.domain.usecase.auth.NewPatientAsyncUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Formats a failed check as one line that names the field. For example, field "Nombre" with
 * message "Info vacía" gives Verifica campo "Nombre", Info vacía.
 */
private fun ValidationResult.Error.toText(field: String) =
    "Verifica campo \"$field\", ${message}"

class RegistrationViewModel(
    kycUserData: StatusResult,
    private val newPatientUseCase: NewPatientAsyncUseCase,
    private val lopdAsyncUseCase: NewLopdAsyncUseCase,
    private val passwordValidator: com.quavarel.erecoletas.android.presentation.password.PasswordValidator
): ViewModel(),
    PersonalDataViewModel,
    ContactDataViewModel,
    AccessDataViewModel {

    //personal data
    override var name: String = kycUserData.name ?: ""
    /**
     * Like name, these fields start from the KYC data with null turned into "", so an absent value
     * reaches the validators as empty.
     */
    override var surname: String = kycUserData.surname ?: ""
    override var dni: String = kycUserData.dni ?: ""
    override var birthDate: String = kycUserData.birthDate ?: ""
    override var docType: String = kycUserData.docType
    /**
     * sex and address stay nullable; registerUser sends sex as its toString text and a null
     * address as "".
     */
    var sex: Sex? = kycUserData.sex
    override var municipality: String = kycUserData.municipality ?: ""
    override var country: String = kycUserData.country ?: ""

    //contact data
    override var email: String = ""
    override var province: String = ""
    override var phone: String = ""
    override var postalCode: String = ""
    var address: String? = kycUserData.address

    //access data
    override var password = MutableStateFlow("")
    /**
     * password2 is handed to the local PasswordValidator as the value that password is checked
     * against.
     */
    override var password2 = ""

    /**
     * mapLatest drops a running validation when a newer password arrives. WhileSubscribed runs the
     * mapping only while something collects, and collectors first see a default PasswordState().
     */
    override val passwordState = password
        .mapLatest { password ->
            passwordValidator.validatePassword(password)
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            initialValue = PasswordState()
        )

    /**
     * These channels are unbuffered, so each send suspends until a collector takes the value. The
     * sends run in launched coroutines so the click handlers return at once.
     */
    private val _showError = Channel<String>()
    override val showError = _showError.receiveAsFlow()

    private val _navigate = Channel<Unit>()
    override val navigate = _navigate.receiveAsFlow()

    private val _showLoading = Channel<Boolean>()
    override val showLoading = _showLoading.receiveAsFlow()

    private val _showApiError = Channel<Throwable>()
    override val showApiError = _showApiError.receiveAsFlow()

    /**
     * Only the personal fields are checked here. The map keeps insertion order, so errors are
     * listed in that order, Documento first.
     */
    override fun onPersonalDataNextClicked() {
        val result = mutableListOf<String>()
        val personalDataResults = mapOf(
            "Documento" to TextValidator().validate(dni),
            "Nombre" to TextValidator().validate(name),
            "Apellidos" to TextValidator().validate(surname),
            "Fecha de nacimiento" to DateValidator().validate(birthDate),
        )
        // A Valid result makes the elvis return from this lambda and skip the field; an Error adds
        // its line of text.
        personalDataResults.forEach { (key, validationResult) ->
            result.add((validationResult as? ValidationResult.Error)?.toText(key) ?: return@forEach)
        }

        // Two failing fields give two lines joined by a newline in a single showError event; with
        // no failures, navigate fires.
        val hasError = result.any()
        if (hasError) {
            val fullError = result.joinToString("\n")
            viewModelScope.launch { _showError.send(fullError) }
        } else {
            viewModelScope.launch { _navigate.send(Unit) }
        }
    }

    override fun isUnder16() = DateValidator().isUnder16(birthDate)

    /**
     * Follows the same scheme as the personal step over the six contact fields; the postal code is
     * checked for its default length of five.
     */
    override fun onContactDataNextClicked() {
        val result = mutableListOf<String>()
        val contactDataResults = mapOf(
            "Población" to TextValidator().validate(municipality),
            "País" to TextValidator().validate(country),
            "Email" to EmailValidator().validate(email),
            "Provincia" to TextValidator().validate(province),
            "Teléfono" to TextValidator().validate(phone),
            "Código Postal" to PostalCodeValidator().validate(postalCode),
        )
        contactDataResults.forEach { (key, validationResult) ->
            result.add((validationResult as? ValidationResult.Error)?.toText(key) ?: return@forEach)
        }

        val hasError = result.any()
        if (hasError) {
            val fullError = result.joinToString("\n")
            viewModelScope.launch { _showError.send(fullError) }
        } else {
            viewModelScope.launch { _navigate.send(Unit) }
        }
    }

    /**
     * Registration starts only if the password check passes; a failure sends its text on showError
     * and nothing else is called.
     */
    override fun onAccessDataNextClicked() {
        val result = mutableListOf<String>()

        val passwordResults = mapOf(
            "Contraseña" to PasswordValidator(password2).validate(password.value)
        )

        passwordResults.forEach { (key, validationResult) ->
            result.add((validationResult as? ValidationResult.Error)?.toText(key) ?: return@forEach)
        }

        val hasError = result.any()

        if (hasError){
            val fullError = result.joinToString("\n")
            viewModelScope.launch { _showError.send(fullError) }
        } else {
            registerUser()
        }
    }

    /**
     * Each inner launch runs on viewModelScope's own dispatcher, not this IO one, so this body
     * never waits for a collector to take an event.
     */
    private fun registerUser(){
        viewModelScope.launch (Dispatchers.IO){
            viewModelScope.launch {
                _showLoading.send(true)
            }

            // Fields are sent as they are stored; surname2 is always "".
            val res = newPatientUseCase.execute(
                NewPatientAsyncUseCase.Params(
                    newPatientData = NewPatientData(
                        name = name,
                        surname = surname,
                        surname2 = "",
                        dni = dni,
                        docType = docType,
                        email = email,
                        phone = phone,
                        address = address ?: "",
                        postalCode = postalCode,
                        country = country,
                        municipality = municipality,
                        province = province,
                        sex = sex.toString(),
                        birthDate = birthDate,
                        password = password.value
                    )
                )
            ).toUIResult()

            // On success, the NHC from the stored data starts the consent step. If the NHC is
            // null, nothing follows except turning loading off below.
            when(res){
                is UIResult.Success -> res.getStoredData()?.NHC?.let { newLopd(it) }
                is UIResult.Error -> {
                    viewModelScope.launch {
                        res.error?.let { _showApiError.send(it) }
                    }
                }
                is UIResult.Loading -> viewModelScope.launch {
                    _showLoading.send(true)
                }
            }

            // This is sent after every branch, including the hand-off to newLopd, which raises
            // loading again on its own.
            viewModelScope.launch {
                _showLoading.send(false)
            }
        }
    }

    /**
     * Records consent for the given patient number; only its success sends navigate, which ends
     * the registration flow.
     */
    private fun newLopd(nhc: String){
        viewModelScope.launch (Dispatchers.IO){
            viewModelScope.launch {
                _showLoading.send(true)
            }

            val res = lopdAsyncUseCase.execute(nhc).toUIResult()

            when(res){
                is UIResult.Success -> viewModelScope.launch {
                    _navigate.send(Unit)
                }
                is UIResult.Error -> {
                    viewModelScope.launch {
                        res.error?.let { _showApiError.send(it) }
                    }
                }
                is UIResult.Loading -> viewModelScope.launch {
                    _showLoading.send(true)
                }
            }

            viewModelScope.launch {
                _showLoading.send(false)
            }
        }
    }
}
