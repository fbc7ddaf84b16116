package com.talrenix.ui.login

import android.app.Activity
import android.content.Intent
import com.talrenix.library.activities.LibraryActivity
import com.talrenix.rest.clients.StreamingRestClient
import com.talrenix.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import unnamed.AppModule

/**
 * The web login: the shop's login page hands the credentials to NativeLoginBridge, which queues
 * LoginJob; on its success the user goes to the library, synced on start.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(
    val streamingRestClient: StreamingRestClient
) : BaseViewModel() {

    /** The shop's login page; the setting of AppModule points it at the local server too. */
    val loginUrl: String
        get() = AppModule.shopBaseUrl() + "login"

    /**
     * CLEAR_TOP with NEW_TASK drops any screens above an existing library. The login screen is
     * also finished, so Back cannot return to it. The extra asks the library to sync as it starts.
     */
    fun openLibrary(activity: Activity) {
        val intent = Intent(activity, LibraryActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(LibraryActivity.EXTRA_SHOULD_SYNC_ON_START, true)
        }
        activity.startActivity(intent)
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
        activity.finish()
    }
}
