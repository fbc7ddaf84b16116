/*
 * Routes app logging to crash reporting and analytics. Every info, warning and error overload
 * funnels into a tag-taking i, w or e, which defaults a null tag, writes a prefixed log line and
 * records the throwable when one is given. Debug output is dropped and the OkHttp log level is
 * NONE. The book helpers send analytics events keyed by ISBN and user, and download errors also
 * set crash-report custom keys and record the error.
 */
package com.talrenix.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talrenix.TalrenixApp;
import com.talrenix.model.Book;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logging helpers that forward messages to Crashlytics and events to Firebase Analytics.
 */
public class LogUtil {

    public static void e(Throwable cause) {
        // The throwable's message may be null, and then the logged line ends in the text null.
        String message = cause.getMessage();
        e(null,message,cause);
    }
    public static void i(String message) {
        i(null,message);
    }
    public static void logDownloadBook(String isbn) {
        // A null ISBN sends no event.
        if (isbn!=null) {
            Bundle bundle = new Bundle();
            bundle.putString("isbn", isbn);
            FirebaseAnalytics.getInstance(TalrenixApp.Companion.getInstance()).logEvent("BookDownloaded", bundle);
        }
    }

    public static void logErrorDownload(Throwable throwable, Book book) {
        // Only the hour of day is recorded, in the device's locale; for example, an error at 14:05
        // reports 14.
        SimpleDateFormat df = new SimpleDateFormat("HH", Locale.getDefault());
        String reportDate = df.format(new Date());

        Bundle bundle = new Bundle();
        bundle.putString("isbn", book.getISBN());
        // Concatenating with an empty string turns the user id into text. getUser() must return a
        // user here because its result is dereferenced directly.
        bundle.putString("user", ""+SessionManager.getInstance().getUser().getUserId());
        bundle.putString("hour", reportDate);
        bundle.putString("reason", throwable.getMessage());
        FirebaseAnalytics.getInstance(TalrenixApp.Companion.getInstance()).logEvent("ErrorDownloadingBook", bundle);

        //CRASHLYTICS
        FirebaseCrashlytics.getInstance().setCustomKey("Isbn",book.getISBN());
        // Custom keys attach to later crash reports, so they are set before the error is recorded
        // below.
        FirebaseCrashlytics.getInstance().setCustomKey("Reason",throwable.getMessage());
        FirebaseCrashlytics.getInstance().setCustomKey("User",SessionManager.getInstance().getUser().getUserId());
        // Goes through e(String, Throwable), which logs the line under the default tag and records
        // the throwable as a non-fatal exception.
        e("Download book error: "+book.getISBN()+" "+book.getTitulo(),throwable);
    }

    public static void logErrorOpenBook(String reason, String isbn) {
        // Both the reason and the ISBN are required; if either is null, no event is logged.
        if (reason!=null && isbn!=null) {
            Bundle bundle = new Bundle();
            bundle.putString("isbn", isbn);
            bundle.putString("user", ""+SessionManager.getInstance().getUser().getUserId());
            bundle.putString("reason", reason);
            FirebaseAnalytics.getInstance(TalrenixApp.Companion.getInstance()).logEvent("ErrorOpeningBook", bundle);
        }
    }

    public static void w(String message) {
        w(null,message,null);
    }

    public static void e(String message) {
        e(null,message,null);
    }

    public static void i(String tag, String message) {
        if (tag==null) {
            tag = "TalrenixReader";
        }
        // Lines are formatted like logcat, for example I/TalrenixReader: message, and are kept as
        // breadcrumbs for the next crash report.
        FirebaseCrashlytics.getInstance().log("I/"+tag+": "+message);
    }

    public static void w(Throwable cause) {
        String message = cause.getMessage();
        w(message,cause);
    }

    public static void e(String message,Throwable cause) {
        e(null,message,cause);
    }

    public static void w(String message,Throwable cause) {
        w(null,message,cause);
    }

    public static void e(String tag, String message) {
        e(tag, message, null);
    }

    public static void w(String tag, String message) {
        w(tag,message,null);
    }

    public static void e(String tag, String message, Throwable cause) {
        if (tag==null) {
            tag = "TalrenixReader";
        }
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("E/" + tag + ": " + message);
        // Without a throwable, only the log line is written and no exception is recorded.
        if (cause!=null) {
            crashlytics.recordException(cause);
        }
    }

    public static void w(String tag, String message, Throwable cause) {
        if (tag==null) {
            tag = "TalrenixReader";
        }
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("W/" + tag + ": " + message);
        // Warnings with a cause are recorded as non-fatal exceptions, just as errors are, so they
        // also appear in crash reports.
        if (cause!=null) {
            crashlytics.recordException(cause);
        }
    }

    public static void d(String message){
        d(null,message);
    }

    public static void d(String tag,String message){
        // Debug messages are discarded.
    }

    public static HttpLoggingInterceptor.Level getOkHttpLogLevel() {
        // NONE keeps HTTP request and response logging off wherever this level is applied.
        return HttpLoggingInterceptor.Level.NONE;
    }

}
