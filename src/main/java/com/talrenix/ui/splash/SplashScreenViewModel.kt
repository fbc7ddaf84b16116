/*
 * Starts the screen chosen at launch. Each open method builds an explicit intent, starts it from
 * the given activity and then applies a slide-in-left, slide-out-right transition. The landing and
 * library intents carry the clear-top and new-task flags, while the tutorial intent carries none.
 * The view model keeps no state of its own, so the methods can be called in any order.
 */
package com.talrenix.ui.splash

import android.app.Activity
import android.content.Intent
import com.talrenix.TalrenixApp
import com.talrenix.library.activities.LibraryActivity
import com.talrenix.ui.base.BaseViewModel
import com.talrenix.ui.landing.LandingActivity
import com.talrenix.ui.tutorial.TutorialActivity
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SplashScreenViewModel @Inject constructor() : BaseViewModel() {
    fun openLanding(activity: Activity) {
        val intent = Intent(activity, LandingActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    fun openLibrary(activity: Activity) {
        val intent = Intent(activity, LibraryActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // The sync-on-start extra is added only when the application reports the library as
        // synced; otherwise the library intent carries no such extra.
        if(TalrenixApp.getInstance()!!.isLibrarySynced) {
            intent.putExtra(LibraryActivity.EXTRA_SHOULD_SYNC_ON_START, true)
        }
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    fun openTutorial(activity: Activity) {
        val intent = Intent(activity, TutorialActivity::class.java)
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }
}
