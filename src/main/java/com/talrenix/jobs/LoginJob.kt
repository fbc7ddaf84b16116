/*
 * Signs a user in through the services client and reports the result as a LoginFinishedEvent. On
 * success it fills the user object from the response body, requests the streaming session cookie
 * with the token, queues the statistics, notifications and social-network jobs, and then posts
 * success. A failed response posts failure with the header message. Any thrown error cancels the
 * job without retry and posts a generic failure.
 */
package com.talrenix.jobs

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrenix.TalrenixApp
import com.talrenix.events.LoginFinishedEvent
import com.talrenix.model.User
import com.talrenix.utils.LogUtil
import de.greenrobot.event.EventBus

class LoginJob(val user: User) : Job(Params(100)) {

    private val servicesClient = TalrenixApp.getInstance()!!.servicesClient
    private val streamingClient = TalrenixApp.getInstance()!!.streamingClient

    @Throws(Throwable::class)
    override fun onAdded() {
        LogUtil.d("JOB", LoginJob::class.java.simpleName + ". Added user: " + user.login)
    }

    @Throws(Throwable::class)
    override fun onRun() {
        LogUtil.d("JOB", LoginJob::class.java.simpleName + ". Start run user: " + user.login)

        // The !! makes a null response throw, which ends in shouldReRunOnThrowable and its failure
        // event.
        val response = servicesClient!!.getAuthToken(user.login, user.plainPassword)!!

        if (response.isSuccessful) {
            // Extract session response variables
            val token = response.body["token"]
            user.token = token

            val userId = response.body["userid"]
            // The id is set in analytics and crash reporting before parsing, so a non-numeric
            // value is recorded there and then makes parseInt throw.
            if (userId != null) {
                FirebaseAnalytics.getInstance(TalrenixApp.getInstance()!!).setUserId(userId)
                FirebaseCrashlytics.getInstance().setUserId(userId)
                user.userId = Integer.parseInt(userId)
            }

            user.setIdPartner(response.body["idPartner"])

            val showStore = response.body["mostrar_tienda"]
            if (showStore != null)
                // parseBoolean gives true only for "true" in any letter case, so "1" gives false.
                // An absent key leaves the user's current setting.
                user.isShopAllowed = java.lang.Boolean.parseBoolean(showStore)
            val showFavorites = response.body["mostrar_favorito"]
            if (showFavorites != null)
                user.isFavouritesAllowed = java.lang.Boolean.parseBoolean(showFavorites)

            // Log User to get the cookie
            streamingClient!!.downloadCookieSession(token)

            // These jobs are queued after downloadCookieSession returns and before success is
            // posted. The statistics job gets this same user object, with its token and id already
            // set.
            TalrenixApp.getInstance()!!.jobManager!!.addJobInBackground(DownloadStatisticsJob(user))
            TalrenixApp.getInstance()!!.jobManager!!.addJobInBackground(DownloadNotificationsJob(user.userId))
            TalrenixApp.getInstance()!!.jobManager!!.addJobInBackground(DownloadSocialNetworksJob(user.userId))

            EventBus.getDefault().post(LoginFinishedEvent(false, user))
        }
        else {
            EventBus.getDefault().post(LoginFinishedEvent(true, response.header.message))
            LogUtil.w("Error login: " + response.header.code + " " + response.header.message)
        }

        LogUtil.d("JOB", LoginJob::class.java.simpleName + ". Finish run user: " + user.login)
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
        LogUtil.w("JOB", LoginJob::class.java.simpleName + ". Canceled user: " + user.login, throwable)
        EventBus.getDefault().post(LoginFinishedEvent(true, "UnknownError"))
    }

    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        LogUtil.e("JOB", LoginJob::class.java.simpleName + ". Failed user: " + user.login + ". NO retry", throwable)
        TalrenixApp.trackEvent("Book", "Config-Error", TalrenixApp.trackingId)
        EventBus.getDefault().post(LoginFinishedEvent(true, "UnknownError"))
        // Always cancels, which matches the retry limit of 0. The error is tracked and the failure
        // is posted first.
        return RetryConstraint.CANCEL
    }

    override fun getRetryLimit(): Int {
        return 0
    }
}
