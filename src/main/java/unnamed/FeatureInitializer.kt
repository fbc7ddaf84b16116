package unnamed

import com.facebook.FacebookSdk
import com.facebook.internal.FeatureManager
import com.facebook.internal.instrument.ExceptionAnalyzer as CrashShield
import com.facebook.internal.instrument.crashreport.CrashHandler as CrashReporter
import com.facebook.internal.instrument.crashshield.CrashShieldHandler as CrashShield2
import com.facebook.internal.instrument.errorreport.ErrorReportHandler as ErrorReporter
import com.facebook.internal.instrument.threadcheck.ThreadCheckHandler as ThreadChecker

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
