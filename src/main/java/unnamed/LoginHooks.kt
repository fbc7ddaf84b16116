package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import com.talrenix.TalrenixApp
import com.talrenix.asynctask.SynchronizeDataReceiver

/** What runs once a user has logged in: undoes what logout switched off and records the login. */
object LoginHooks {

    /**
     * DONT_KILL_APP keeps the running process alive while the receiver is switched back on.
     * Calling this again leaves it enabled.
     */
    @JvmStatic
    fun onLoggedIn(context: Context) {
        // logout disables the data synchronization receiver
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, SynchronizeDataReceiver::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        TalrenixApp.trackEvent("Login", "Login-OK", null)
    }
}
