/*
 * Shows the privacy policy screen; its only action is the accept button, which hands an accepted
 * flag back to RegisterActivity and closes this screen.
 */
package com.talrenix.ui.privacypolicy

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.talrenix.ui.register.RegisterActivity
import dagger.hilt.android.AndroidEntryPoint
import unnamed.ActivityPrivacyPolicyBinding

@AndroidEntryPoint
class PrivacyPolicyActivity : Hilt_PrivacyPolicyActivity() {

    private val viewModel: PrivacyPolicyViewModel by viewModels()

    private lateinit var binding: ActivityPrivacyPolicyBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateBinding()
        // Accepting goes back to the register screen below, which reads EXTRA_POLICY_ACCEPTED in onNewIntent.
        binding.acceptPolicyButton.setOnClickListener {
            // CLEAR_TOP together with SINGLE_TOP reuses the existing RegisterActivity and delivers
            // this intent to onNewIntent. Without SINGLE_TOP it would be recreated and the typed
            // form would be lost.
            startActivity(Intent(this, RegisterActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("EXTRA_POLICY_ACCEPTED", true))
            finish()
        }
    }

    private fun inflateBinding() {
        binding = ActivityPrivacyPolicyBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }
}
