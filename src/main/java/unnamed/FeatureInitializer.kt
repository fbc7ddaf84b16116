package unnamed

import com.facebook.FacebookSdk
import com.facebook.internal.FeatureManager

internal object FeatureInitializer {

    @JvmStatic
    fun registerFeatureListeners() {
        // Neither crash nor error reporting is registered when automatic app event logging is
        // disabled.
        if (!FacebookSdk.getAutoLogAppEventsEnabled()) {
            return
        }

        FeatureManager.checkFeature(FeatureManager.Feature.CrashReport, CrashFeatureListener)
        FeatureManager.checkFeature(FeatureManager.Feature.ErrorReport, ErrorFeatureListener)
    }

    private object CrashFeatureListener : FeatureManager.Callback {
        override fun onCompleted(enabled: Boolean) {
            if (enabled) {
                CrashReporter.enable()

                // CrashShield and ThreadCheck are checked only after CrashReport is enabled.
                if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                    CrashShield.enable()
                    CrashShield2.enable()
                }
                if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) {
                    ThreadChecker.enable()
                }
            }
        }
    }

    private object ErrorFeatureListener : FeatureManager.Callback {
        override fun onCompleted(enabled: Boolean) {
            if (enabled) {
                ErrorReporter.enable()
            }
        }
    }
}
