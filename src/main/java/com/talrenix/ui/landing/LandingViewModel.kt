/*
 * Starts the login or the register activity from the activity it is given, then sets a slide
 * animation for that transition. The calling activity is not finished, so it stays on the back
 * stack and Back from either screen returns to it.
 */
package com.talrenix.ui.landing

import android.app.Activity
import android.content.Intent
import com.talrenix.ui.base.BaseViewModel
import com.talrenix.ui.login.LoginActivity
import com.talrenix.ui.register.RegisterActivity
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The guest's ways in: log in with an account or register a new one.
 */
@HiltViewModel
class LandingViewModel @Inject constructor() : BaseViewModel() {

    fun openLogin(activity: Activity) {
        activity.startActivity(Intent(activity, LoginActivity::class.java))
        // Called right after startActivity so that the animation applies to the transition just
        // started.
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    fun openRegister(activity: Activity) {
        activity.startActivity(Intent(activity, RegisterActivity::class.java))
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }
}
