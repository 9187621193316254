/*
 * Shows a full-screen splash layout and opens MainActivity once the view model's transition status
 * emits. onCreate sets orientation and system UI flags before inflating the layout, then registers
 * the observer and starts the view model's timed transition.
 */
package com.quavarel.erecoletas.android.presentation.splash

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.quavarel.erecoletas.android.R
import com.quavarel.erecoletas.android.ext.setPortraitOrNot
import com.quavarel.erecoletas.android.presentation.MainActivity
import com.quavarel.erecoletas.android.presentation.UIResult
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Splash screen of app. It is shown in full screen and, once the
 * view model signals the transition, opens [MainActivity].
 */
class SplashActivity : AppCompatActivity() {

    private val viewModel by viewModel<SplashViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setPortraitOrNot()
        setFullScreen()
        setContentView(R.layout.activity_splash)
        setObservers()
        viewModel.launchTransitionToMain()
    }

    private fun setObservers() {
        // Success, Loading and Error all lead to MainActivity, so any emission ends the splash;
        // the view model shown here only ever posts Success.
        viewModel.launchTransitionStatus.observe(this, Observer { result ->
            if (result is UIResult.Success || result is UIResult.Loading || result is UIResult.Error)
                launchMain()
        })
    }

    private fun setFullScreen() {
        // FULLSCREEN
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Finishing after starting MainActivity takes the splash off the back stack, so Back from the
     * main screen does not return here.
     */
    private fun launchMain() {
        // Start home activity
        startActivity(Intent(this, MainActivity::class.java))
        // close splash activity
        finish()
    }
}
