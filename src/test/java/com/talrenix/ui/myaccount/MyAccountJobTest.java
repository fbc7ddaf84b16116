/*
 * Covers the account screen, the statistics screen and closing the session. Tests log in through
 * the shared base class, then build activities and read their views. tokenValid asks the server
 * directly whether a token is still accepted, so logout is checked on the server as well as
 * locally. The logout test confirms the close-session dialog and checks the landing screen, the
 * cleared session, the deleted database, the revoked token and the route a fresh start takes. The
 * statistics tests wait for background results, either the chart file or the cached statistics,
 * before opening the screen, and one of them removes the network first.
 */
package com.talrenix.ui.myaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrenix.AppTest;
import com.talrenix.TalrenixApp;
import com.talrenix.model.Book;
import com.talrenix.model.User;
import com.talrenix.reader.R;
import com.talrenix.rest.utils.SecurityConfigUtils;
import com.talrenix.ui.landing.LandingActivity;
import com.talrenix.ui.splash.SplashScreenActivity;
import com.talrenix.ui.statistics.StatisticsActivity;
import com.talrenix.utils.SessionManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DialogHelper;

/** Jobs "my account" and "statistics": the user's data, the statistics screen, and closing the session. */
public class MyAccountJobTest extends AppTest {

    /**
     * Casts to TextView, so an id pointing at another kind of view throws ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends a GET to the server's token check; only status 200 counts as valid, and every other
     * status counts as invalid.
     */
    private static boolean tokenValid(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "security/validate_token?token=" + token)
                .openConnection();
        return c.getResponseCode() == 200;
    }

    @Test
    public void myAccountShowsTheUserAndLogOutWipesTheSessionAndLands() throws Throwable {
        // Marks the tutorial as done so that the splash start at the end routes to landing rather
        // than to the tutorial.
        app.getSharedPreferences("TALRENIX", Context.MODE_PRIVATE).edit()
                .putBoolean("preference_tutorial_finished", true).commit();
        User user = logIn("account@example.com", "secret");
        File database = app.getDatabasePath(user.getUserId() + ".db");
        assertTrue(database.exists());
        assertTrue(tokenValid(user.getToken()));

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        assertEquals("account@example.com", text(account, R.id.loginTextView));
        // SecurityConfigUtils computes the device id from the application, and the screen must
        // show that same value.
        assertEquals(new SecurityConfigUtils(app).getDeviceId(), text(account, R.id.deviceIdTextView));

        account.findViewById(R.id.closeSessionButton).performClick();
        // Idling runs the fragment transaction; before it, findFragmentByTag would return null.
        ShadowLooper.idleMainLooper();
        // The confirmation dialog is found by its tag and confirmed with its positive button, then
        // the looper is idled again so the confirmation's posted work runs.
        DialogHelper dialog = (DialogHelper) account.getSupportFragmentManager().findFragmentByTag("Close session dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(LandingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(account.isFinishing());
        assertFalse(SessionManager.getInstance().userIsLogged());
        assertFalse(database.exists());
        // The server may revoke the token after the local logout, so it is polled; an I/O failure
        // ends the test as an AssertionError instead of counting as revoked.
        waitFor(() -> {
            try {
                return !tokenValid(user.getToken());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Advances one second of looper time for the splash; with no session and the tutorial
        // done, it must route to landing.
        freshProcess();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(LandingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statisticsShowTheStubsNumbersAndTheChartsTheLoginJobSaved() throws Throwable {
        User user = logIn("stats@example.com", "secret");
        server.addToLibrary("stats@example.com", "9788400000011");
        Book book = new Book();
        book.setIsbn("9788400000011");
        // Reports the one library book as finished, so the server's count for this user becomes 1.
        TalrenixApp.getInstance().getStreamingClient().finishBook(book);
        File chart = new File(TalrenixApp.getWorkingDirectory(), "totalLeido.jpg");
        // The chart image is written in the background; waiting for the file gives the statistics
        // screen an image to load.
        waitFor(chart::exists);

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        account.findViewById(R.id.statisticsButton).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), intent.getComponent().getClassName());
        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        // The count arrives asynchronously and must equal the one finished book.
        waitFor(() -> "1".equals(text(statistics, R.id.booksReadText)));
        assertNotNull(((ImageView) statistics.findViewById(R.id.totalReadImage)).getDrawable());
    }

    @Test
    public void offlineStatisticsShowTheCachedNumbersOnly() throws Throwable {
        logIn("cached@example.com", "secret");
        // Loading may throw before the cache exists, which counts as not ready yet.
        waitFor(() -> {
            try {
                return com.talrenix.utils.CacheUtils.loadStatisticsFromCache(app) != null;
            } catch (Exception e) {
                return false;
            }
        });
        // A null active network makes the device offline for the screen built next.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Offline, only the statistics cached after login show, and no book had been finished
        // then, so the count is "0".
        assertEquals("0", text(statistics, R.id.booksReadText));
    }
}
