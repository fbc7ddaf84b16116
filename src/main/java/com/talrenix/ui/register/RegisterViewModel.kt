/*
 * Holds the register screen's navigation, opening the policy and library screens, and its
 * registration steps, which end in a background RegisterUserJob. With a location, the REST client
 * is first asked for a partner near that position. The callback sets the user's idShop when the
 * lookup fully succeeds. Each path through registerAtNearestPartner, whether null location,
 * network failure, bad response or success, enqueues the job exactly once.
 */
package com.talrenix.ui.register

import android.app.Activity
import android.content.Intent
import android.location.Location
import com.talrenix.TalrenixApp
import com.talrenix.jobs.RegisterUserJob
import com.talrenix.library.activities.LibraryActivity
import com.talrenix.model.NewUser
import com.talrenix.rest.clients.ServicesRestClient
import com.talrenix.rest.responses.FindPartnerByPositionResponse
import com.talrenix.rest.responses.ResponseRest
import com.talrenix.ui.base.BaseViewModel
import com.talrenix.ui.privacypolicy.PrivacyPolicyActivity
import com.talrenix.utils.LogUtil
import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterViewModel @Inject constructor(
        private val restClient: ServicesRestClient
) : BaseViewModel() {

    /**
     * Read once when the view model is created. The !! in enqueueRegisterJob throws if it was null
     * at that time.
     */
    private val jobManager = TalrenixApp.getInstance()!!.jobManager

    fun openPrivacyPolicy(activity: Activity) {
        activity.startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
    }

    fun openLibrary(activity: Activity) {
        val intent = Intent(activity, LibraryActivity::class.java).apply {
            // Asks the library to sync on start. Finishing the activity means back does not return
            // to registration.
            putExtra(LibraryActivity.EXTRA_SHOULD_SYNC_ON_START, true)
        }
        activity.startActivity(intent)
        activity.finish()
    }

    fun registerAtNearestPartner(location: Location?, user: NewUser) {
        // Without a position the user is registered with no partner.
        if (location == null) {
            enqueueRegisterJob(user)
        } else {
            restClient.findPartnerByPosition(
                    location.latitude,
                    location.longitude,
                    PartnerLookupCallback(user, this))
        }
    }

    fun enqueueRegisterJob(user: NewUser) {
        jobManager!!.addJobInBackground(RegisterUserJob(user))
    }

    private class PartnerLookupCallback(
            private val user: NewUser,
            private val model: RegisterViewModel
    ) : Callback<ResponseRest<FindPartnerByPositionResponse>> {

        override fun onFailure(call: Call<ResponseRest<FindPartnerByPositionResponse>>, t: Throwable) {
            LogUtil.e(t)
            model.enqueueRegisterJob(user)
        }

        override fun onResponse(call: Call<ResponseRest<FindPartnerByPositionResponse>>, response: Response<ResponseRest<FindPartnerByPositionResponse>>) {
            // All three must hold: an HTTP success code, a non-null body, and the body's own
            // success flag. idShop can still be null if the inner body is null.
            if (response.isSuccessful && response.body() != null && (response.body())!!.isSuccessful) {
                user.idShop = (response.body()?.body?.idShop)
                model.enqueueRegisterJob(user)
            } else {
                LogUtil.w(Exception("Bad response ${response.code()}"))
                with(TalrenixApp.getInstance()!!) {
                    // Any other response records this fixed string in dataStore, then registers
                    // the user without setting idShop.
                    dataStore!!.save("idshop=0")
                }
                model.enqueueRegisterJob(user)
            }
        }
    }
}
