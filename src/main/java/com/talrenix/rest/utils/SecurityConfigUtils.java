package com.talrenix.rest.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

/**
 * The device data the backends ask for: the device id (ANDROID_ID), the model, the firmware
 * (Android release) and the serial the app shows for this device.
 */
public class SecurityConfigUtils {

    private static final String PREFS_KEY_GENERATED_DEVICE_ID = "generated_device_id";

    private final Context context;

    public SecurityConfigUtils(Context context) {
        this.context = context;
    }

    /**
     * Settings.Secure.ANDROID_ID; a device without one gets a random id, made once and kept in the
     * app's preferences.
     */
    @SuppressLint("HardwareIds")
    public String getDeviceId() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID counts as missing.
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences("CDL", Context.MODE_PRIVATE);
        String generated = preferences.getString(PREFS_KEY_GENERATED_DEVICE_ID, null);
        if (generated == null) {
            // 16 hex characters, the same length as an ANDROID_ID.
            generated = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            // apply writes in the background. Later calls in this process already read the new
            // value.
            preferences.edit().putString(PREFS_KEY_GENERATED_DEVICE_ID, generated).apply();
        }
        return generated;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getFirmware() {
        return Build.VERSION.RELEASE;
    }

    /** The device id in upper case behind the "TLX" prefix. */
    public String getTalrenixSerialDeviceId() {
        // Locale.ROOT keeps the upper-casing the same in every locale; e.g. "a1b2" gives
        // "TLXA1B2".
        return "TLX" + getDeviceId().toUpperCase(Locale.ROOT);
    }
}
