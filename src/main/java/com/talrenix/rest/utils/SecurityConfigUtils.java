package com.talrenix.rest.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * The device data the backends ask for: the device id (ANDROID_ID), the model, the firmware
 * (Android release) and the serial the app shows for this device.
 */
public class SecurityConfigUtils {

    private final Context context;

    public SecurityConfigUtils(Context context) {
        this.context = context;
    }

    /** Settings.Secure.ANDROID_ID; null when the device has none. */
    @SuppressLint("HardwareIds")
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getFirmware() {
        return Build.VERSION.RELEASE;
    }

    /** The device id in upper case behind the "TLX" prefix; null when there is no device id. */
    public String getTalrenixSerialDeviceId() {
        String deviceId = getDeviceId();
        return deviceId == null ? null : "TLX" + deviceId.toUpperCase(Locale.ROOT);
    }
}
