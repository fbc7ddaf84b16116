/*
 * Adds the streaming client's cookie session as a Cookie header to each request through this
 * interceptor, or forwards the request unchanged, with a warning, when no session is held.
 */
package com.talrenix.rest.interceptor

import com.talrenix.TalrenixApp
import com.talrenix.utils.LogUtil
import okhttp3.Interceptor
import okhttp3.Response

class AuthHeaders : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Both non-null assertions throw if the app instance or its streaming client is still
        // unset.
        val streamingClient = TalrenixApp.instance!!.streamingClient!!
        val cookieSession = streamingClient.cookieSession
        return if (cookieSession == null) {
            LogUtil.w("cookieSession null! Header isn't added")
            chain.proceed(chain.request())
        } else {
            val request = chain.request().newBuilder().header("Cookie", cookieSession).build()
            chain.proceed(request)
        }
    }
}
