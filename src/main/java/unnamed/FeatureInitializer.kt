/*
 * Enables Facebook SDK crash and error instrumentation once FeatureManager reports those features;
 * the crash callback also gates crash shielding and thread checks behind their own feature flags.
 */
package unnamed

import com.facebook.FacebookSdk
import com.facebook.internal.FeatureManager
import com.facebook.internal.instrument.ExceptionAnalyzer
import com.facebook.internal.instrument.crashreport.CrashHandler
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.facebook.internal.instrument.errorreport.ErrorReportHandler
import com.facebook.internal.instrument.threadcheck.ThreadCheckHandler

internal object FeatureInitializer {

    @JvmStatic
    fun registerFeatureListeners() {
        // Nothing is registered unless automatic app event logging is enabled in the SDK.
        if (!FacebookSdk.getAutoLogAppEventsEnabled()) {
            return
        }

        FeatureManager.checkFeature(FeatureManager.Feature.CrashReport, CrashFeatureListener)
        FeatureManager.checkFeature(FeatureManager.Feature.ErrorReport, ErrorFeatureListener)
    }

    private object CrashFeatureListener : FeatureManager.Callback {
        override fun onCompleted(enabled: Boolean) {
            if (enabled) {
                CrashHandler.enable()

                // Checked only after CrashReport is enabled, so CrashShield and ThreadCheck are
                // not turned on here without crash reporting.
                if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
                    ExceptionAnalyzer.enable()
                    CrashShieldHandler.enable()
                }
                if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) {
                    ThreadCheckHandler.enable()
                }
            }
        }
    }

    /**
     * Enables error reporting only when the ErrorReport check completes with enabled true.
     */
    private object ErrorFeatureListener : FeatureManager.Callback {
        override fun onCompleted(enabled: Boolean) {
            if (enabled) {
                ErrorReportHandler.enable()
            }
        }
    }
}
