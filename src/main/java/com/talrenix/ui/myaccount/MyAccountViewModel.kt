/*
 * Turns My Account actions into analytics events and screen changes. Each method logs the call and
 * sends one tracking event, then starts or finishes the activity the caller passes in where that
 * action needs it.
 */
package com.talrenix.ui.myaccount

import android.app.Activity
import android.content.Intent
import com.talrenix.TalrenixApp
import com.talrenix.reader.R
import com.talrenix.ui.base.BaseViewModel
import com.talrenix.ui.landing.LandingActivity
import com.talrenix.ui.statistics.StatisticsActivity
import javax.inject.Inject

class MyAccountViewModel @Inject constructor() : BaseViewModel() {

    /**
     * Only records the event; the actual logout begins in the activity's confirmation dialog.
     */
    fun closeSession() {
        logMethodCall {}
        TalrenixApp.trackEvent("Menu", "MiCuenta", "CloseSession")
    }

    fun navigateToLanding(activity: Activity) {
        logMethodCall {}
        TalrenixApp.trackEvent("Login", "CloseSession-OK", activity.getString(R.string.ga_trackingId))

        val intent = Intent(activity, LandingActivity::class.java).apply {
            // With CLEAR_TOP, any activities above an existing LandingActivity in the task are
            // closed, and this activity then finishes itself.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
        activity.finish()
    }

    fun navigateToStatistics(activity: Activity) {
        logMethodCall {}
        TalrenixApp.trackEvent("Menu", "MiCuenta", "Statistics")
        activity.startActivity(Intent(activity, StatisticsActivity::class.java))
    }

    fun navigateBack(activity: Activity) {
        logMethodCall {}
        TalrenixApp.trackEvent("Menu", "MiCuenta", "Home")
        activity.finish()
    }
}
