/*
 * Builds a lookup table, sized to the number of FeatureManager.Feature constants, that turns a
 * feature's ordinal into a small fixed integer so callers can branch on features with a plain int
 * switch. The table is filled once, when the object is first used, and is read through the JVM
 * field switchMap.
 */
package unnamed

import com.facebook.internal.FeatureManager

internal object FeatureSwitchMap {
    // Maps each FeatureManager.Feature ordinal to its branch index
    @JvmField
    val switchMap = IntArray(FeatureManager.Feature.values().size)

    /**
     * Numbers run from 1 to 19 in the order listed here, not in ordinal order. Any feature not
     * listed keeps 0 from the zero-filled IntArray, so looking up such a feature yields 0.
     */
    init {
        switchMap[FeatureManager.Feature.RestrictiveDataFiltering.ordinal] = 1
        switchMap[FeatureManager.Feature.Instrument.ordinal] = 2
        switchMap[FeatureManager.Feature.CrashReport.ordinal] = 3
        switchMap[FeatureManager.Feature.CrashShield.ordinal] = 4
        switchMap[FeatureManager.Feature.ThreadCheck.ordinal] = 5
        switchMap[FeatureManager.Feature.ErrorReport.ordinal] = 6
        switchMap[FeatureManager.Feature.AAM.ordinal] = 7
        switchMap[FeatureManager.Feature.PrivacyProtection.ordinal] = 8
        switchMap[FeatureManager.Feature.SuggestedEvents.ordinal] = 9
        switchMap[FeatureManager.Feature.IntelligentIntegrity.ordinal] = 10
        switchMap[FeatureManager.Feature.ModelRequest.ordinal] = 11
        switchMap[FeatureManager.Feature.EventDeactivation.ordinal] = 12
        switchMap[FeatureManager.Feature.OnDeviceEventProcessing.ordinal] = 13
        switchMap[FeatureManager.Feature.OnDevicePostInstallEventProcessing.ordinal] = 14
        switchMap[FeatureManager.Feature.IapLogging.ordinal] = 15
        switchMap[FeatureManager.Feature.IapLoggingLib2.ordinal] = 16
        switchMap[FeatureManager.Feature.ChromeCustomTabsPrefetching.ordinal] = 17
        switchMap[FeatureManager.Feature.Monitoring.ordinal] = 18
        switchMap[FeatureManager.Feature.IgnoreAppSwitchToLoggedOut.ordinal] = 19
    }
}
