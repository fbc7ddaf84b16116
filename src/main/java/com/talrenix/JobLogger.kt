/*
 * Routes job queue log calls to LogUtil: verbose, debug and info calls do nothing and
 * isDebugEnabled reports false, while both error variants expand text with String.format and log a
 * warning tagged JOB-CORE.
 */
package com.talrenix

import com.talrenix.utils.LogUtil
import com.birbit.android.jobqueue.log.CustomLogger

class JobLogger : CustomLogger {

    override fun isDebugEnabled(): Boolean = false

    override fun v(text: String, vararg args: Any?) {
    }

    override fun d(text: String, vararg args: Any?) {
    }

    fun i(text: String, vararg args: Any?) {
    }

    override fun e(t: Throwable, text: String, vararg args: Any?) {
        val msg = text.format(*args)
        LogUtil.w("JOB-CORE", msg, t)
    }

    override fun e(text: String, vararg args: Any?) {
        LogUtil.w("JOB-CORE", text.format(*args))
    }
}
