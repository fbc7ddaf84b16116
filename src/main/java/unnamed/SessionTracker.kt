package unnamed

import android.content.Context
import com.talrenix.TalrenixApp
import com.talrenix.utils.LogUtil

/**
 * Marks the start of a logged user's session: the time is kept and a "Session" event is tracked.
 */
object SessionTracker {
    @Volatile
    var startedAt: Long = 0
        private set

    @JvmStatic
    fun start(context: Context) {
        // Wall-clock milliseconds; stays 0 until the first start in this process.
        startedAt = System.currentTimeMillis()
        LogUtil.i("Session started")
        TalrenixApp.trackEvent("Session", "Start", context.packageName)
    }
}
