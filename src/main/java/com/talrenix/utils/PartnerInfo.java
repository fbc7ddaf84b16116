/*
 * Loads partner settings once, from the bundled properties asset, when the object is constructed,
 * and exposes getters for individual keys. If the asset cannot be read, the error is logged and
 * the getters work on an empty property set.
 */
package com.talrenix.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class PartnerInfo {

    public final Properties _properties;

    public PartnerInfo(Context context) {
        _properties = loadProperties(context);
    }

    public static Properties loadProperties(Context context) {
        Properties props = new Properties();
        try {
            InputStream inputStream = context.getAssets().open("partner/partner.properties");
            props.load(inputStream);
            Utils.close(inputStream);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return props;
    }


    public int getCurrentAPK() {
        // A missing key yields -1, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        String infoActiveApk = _properties.getProperty("info.active.apk", "-1");
        return Integer.parseInt(infoActiveApk);
    }

    public String getInfoMarket() {
        return _properties.getProperty("info.market");
    }

    public String getStoreURL() {
        // getProperty returns null for a missing key, so trim throws NullPointerException in that
        // case, both here and in getUrlWishlists.
        return _properties.getProperty("info.url.store").trim();
    }

    public String getUrlWishlists() {
        return _properties.getProperty("info.url.wishlist").trim();
    }

}
