/*
 * Tells Koin how to build each screen's view model. A plain get() resolves a constructor
 * dependency by its type from the other modules. A lambda that destructures a parameter takes it
 * from the parametersOf the fragment passes, so a screen needing one must pass a value of exactly
 * that type.
 */
package com.quavarel.erecoletas.android.di

import com.quavarel.erecoletas.android.presentation.forgotPassword.AccountResetPasswordViewModel
import com.quavarel.erecoletas.android.presentation.forgotPassword.ForgotPasswordData
import com.quavarel.erecoletas.android.presentation.forgotPassword.ForgotPasswordViewModel
import com.quavarel.erecoletas.android.presentation.login.LoginViewModel
import com.quavarel.erecoletas.android.presentation.registration.RegistrationViewModel
import com.quavarel.erecoletas.android.presentation.splash.SplashViewModel
import com.quavarel.erecoletas.android.presentation.webview.WebViewData
import com.quavarel.erecoletas.android.presentation.webview.WebViewViewModel
import com.quavarel.erecoletas.core.domain.model.kyc.StatusResult
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The screens' view models; the parameters are the navigation arguments that the fragments pass
 * with parametersOf.
 */
val viewModelModule = module {
    viewModel { SplashViewModel() }
    viewModel {
        // Takes the Application and eight dependencies; androidApplication() casts the context
        // handed to startKoin, so it works only while that context is the Application.
        LoginViewModel(androidApplication(), get(), get(), get(), get(), get(), get(), get(), get())
    }
    viewModel { ForgotPasswordViewModel(get()) }
    // Built only when the fragment supplies a ForgotPasswordData; a lookup without it cannot
    // create this view model.
    viewModel { (forgotPasswordData: ForgotPasswordData) ->
        AccountResetPasswordViewModel(forgotPasswordData, get(), get())
    }
    viewModel { (kycUserData: StatusResult) -> RegistrationViewModel(kycUserData, get(), get(), get()) }
    // androidContext() is the context given at start, not an activity, so this view model holds no
    // screen alive.
    viewModel { (webViewData: WebViewData) -> WebViewViewModel(webViewData, get(), androidContext()) }
}
