package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

/** Enables and disables the app's own manifest components (receivers, services). */
object ComponentUtils {

    @JvmStatic
    fun disableComponent(context: Context, component: Class<*>) {
        // DONT_KILL_APP keeps the process running. The disabled state persists until the component
        // is enabled again.
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, component),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
    }
}
