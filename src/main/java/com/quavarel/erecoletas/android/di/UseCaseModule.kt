/*
 * Registers the domain use cases and a password validator with Koin so callers can have them
 * injected. Every entry is a factory, so each request builds a fresh instance and nothing is
 * shared between callers. Each use case's single constructor argument comes from get(). No
 * definition for it appears here, so it must be defined in another module loaded into the same
 * Koin application, or resolving that use case fails at request time.
 */
package com.quavarel.erecoletas.android.di

import com.quavarel.erecoletas.android.presentation.password.PasswordValidator
import com.quavarel.erecoletas.android.presentation.password.PasswordValidatorImpl
import com.quavarel.erecoletas.core.domain.usecase.auth.GetUserCredentialsUseCase
import com.quavarel.erecoletas.core.domain.usecase.auth.LoginAsyncUseCase
import com.quavarel.erecoletas.core.domain.usecase.auth.NewLopdAsyncUseCase
import com.quavarel.erecoletas.core.domain.usecase.auth.NewPatientAsyncUseCase
import com.quavarel.erecoletas.core.domain.usecase.auth.SaveUserCredentialsUseCase
import com.quavarel.erecoletas.core.domain.usecase.biometric.SendBiometricDataAsyncUseCase
import com.quavarel.erecoletas.core.domain.usecase.entry.EntryPointAsyncUseCase
import com.quavarel.erecoletas.core.domain.usecase.entry.GetCookieUseCase
import com.quavarel.erecoletas.core.domain.usecase.forgotPassword.AccountResetPasswordAsyncUseCase
import com.quavarel.erecoletas.core.domain.usecase.forgotPassword.ForgotPasswordAsyncUseCase
import com.quavarel.erecoletas.core.domain.usecase.google_fit.GetGoogleFitDataUseCase
import com.quavarel.erecoletas.core.domain.usecase.google_fit.SaveGoogleFitDataUseCase
import com.quavarel.erecoletas.core.domain.usecase.kyc.KycAsyncUseCase
import org.koin.dsl.bind
import org.koin.dsl.module

val useCaseModule = module {

    // get() picks the requested type from the constructor's parameter type.
    factory { LoginAsyncUseCase(get()) }

    factory { EntryPointAsyncUseCase(get()) }

    factory { GetCookieUseCase(get()) }

    factory { NewPatientAsyncUseCase(get()) }

    factory { NewLopdAsyncUseCase(get()) }

    factory { GetUserCredentialsUseCase(get()) }

    factory { SaveUserCredentialsUseCase(get()) }

    factory { ForgotPasswordAsyncUseCase(get()) }

    factory { AccountResetPasswordAsyncUseCase(get()) }

    factory { SendBiometricDataAsyncUseCase(get()) }

    factory { SaveGoogleFitDataUseCase(get()) }

    factory { GetGoogleFitDataUseCase(get()) }

    factory { KycAsyncUseCase(get()) }

    // The bind also registers this definition under the PasswordValidator interface, so callers
    // asking for the interface get this implementation. Without it, only PasswordValidatorImpl
    // itself would resolve.
    factory { PasswordValidatorImpl() } bind PasswordValidator::class

}
