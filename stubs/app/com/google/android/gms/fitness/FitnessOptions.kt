// Stand-in for Google Play services Fitness (play-services-fitness), which is not served here;
// written for this project. Only what the app calls is present.
package com.google.android.gms.fitness

import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension
import com.google.android.gms.common.api.Scope
import com.google.android.gms.fitness.data.DataType

/**
 * The data types and access an app asks for. As a sign-in extension its implied scopes are the
 * Fitness OAuth scopes of those types, which GoogleSignIn.hasPermissions / requestPermissions /
 * getAccountForExtension use.
 */
class FitnessOptions private constructor(private val access: Set<Pair<DataType, Int>>) :
    GoogleSignInOptionsExtension {

    override fun getExtensionType(): Int = GoogleSignInOptionsExtension.FITNESS

    override fun toBundle(): Bundle = Bundle()

    override fun getImpliedScopes(): List<Scope> =
        access.map { (dataType, accessType) ->
            val mode = if (accessType == ACCESS_WRITE) "write" else "read"
            "https://www.googleapis.com/auth/fitness.${dataType.scopeCategory}.$mode"
        }.distinct().map { Scope(it) }

    class Builder internal constructor() {
        private val access = linkedSetOf<Pair<DataType, Int>>()

        @JvmOverloads
        fun addDataType(dataType: DataType, accessType: Int = ACCESS_READ): Builder = apply {
            require(accessType == ACCESS_READ || accessType == ACCESS_WRITE) { "Invalid access type: $accessType" }
            access.add(dataType to accessType)
        }

        fun build(): FitnessOptions = FitnessOptions(access.toSet())
    }

    companion object {
        const val ACCESS_READ = 0
        const val ACCESS_WRITE = 1

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
