/*
 * Holds the logged-in user for the whole process and runs the steps that start, end and refresh a
 * session. logIn saves the user to disk, points the library database at a per-user file and starts
 * the foreground service. logOut undoes this while holding the app's locks: it cancels network and
 * queued work, unbinds the device when online, wipes caches, directories, databases and web data,
 * then posts a LogoutEvent. synchronizeDataSession checks the cookie session with the stored token
 * and falls back to renewTokenAndCookieSession, which gets a new token from the saved credentials.
 */
package com.talrenix.utils

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView

import com.birbit.android.jobqueue.TagConstraint
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.talrenix.TalrenixApp
import com.talrenix.asynctask.ForegroundService
import com.talrenix.asynctask.SynchronizeDataReceiver
import com.talrenix.events.LogoutEvent
import com.talrenix.model.User
import com.talrenix.reader.R
import com.talrenix.rest.Webservice
import com.talrenix.rest.responses.GenericResponse

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.LibraryDatabase
import unnamed.CacheUtils
import unnamed.ComponentUtils
import de.greenrobot.event.EventBus
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.HttpURLConnection

class SessionManager private constructor() {
    /**
     * Starts as an empty User, which init replaces with the copy on disk and logIn replaces with
     * the new account.
     */
    @get:JvmName("userValue")
    var user: User = User()

    init {
        // Loading from disk here lets a restarted process keep the earlier session, and
        // userIsLogged reads the loaded userId.
        user.loadUserFromDisk(TalrenixApp.instance)
    }

    fun logIn(userToLogIn: User) {
        LogUtil.i("Performing login tasks")
        user = userToLogIn
        userToLogIn.saveUserOnDisk(TalrenixApp.instance)

        // The file name comes from the user id, so user 42 gets "42.db" and each account keeps a
        // separate library; this must come before initLibraryManager.
        LibraryDatabase.setDatabaseName("${user.userId}.db");

        TalrenixApp.instance!!.initLibraryManager()
        // the periodic markups sync that logOut stops
        TalrenixApp.instance!!.startService(Intent(TalrenixApp.instance, ForegroundService::class.java))
        FirebaseCrashlytics.getInstance().setUserId(user.userId.toString())
    }

    fun logOut(context: Context) {
        LogUtil.i("Log out")
        val talrenixApp = TalrenixApp.instance!!
        // The locks are released only at the end of this method, so an exception from any step in
        // between leaves them held.
        talrenixApp.acquireLocks()

        // Clear DataStore
        talrenixApp.dataStore!!.clear()

        // Stop foreground work
        ForegroundService.stopForegroundService(context)

        // Disable the synchronize data receiver
        ComponentUtils.disableComponent(context, SynchronizeDataReceiver::class.java)

        // Async Jobs to finish
        GlobalScope.launch {
            // Cancel all Web requests
            Webservice.getInstance().okHttpClient.dispatcher().cancelAll()
            // This coroutine runs concurrently, so cancellation and job clearing may still be in
            // progress after logOut returns and the cleanup below goes on.
            TalrenixApp.instance!!.streamingClient!!.cancelOkHttpRequests()

            // Cancel the jobs tagged to be cancelled on logout
            val cancelResult = TalrenixApp.instance!!.jobManager!!.cancelJobs(TagConstraint.ANY, "TAG_CANCEL_ON_LOGOUT");
            // cancelledJobs lists the jobs that were cancelled and failedToCancel the ones that could
            // not be; a failure is only logged.
            LogUtil.d("Cancelled jobs: ${cancelResult.cancelledJobs.size}")
            if (cancelResult.failedToCancel.size > 0) {
                LogUtil.i("Failed to cancel jobs: ${cancelResult.failedToCancel.size}")
            }
            // Runs after the tagged cancel and removes whatever jobs remain in the queue.
            TalrenixApp.instance!!.jobManager!!.clear()
        }

        // Unbind device just if is connected
        if (talrenixApp.isNetworkConnected) {
            // Uses user.token and the device id before deleteUser below removes them; the callback
            // arrives later, so its result is only logged and never holds up logout.
            TalrenixApp.instance!!.servicesClient!!.unbindDevice(
                user.token,
                talrenixApp.securityConfig!!.getDeviceId(),
                object : Callback<ResponseBody?> {
                    override fun onResponse(
                        call: Call<ResponseBody?>,
                        response: Response<ResponseBody?>
                    ) {
                        LogUtil.i("UnbindDevice Success")
                    }
                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        LogUtil.w(RuntimeException("UnbindDevice Error - $t"))
                    }
                })
        }

        // Remove First Sync shared preference value
        setFirstSync(context, true)
        // remove user from ram memory and disk
        user.deleteUser()
        // clean web cache sessions
        deleteWebViewCache(talrenixApp)
        CacheUtils.clearCache(context)
        // clean directories
        talrenixApp.cleanWorkingDirectory()
        talrenixApp.cleanExternalCache()
        // delete all databases
        LibraryDatabase.deleteDatabase()
        // remove book in cache
        TalrenixApp.instance!!.cachedBook = null
        // broadcast event
        EventBus.getDefault().post(LogoutEvent())
        // set userId in Crashlytics
        FirebaseCrashlytics.getInstance().setUserId(user.userId.toString())

        talrenixApp.releaseLocks()
    }

    /**
     * getAuthToken hands back its GenericResponse directly rather than through a callback, so the
     * caller waits for it. Any path that does not reach the early return throws RuntimeException,
     * including an unsuccessful response.
     */
    fun renewTokenAndCookieSession() {
        LogUtil.d("Renew Token and Cookie Session")

        // launch service call
        val response: GenericResponse = TalrenixApp.instance!!.servicesClient!!.getAuthToken(user.login, user.plainPassword)!!

        // renew the token and cookies session
        if (response.isSuccessful) {
            val token = response.body.get("token")
            val statusCode = TalrenixApp.instance!!.streamingClient!!.downloadCookieSession(token)
            // A status such as 401 or 500 here falls through to the throw even though a token was
            // issued, and user.token keeps its old value.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                TalrenixApp.instance!!.streamingClient!!.loginWebViewShop()
                user.token = token

                // update user disk
                user.updateTokenOnDisk(TalrenixApp.instance)
                return
            }
        }
        val re = RuntimeException("Renew Token Failed")
        LogUtil.e("Renew Token Failed: $response", re)
        throw re
    }

    /**
     * Synchronized on this instance so two threads cannot renew at once. An empty or null token
     * renews straight away; otherwise only a 401 from the cookie download triggers a renewal, and
     * any other status leaves the session as it is. Exceptions from renewal reach the caller.
     */
    @Synchronized fun synchronizeDataSession() {
        if (user.token == null || user.token.isEmpty()) {
            renewTokenAndCookieSession()
        } else {
            val statusCode = TalrenixApp.instance!!.streamingClient!!.downloadCookieSession(user.token)
            if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {
                renewTokenAndCookieSession()
            }
        }
    }

    /** Java-style accessor, called from Kotlin as well. */
    fun getUser(): User = user

    val authToken: String
        get() = user.token

    /**
     * A userId of 0 or below counts as logged out.
     */
    fun userIsLogged(): Boolean {
        return user.userId > 0
    }

    companion object {
        /** Built on first read, like getInstance(). */
        @get:JvmName("instance")
        var instance: SessionManager? = null
            get() {
                // The getter creates the instance on first read, so it returns a non-null object
                // despite the nullable type.
                if (field == null) {
                    field = SessionManager()
                }
                return field
            }
            private set

        @JvmStatic
        fun getInstance(): SessionManager? {
            // Reads through the same getter, so both entry points share one object.
            if (SessionManager.instance == null) {
                SessionManager.instance = SessionManager()
            }
            return SessionManager.instance
        }

        fun deleteWebViewCache(c: Context?) {
            // A WebView is built only to clear its history, form data and cache; a null context
            // fails at the !! here.
            val wv = WebView(c!!)
            wv.clearHistory()
            wv.clearFormData()
            wv.clearCache(true)
            c.deleteDatabase("webview.db")
            c.deleteDatabase("webviewCache.db")

            // Cookies and web storage are cleared for every WebView in the app, not only the one
            // created above.
            CookieManager.getInstance().removeAllCookie()
            WebStorage.getInstance().deleteAllData()
        }

        /**
         * The key comes from string resources and apply saves asynchronously; logOut passes true
         * so the next login is treated as a first sync.
         */
        fun setFirstSync(context: Context, firstSync: Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(context.getString(R.string.preference_first_sync_key), firstSync)
                    .apply()
        }
    }
}
