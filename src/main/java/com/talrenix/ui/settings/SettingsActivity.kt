/*
 * Shows the settings screen. The analytics and notification checkboxes start from the app-wide
 * flags, and each click hands the new state to SettingsViewModel, which writes it back. The about
 * and legal buttons ask the view model to open their pages. The rate button opens the rating
 * dialog only when there is a network connection and otherwise shows a long toast. Back presses go
 * first to the fragment tagged FRAGMENT_TAG, if there is one.
 */
package com.talrenix.ui.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.activity.viewModels
import com.talrenix.TalrenixApp
import com.talrenix.reader.R
import com.talrenix.ui.base.BaseActivity
import com.talrenix.utils.LogUtil
import com.talrenix.utils.toast
import dagger.hilt.android.AndroidEntryPoint
import unnamed.ActivitySettingsBinding
import unnamed.BackHandlingFragment
import unnamed.RatingHelper

@AndroidEntryPoint
class SettingsActivity : Hilt_SettingsActivity() {

    lateinit var binding: ActivitySettingsBinding

    /**
     * Resolved lazily on the first access to viewModel, so the view model is created only when a
     * click handler first needs it.
     */
    private val viewModelDelegate: Lazy<SettingsViewModel> = viewModels()

    private val viewModel get() = viewModelDelegate.value


    override fun onCreate(savedInstanceState: Bundle?) {
        trackMethod()
        super.onCreate(savedInstanceState)
        inflateBinding()
        // Set before setupListeners; assigning isChecked does not fire an OnClickListener, so
        // these initial writes never reach the view model.
        binding.analyticsCheckbox.isChecked = TalrenixApp.getInstance()!!.isAnalyticsEnabled
        binding.notificationsCheckbox.isChecked = TalrenixApp.getInstance()!!.isNotificationsEnabled
        setActionBarTitle(R.string.menu_settings)
        setOnlyTitleActionBarWithBackButton()
        setupListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        trackMethod()
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun inflateBinding() {
        trackMethod()
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    fun setupListeners() {
        trackMethod()
        val binding = binding
        val activity = this
        binding.analyticsCheckbox.setOnClickListener { v ->
            onAnalyticsCheckChanged(activity, binding, v)
        }
        binding.notificationsCheckbox.setOnClickListener { v ->
            onNotificationsCheckChanged(activity, v)
        }
        binding.aboutButton.setOnClickListener { v ->
            onAboutClicked(activity, activity, v)
        }
        binding.legalButton.setOnClickListener { v ->
            onLegalClicked(activity, activity, v)
        }
        binding.rateButton.setOnClickListener { v ->
            onRateClicked(activity, activity, v)
        }
    }

    override fun onBackPressed() {
        trackMethod()
        // A fragment with this tag must implement BackHandlingFragment or the cast throws; with no
        // such fragment, or one that does not consume the press, default back handling runs.
        val fragment = supportFragmentManager.findFragmentByTag("FRAGMENT_TAG") as BackHandlingFragment?
        if (fragment == null || !fragment.handlesBackPress()) {
            super.onBackPressed()
        }
    }

    private fun onAnalyticsCheckChanged(activity: SettingsActivity, binding: ActivitySettingsBinding, v: View?) {
        // By the time a click listener runs the checkbox has already toggled, so isChecked holds
        // the new value.
        viewModel.setAnalyticsEnabled(binding.analyticsCheckbox.isChecked)
    }

    private fun onNotificationsCheckChanged(activity: SettingsActivity, v: View?) {
        // The cast relies on this listener being attached only to the notifications checkbox.
        val enabled = (v as CheckBox).isChecked
        viewModel.setNotificationsEnabled(enabled)
    }

    private fun onAboutClicked(activity: SettingsActivity, context: Activity, view: View?) {
        viewModel.openAbout(context)
    }

    private fun onLegalClicked(activity: SettingsActivity, context: Activity, view: View?) {
        viewModel.openLegal(context)
    }

    private fun onRateClicked(context: Context, activity: Activity, v: View?) {
        LogUtil.i("Button manual rating pressed")
        // When offline the rating dialog is skipped, and only a warning log and a long toast
        // follow.
        if (TalrenixApp.getInstance()!!.isNetworkConnected) {
            RatingHelper.showRatingDialog(context, false)
        } else {
            LogUtil.w("Failed to show dialog rating, there is no connection")
            activity.toast(activity.getString(R.string.necesita_conexion), duration = Toast.LENGTH_LONG)
        }
    }
}
