package com.talrenix.ui.tutorial

import android.app.Activity
import android.content.Intent
import com.talrenix.TalrenixApp
import com.talrenix.library.activities.LibraryActivity
import com.talrenix.ui.base.BaseViewModel
import com.talrenix.ui.landing.LandingActivity
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Leaves the tutorial for the screen the splash would have chosen after it: the library for a
 * logged user, the landing screen for a guest. The tutorial is closed so Back does not return to it.
 */
@HiltViewModel
class TutorialViewModel @Inject constructor() : BaseViewModel() {

    /**
     * CLEAR_TOP with NEW_TASK drops screens above an existing library. finish closes the tutorial
     * even when it is not above it.
     */
    fun finishForLoggedUser(activity: Activity) {
        val intent = Intent(activity, LibraryActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // The sync extra is set only when the app reports the library as synced. Otherwise the
        // library opens without it.
        if (TalrenixApp.getInstance()!!.isLibrarySynced) {
            intent.putExtra(LibraryActivity.EXTRA_SHOULD_SYNC_ON_START, true)
        }
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        activity.finish()
    }

    /**
     * Same steps as finishForLoggedUser, but it goes to the landing screen and never adds the sync
     * extra.
     */
    fun finishForGuest(activity: Activity) {
        val intent = Intent(activity, LandingActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        activity.finish()
    }
}
