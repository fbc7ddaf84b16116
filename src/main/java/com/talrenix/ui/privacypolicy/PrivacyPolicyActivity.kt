package com.talrenix.ui.privacypolicy

import android.os.Bundle
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import unnamed.ActivityPrivacyPolicyBinding

/**
 * Hilt injects through the generated Hilt_PrivacyPolicyActivity base, so the annotation and that
 * superclass must stay together.
 */
@AndroidEntryPoint
class PrivacyPolicyActivity : Hilt_PrivacyPolicyActivity() {

    private val viewModel: PrivacyPolicyViewModel by viewModels()

    private lateinit var binding: ActivityPrivacyPolicyBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateBinding()
    }

    /**
     * The binding must be inflated before setContentView, since the layout shown is binding.root.
     */
    private fun inflateBinding() {
        binding = ActivityPrivacyPolicyBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }
}
