/*
 * Reports whether the Google account has granted Google Fit read access, either for the full set
 * of health data types or for each type on its own, and starts the consent request. Every check
 * first resolves the account through signInAccount, which GoogleSignIn derives from the combined
 * options. It then compares that account against a FitnessOptions set from FitnessOptionsDatabase.
 * Nothing is cached, so each call reflects the grants in effect at that moment. The outcome of
 * requestPermissions is delivered to the given fragment under the given request code.
 */
package com.quavarel.erecoletas.android.googleFit

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

class GoogleHealthAccount(private val context: Context) {

    private val dataBase = FitnessOptionsDatabase()

    /**
     * Re-resolved on every access from the combined options, so each permission check works with a
     * freshly obtained account.
     */
    private val signInAccount : GoogleSignInAccount
            get() = GoogleSignIn.getAccountForExtension(context, dataBase.all)

    /**
     * True only when all fourteen types are granted, unlike hasGrantedAnyPermission, which needs
     * just one.
     */
    fun hasGrantedPermissionToAccessAllHealthData() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.all)

    /**
     * Stops at the first granted type; for example, if weight is granted, only body fat and weight
     * are checked before returning true.
     */
    fun hasGrantedAnyPermission() : Boolean {
        return hasGrantedPermissionForBodyFatPercentage() || hasGrantedPermissionForWeight() || hasGrantedPermissionForHeight()
                || hasGrantedPermissionForStepsCountDelta() || hasGrantedPermissionForCaloriesExpended()
                || hasGrantedPermissionForHeartRateBeatsPerMinute() || hasGrantedPermissionForBodyTemperature()
                || hasGrantedPermissionForBloodPressure() || hasGrantedPermissionForOxygenSaturation()
                || hasGrantedPermissionForBloodGlucose() || hasGrantedPermissionForStepCountCadence()
                || hasGrantedPermissionForMoveMinutes() || hasGrantedPermissionForDistanceDelta()
                || hasGrantedPermissionForBasalMetabolicRate()
    }

    fun hasGrantedPermissionForBodyFatPercentage() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.bodyFatPercentage)

    fun hasGrantedPermissionForHeight() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.height)

    fun hasGrantedPermissionForWeight() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.weight)

    fun hasGrantedPermissionForStepsCountDelta() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.stepCountDelta)

    fun hasGrantedPermissionForCaloriesExpended() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.caloriesExpended)

    fun hasGrantedPermissionForHeartRateBeatsPerMinute() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.heartRateBeatsPerMinute)

    fun hasGrantedPermissionForBodyTemperature() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.bodyTemperature)

    fun hasGrantedPermissionForBloodPressure() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.bloodPressure)

    fun hasGrantedPermissionForOxygenSaturation() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.oxygenSaturation)

    fun hasGrantedPermissionForBloodGlucose() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.bloodGlucose)

    fun hasGrantedPermissionForStepCountCadence() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.stepCountCadence)

    fun hasGrantedPermissionForMoveMinutes() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.typeMoveMinutes)

    fun hasGrantedPermissionForDistanceDelta() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.distanceDelta)

    fun hasGrantedPermissionForBasalMetabolicRate() : Boolean =
            GoogleSignIn.hasPermissions(signInAccount, dataBase.basalMetabolicRate)

    /**
     * Asks for the combined set even when some types are already granted, so one consent covers
     * all of them.
     */
    fun requestPermissions(fragment: Fragment, requestCode: Int) {
        GoogleSignIn.requestPermissions(
            fragment, // the fragment that will receive results
            requestCode, // your request code
            signInAccount,
            dataBase.all// the extension requesting access
        )
    }
}
