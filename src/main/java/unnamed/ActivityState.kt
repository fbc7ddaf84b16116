package unnamed

import android.app.Activity
import com.talrenix.ui.base.BaseActivity

/**
 * Whether an activity can still take UI work: present, not finishing, and in the foreground when
 * it tracks that.
 */
object ActivityState {
    @JvmStatic
    fun isActive(activity: Activity?): Boolean {
        if (activity == null || activity.isFinishing || activity.isDestroyed) return false
        // Activities outside BaseActivity have no foreground flag, so being alive is enough.
        return (activity as? BaseActivity)?.isActive ?: true
    }
}
