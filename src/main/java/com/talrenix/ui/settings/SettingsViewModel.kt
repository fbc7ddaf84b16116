/*
 * Applies settings changes to the app-wide TalrenixApp state and opens the bundled about and legal
 * pages in WebViewActivity, recording an analytics event and a screen view before each launch. It
 * holds no state of its own and its constructor takes no dependencies, so every effect goes
 * through TalrenixApp or the caller's activity.
 */
package com.talrenix.ui.settings

import android.app.Activity
import android.content.Intent
import com.talrenix.TalrenixApp
import com.talrenix.ui.WebViewActivity
import com.talrenix.ui.base.BaseViewModel
import com.talrenix.utils.LogUtil
import javax.inject.Inject

class SettingsViewModel @Inject constructor(

)
: BaseViewModel() {

    fun setAnalyticsEnabled(analyticsEnabled: Boolean) {
        logMethodCall {  }
        TalrenixApp.setAnalyticsEnabled(analyticsEnabled)
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        logMethodCall {  }
        // Both branches store the given value; only the log message differs.
        if (enabled) {
            LogUtil.i("Check enable notifications")
            TalrenixApp.getInstance()!!.isNotificationsEnabled = true
        } else {
            LogUtil.i("Check disable notifications")
            TalrenixApp.getInstance()!!.isNotificationsEnabled = false
        }
    }

    fun openAbout(activity: Activity) {
        logMethodCall { }
        TalrenixApp.trackEvent("Menu", "Ajustes", "About", null)
        TalrenixApp.getInstance()!!.trackScreen(activity, "About")
        // The page is passed as an asset URL under WebViewActivity.EXTRA_URL and started from the
        // caller's activity, after tracking has been recorded.
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra(WebViewActivity.EXTRA_URL, "file:///android_asset/about.html")
        activity.startActivity(intent)
    }

    fun openLegal(activity: Activity) {
        logMethodCall {  }
        TalrenixApp.trackEvent("Menu", "Ajustes", "Legal", null)
        TalrenixApp.getInstance()!!.trackScreen(activity, "Legal")
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra(WebViewActivity.EXTRA_URL, "file:///android_asset/legal.html")
        activity.startActivity(intent)
    }

}
