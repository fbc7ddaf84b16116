/*
 * Holds one lazily created OkHttp client that the REST layer shares, with fixed timeouts and
 * request logging at a level read from the app's log settings. Callers reach it through
 * getInstance() and then getOkHttpClient().
 */
package com.talrenix.rest;

import com.talrenix.utils.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class Webservice {

    private static Webservice singleInstance = null;
    /**
     * Built once when the instance is constructed, so the log level in effect at that moment stays
     * for the life of the singleton.
     */
    private final OkHttpClient okHttpClient = createOkHttpClient();

    private Webservice() {

    }

    private OkHttpClient createOkHttpClient() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(LogUtil.getOkHttpLogLevel());

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // The connect timeout is half the read and write timeouts, so a slow response body has
        // more time than opening the connection.
        return httpBuilder
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                .build();
    }

    public static Webservice getInstance() {

        if (singleInstance == null) {

            singleInstance = new Webservice();
        }

        return singleInstance;
    }


    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
