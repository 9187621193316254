/*
 * Handles the login screen's background work: authentication, the entry-point call, the KYC
 * lookup, saving and loading remembered credentials, and uploading fitness readings. Each
 * operation launches a coroutine on viewModelScope and posts Loading, followed by the use case
 * result wrapped in Event, to its own LiveData. Two flags stored in preferences, RememberMe and
 * Biometrics, decide whether credentials are actually stored and whether they are read back.
 * fetchGoogleFitData collects many fitness data types, converts their untyped values to numbers,
 * groups them into Body, VitalSigns and Activity, and sends them as one BiometricData.
 */
package com.quavarel.erecoletas.android.presentation.login

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.biometric.BiometricManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.google.android.gms.fitness.FitnessOptions
import com.quavarel.erecoletas.android.ext.toSeconds
import com.quavarel.erecoletas.android.presentation.UIResult
import com.quavarel.erecoletas.android.presentation.toUIResult
import com.quavarel.erecoletas.android.utils.PermissionsManager
import com.quavarel.erecoletas.core.data.datasource.local.SharedPreferencesProvider
import com.quavarel.erecoletas.core.domain.model.Activity
import com.quavarel.erecoletas.core.domain.model.BiometricData
import com.quavarel.erecoletas.core.domain.model.BiometricItemData
import com.quavarel.erecoletas.core.domain.model.BloodPressure
import com.quavarel.erecoletas.core.domain.model.Body
import com.quavarel.erecoletas.core.domain.model.Credentials
import com.quavarel.erecoletas.core.domain.model.FitItem
import com.quavarel.erecoletas.core.domain.model.GoogleFitConfig
import com.quavarel.erecoletas.core.domain.model.LoginData
import com.quavarel.erecoletas.core.domain.model.Session
import com.quavarel.erecoletas.core.domain.model.VitalSigns
import com.quavarel.erecoletas.core.domain.model.kyc.StatusResult
import com.quavarel.erecoletas.core.domain.usecase.auth.GetUserCredentialsUseCase
import com.quavarel.erecoletas.core.domain.usecase.auth.LoginAsyncUseCase
import com.quavarel.erecoletas.core.domain.usecase.auth.SaveUserCredentialsUseCase
import com.quavarel.erecoletas.core.domain.usecase.biometric.SendBiometricDataAsyncUseCase
import com.quavarel.erecoletas.core.domain.usecase.entry.EntryPointAsyncUseCase
import com.quavarel.erecoletas.core.domain.usecase.google_fit.SaveGoogleFitDataUseCase
import com.quavarel.erecoletas.core.domain.usecase.kyc.KycAsyncUseCase
import com.quavarel.erecoletas.core.domain.utils.Event
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.launch
import java.util.Date

/**
 * Preference keys for the two flags. saveCredentials and getCredentials both check them before
 * touching the stored credentials.
 */
const val BIOMETRICS = "Biometrics"
const val REMEMBER_ME = "RememberMe"

class LoginViewModel(
    application: Application, private val loginAsyncUseCase: LoginAsyncUseCase,
    private val entryPointAsyncUseCase: EntryPointAsyncUseCase,
    private val sendBiometricDataAsyncUseCase: SendBiometricDataAsyncUseCase,
    private val saveGoogleFitDataUseCase: SaveGoogleFitDataUseCase,
    private val saveCredentialsUseCase: SaveUserCredentialsUseCase,
    private val getCredentialsUseCase: GetUserCredentialsUseCase,
    private val kycAsyncUseCase: KycAsyncUseCase,
    private val preferences: SharedPreferencesProvider
) :
    ViewModel() {
    /**
     * This is the source of FitItem lists for fetchGoogleFitData, obtained once per ViewModel from
     * the application context.
     */
    private val fit = GoogleFit.getInstance(application)

    private val _authStatus =
        MutableLiveData<Event<UIResult<Session>>>()
    private val _loginStatus =
        MutableLiveData<Event<UIResult<LoginData>>>()
    private val _biometricStatus =
        MutableLiveData<Event<UIResult<Unit>>>()
    private val _saveGoogleFitDataStatus =
        MutableLiveData<Event<UIResult<Unit>>>()

    private val _kycStatus =
        MutableLiveData<Event<UIResult<StatusResult>>>()

    /**
     * map { it } exposes a read-only view of the KYC results. It only forwards values while it has
     * an active observer.
     */
    val kycStatus: LiveData<Event<UIResult<StatusResult>>> = _kycStatus.map {it}

    private val _userCredentials =
        MutableLiveData<Event<UIResult<Credentials>>>()

    val userCredentials: MutableLiveData<Event<UIResult<Credentials>>> = _userCredentials

    val authStatus: LiveData<Event<UIResult<Session>>>
        get() = _authStatus

    val loginStatus: LiveData<Event<UIResult<LoginData>>>
        get() = _loginStatus

    val biometricStatus: LiveData<Event<UIResult<Unit>>>
        get() = _biometricStatus

    val saveGoogleFitDataStatus: LiveData<Event<UIResult<Unit>>>
        get() = _saveGoogleFitDataStatus

    /**
     * Posts Loading and then the session result to authStatus. Because both are posted from a
     * background thread, an observer may see only the last value if the main thread has not run in
     * between.
     */
    fun getAuthData(userName: String, userPassword: String) {
        viewModelScope.launch(IO) {
            _authStatus.postValue(Event(UIResult.Loading()))
            _authStatus.postValue(
                Event(loginAsyncUseCase.execute(LoginAsyncUseCase.Params(userName, userPassword)).toUIResult())
            )
        }
    }


    /**
     * This is set to true only by biometricAuthenticationAvailable. It starts as false.
     */
    var biometricsExists: Boolean = false;


    fun login(
        id: Int, jwtToken: String
    ) {
        viewModelScope.launch(IO) {
            _authStatus.postValue(Event(UIResult.Loading()))
            _loginStatus.postValue(
                Event(entryPointAsyncUseCase.execute(EntryPointAsyncUseCase.Params(id, jwtToken)).toUIResult())
            )
        }
    }

    /**
     * Only BIOMETRIC_SUCCESS changes the field. Any other result, such as no enrolled biometrics
     * or no hardware, leaves it as it was.
     */
    fun biometricAuthenticationAvailable(
        applicationContext: Context
    ) {
        val biometricManager = BiometricManager.from(applicationContext)
        when (biometricManager.canAuthenticate()) {
            BiometricManager.BIOMETRIC_SUCCESS ->
                biometricsExists = true;
        }
    }

    companion object {
        const val TAG = "LoginViewModel"
    }

    /**
     * Every query runs sequentially on the IO dispatcher, and all the items are gathered into one
     * list before they are grouped by type. The upload status is posted only after every query has
     * returned.
     */
    fun fetchGoogleFitData(fitnessOptions: FitnessOptions,
                           context : Context) {
        Log.i(TAG, "Google Fit data requested.")

        viewModelScope.launch(IO) {
            val data = ArrayList<FitItem>()

            // takeIf and ?: make both a null result and an empty list add nothing, so a missing
            // data type never aborts the upload.
            data.addAll(
                fit.getContinuousData(fitnessOptions, GoogleFit.MOVE_MINUTES)
                    ?.takeIf { it.isNotEmpty() }
                    ?: run { emptyList<FitItem>() }
            )
            data.addAll(
                fit.getContinuousData(fitnessOptions, GoogleFit.STEPS)
                    ?.takeIf { it.isNotEmpty() }
                    ?: run { emptyList<FitItem>() }
            )

            // Calories, cadence and distance are queried only when activity recognition is
            // granted. Without it, those lists in Activity are sent empty.
            if (PermissionsManager().hasActivityRecognitionPermission(context)) {
                data.addAll(
                    fit.getContinuousData(
                        fitnessOptions,
                        GoogleFit.CALORIES_EXPENDED
                    )?.takeIf { it.isNotEmpty() }
                        ?: run { emptyList<FitItem>() }
                )
                data.addAll(
                    fit.getDiscreteData(
                        fitnessOptions,
                        GoogleFit.STEP_COUNT_CADENCE
                    )?.takeIf { it.isNotEmpty() }
                        ?: run { emptyList<FitItem>() }
                )
                data.addAll(
                    fit.getContinuousData(fitnessOptions, GoogleFit.DISTANCE_DELTA)
                        ?.takeIf { it.isNotEmpty() }
                        ?: run { emptyList<FitItem>() }
                )
            }

            data.addAll(
                fit.getDiscreteData(
                    fitnessOptions,
                    GoogleFit.BASAL_METABOLIC_RATE
                )?.takeIf { it.isNotEmpty() }
                    ?: run { emptyList<FitItem>() })

            data.addAll(
                fit.getDiscreteData(
                    fitnessOptions,
                    GoogleFit.HEIGHT
                )?.takeIf { it.isNotEmpty() }
                    ?: run { emptyList<FitItem>() }
            )

            data.addAll(
                fit.getDiscreteData(
                    fitnessOptions,
                    GoogleFit.WEIGHT
                )?.takeIf { it.isNotEmpty() }
                    ?: run { emptyList<FitItem>() }
            )
            data.addAll(
                fit.getDiscreteData(
                    fitnessOptions,
                    GoogleFit.HEART_RATE
                )?.takeIf { it.isNotEmpty() }
                    ?: run { emptyList<FitItem>() }
            )
            data.addAll(
                fit.getDiscreteData(
                    fitnessOptions,
                    GoogleFit.BODY_FAT_PERCENTAGE
                )?.takeIf { it.isNotEmpty() }
                    ?: run { emptyList<FitItem>() }
            )
            data.addAll(
                fit.getDiscreteData(
                    fitnessOptions,
                    GoogleFit.BODY_TEMPERATURE
                )?.takeIf { it.isNotEmpty() }
                    ?: run { emptyList<FitItem>() }
            )

            data.addAll(
                fit.getDiscreteData(
                    fitnessOptions,
                    GoogleFit.BLOOD_PRESSURE_SYSTOLIC
                )?.takeIf { it.isNotEmpty() }
                    ?: run { emptyList<FitItem>() }
            )

            data.addAll(
                fit.getDiscreteData(
                    fitnessOptions,
                    GoogleFit.BLOOD_PRESSURE_DIASTOLIC
                )?.takeIf { it.isNotEmpty() }
                    ?: run { emptyList<FitItem>() }
            )

            data.addAll(
                fit.getDiscreteData(
                    fitnessOptions,
                    GoogleFit.BLOOD_OXYGEN
                )?.takeIf { it.isNotEmpty() }
                    ?: run { emptyList<FitItem>() }
            )

            data.addAll(
                fit.getDiscreteData(
                    fitnessOptions,
                    GoogleFit.BLOOD_GLUCOSE
                )?.takeIf { it.isNotEmpty() }
                    ?: run { emptyList<FitItem>() }
            )


            // The minute count is scaled to milliseconds, so 3 minutes becomes 3 * 60 * 1000 =
            // 180000.
            val move_minutes = data.filter { it.type == GoogleFit.MOVE_MINUTES }.map { x ->
                BiometricItemData(getLongValue(x.value) * 60 * 1000, getLongValue(x.date))
            }
            // vo2_max is always sent as value 0 and date 0, and so is metabolic_rate below.
            val vo2_max =
                BiometricItemData(
                    0,
                    0
                )
            val steps = data.filter { it.type == GoogleFit.STEPS }.map { x ->
                BiometricItemData(getIntValue(x.value), getLongValue(x.date))
            }
            // Only the first basal metabolic rate item is used. If there is none, the null-safe
            // helpers turn the value and date into 0.
            val endpointers_rate =
                data.firstOrNull { it.type == GoogleFit.BASAL_METABOLIC_RATE }
            val endpointers_rate_data =
                BiometricItemData(
                    getIntValue(endpointers_rate?.value),
                    getLongValue(endpointers_rate?.date)
                )
            // The integer value is divided by 1000.0, so a reading of 2500 becomes 2.5. Any
            // fraction is dropped before the division, because getIntValue truncates.
            val active_calories = data.filter { it.type == GoogleFit.CALORIES_EXPENDED }.map { x ->
                BiometricItemData(getIntValue(x.value) / 1000.0, getLongValue(x.date))
            }
            val distance = data.filter { it.type == GoogleFit.DISTANCE_DELTA }.map { x ->
                BiometricItemData(getIntValue(x.value), getLongValue(x.date))
            }
            val body_fat = data.filter { it.type == GoogleFit.BODY_FAT_PERCENTAGE }.map { x ->
                BiometricItemData(getIntValue(x.value), getLongValue(x.date))
            }
            // Weight, height and body temperature keep their fractions through getDoubleValue. The
            // other types go through getIntValue, so for example 72.6 bpm becomes 72.
            val weight = data.filter { it.type == GoogleFit.WEIGHT }.map { x ->
                BiometricItemData(getDoubleValue(x.value), getLongValue(x.date))
            }
            val height = data.filter { it.type == GoogleFit.HEIGHT }.map { x ->
                BiometricItemData(getDoubleValue(x.value), getLongValue(x.date))
            }
            val metabolic_rate =
                BiometricItemData(
                    0,
                    0
                )
            val sp2 = data.filter { it.type == GoogleFit.BLOOD_OXYGEN }.map { x ->
                BiometricItemData(getIntValue(x.value), getLongValue(x.date))
            }
            val heart_rate = data.filter { it.type == GoogleFit.HEART_RATE }.map { x ->
                BiometricItemData(getIntValue(x.value), getLongValue(x.date))
            }
            val diastolic = data.filter { it.type == GoogleFit.BLOOD_PRESSURE_DIASTOLIC }.map { x ->
                BiometricItemData(getIntValue(x.value), getLongValue(x.date))
            }
            val systolic = data.filter { it.type == GoogleFit.BLOOD_PRESSURE_SYSTOLIC }.map { x ->
                BiometricItemData(getIntValue(x.value), getLongValue(x.date))
            }
            // Systolic and diastolic readings are kept as two separate lists. No pairing by date
            // is done.
            val pressure = BloodPressure(systolic, diastolic)

            // mmol/L to mg/dL
            val blood_glucose = data.filter { it.type == GoogleFit.BLOOD_GLUCOSE }.map { x ->
                BiometricItemData(getIntValue(x.value) * 18, getLongValue(x.date))
            }
            val body_temperature = data.filter { it.type == GoogleFit.BODY_TEMPERATURE }.map { x ->
                BiometricItemData(getDoubleValue(x.value), getLongValue(x.date))
            }

            val activity = Activity(
                move_minutes,
                vo2_max,
                steps,
                endpointers_rate_data,
                active_calories,
                distance
            )
            val body = Body(
                body_fat,
                weight,
                height,
                metabolic_rate
            )
            val vitalSigns =
                VitalSigns(
                    sp2,
                    heart_rate,
                    pressure,
                    blood_glucose,
                    body_temperature
                )

            val biometricData = BiometricData(
                body,
                vitalSigns,
                activity
            )

            // Each raw item is logged before it is sent, including its type, value and date.
            for (fitItem in data) {
                Log.d(
                    GoogleFit.TAG,
                    "Google Fit Result: " + fitItem.type + ": " + fitItem.value + " ; " + fitItem.date + " ; "
                )
            }
            // The Loading event is posted after the data has been collected, so the status shows
            // nothing during the fitness queries.
            _biometricStatus.postValue(Event(UIResult.Loading()))
            _biometricStatus.postValue(
                Event(sendBiometricDataAsyncUseCase.execute(biometricData).toUIResult())
            )
        }
    }

    /**
     * startDate is the current time converted by toSeconds, captured on the calling thread before
     * the coroutine starts.
     */
    fun saveGoogleFitData() {
        val now: Long = Date().time
        val startDate: Long =
            now.toSeconds()

        viewModelScope.launch(IO) {
            _saveGoogleFitDataStatus.postValue(Event(UIResult.Loading()))
            _saveGoogleFitDataStatus.postValue(
                Event(saveGoogleFitDataUseCase.execute(
                    SaveGoogleFitDataUseCase.Params(
                        GoogleFitConfig(
                            startDate
                        )
                    )
                ).toUIResult())
            )
        }
    }

    /**
     * The KYC status for userId is posted to kycStatus, and the UI can pass it on to
     * goToRegistration.
     */
    fun getKycInfo(userId: String){
        viewModelScope.launch(IO) {
            _kycStatus.postValue(Event(UIResult.Loading()))
            _kycStatus.postValue(
                Event(kycAsyncUseCase.execute(userId).toUIResult())
            )
        }
    }

    /**
     * When neither RememberMe nor Biometrics is enabled, blank Credentials are stored in place of
     * the given ones, replacing whatever was kept before. The save result is not published.
     */
    fun saveCredentials(credentials : Credentials){
        val credentialsToSave = if (!getRememberMe() && !getBiometrics()) Credentials("", "") else credentials
        viewModelScope.launch {
            saveCredentialsUseCase.execute(SaveUserCredentialsUseCase.Params(credentialsToSave))
        }
    }

    /**
     * If both flags are off, nothing is posted and userCredentials keeps its previous value.
     */
    fun getCredentials(){
            if(getRememberMe() || getBiometrics())
        {
            viewModelScope.launch {
                val user = getCredentialsUseCase.execute(Unit)
                _userCredentials.postValue(Event(user.toUIResult()))
            }
        }
    }

    /**
     * The flags are persisted at once through preferences, and later calls to saveCredentials and
     * getCredentials read them back.
     */
    fun saveRememberMe(rememberMe : Boolean) { preferences.saveBoolean(REMEMBER_ME, rememberMe) }
    fun saveBiometrics(biometrics : Boolean) { preferences.saveBoolean(BIOMETRICS, biometrics) }

    fun getRememberMe() = preferences.getBoolean(REMEMBER_ME)
    fun getBiometrics() = preferences.getBoolean(BIOMETRICS)

    /**
     * null and non-Number values become 0. Numbers are truncated, so 12.9 becomes 12. getIntValue
     * and getDoubleValue follow the same rule for their types.
     */
    private fun getLongValue(value: Any?): Long {
        if (value == null) return 0

        return (value as? Number)?.toLong() ?: 0
    }

    private fun getIntValue(value: Any?): Int {
        if (value == null) return 0

        return (value as? Number)?.toInt() ?: 0
    }

    private fun getDoubleValue(value: Any?): Double {
        if (value == null) return 0.0

        return (value as? Number)?.toDouble() ?: 0.0
    }
}
