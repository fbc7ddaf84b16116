// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), not served here: only the members the
// app calls. With no Facebook server to ask, every feature is reported disabled.
package com.facebook.internal;

public final class FeatureManager {
    private FeatureManager() {
    }

    public enum Feature {
        RestrictiveDataFiltering, Instrument, CrashReport, CrashShield, ThreadCheck, ErrorReport, AAM,
        PrivacyProtection, SuggestedEvents, IntelligentIntegrity, ModelRequest, EventDeactivation,
        OnDeviceEventProcessing, OnDevicePostInstallEventProcessing, IapLogging, IapLoggingLib2,
        ChromeCustomTabsPrefetching, Monitoring, IgnoreAppSwitchToLoggedOut
    }

    public interface Callback {
        void onCompleted(boolean enabled);
    }

    public static void checkFeature(Feature feature, Callback callback) {
        callback.onCompleted(isEnabled(feature));
    }

    /**
     * Always false here; the SDK answers from fetched server configuration.
     */
    public static boolean isEnabled(Feature feature) {
        return false;
    }
}
