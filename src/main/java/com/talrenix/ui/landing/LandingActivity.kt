/*
 * Shows the landing layout and passes each button tap to the view model, which starts the chosen
 * screen.
 */
package com.talrenix.ui.landing

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.talrenix.reader.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * The guest's entry: one button to log in, one to register.
 */
@AndroidEntryPoint
class LandingActivity : Hilt_LandingActivity() {
    /**
     * Made lazily on first use by viewModels() and kept across configuration changes, so taps
     * after a rotation reach the same instance.
     */
    private val viewModel: LandingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing)
        lockPortraitModeDependingOnDevice()
        findViewById<View>(R.id.loginButton).setOnClickListener { viewModel.openLogin(this) }
        findViewById<View>(R.id.registerButton).setOnClickListener { viewModel.openRegister(this) }
    }
}
