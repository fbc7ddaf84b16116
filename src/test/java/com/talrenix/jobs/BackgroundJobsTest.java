/*
 * Exercises three background paths against the stub server: logging in through the shared logIn
 * and polling the files directory for the JSON files the queued downloads write, queuing a
 * RecommendedBookJob on the app's job manager and polling the Robolectric widget until its titles
 * change, and calling UpdateApkManager with an older stored version. Each test relies on waitFor
 * to let other threads finish while the main looper runs what they post, and on the base class
 * clearing static singletons and running-job sets so no session or job id carries over between
 * tests.
 */
package com.talrenix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talrenix.AppTest;
import com.talrenix.TalrenixApp;
import com.talrenix.model.User;
import com.talrenix.reader.R;
import com.talrenix.utils.SessionManager;
import com.talrenix.utils.UpdateApkManager;
import com.talrenix.widget.RecommendedBooksProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Background work: the downloads LoginJob queues, the recommended books widget, and the clean-up after an upgrade. */
public class BackgroundJobsTest extends AppTest {

    @Test
    public void aLoginSavesTheStubsNotificationsAndNetworksWithoutTheCallback() throws Throwable {
        // logIn runs LoginJob synchronously and then stores the session; the files checked below
        // appear later, so each one is polled rather than read at once.
        User user = logIn("background@example.com", "secret");
        for (String name : new String[] {"dameNotificaciones", "dameRedes"}) {
            File file = new File(app.getFilesDir(), name);
            // waitFor polls every 100 ms for up to 10 s, idling the main looper in between, and
            // fails with "timed out" if the file never appears.
            waitFor(file::exists);
            String json = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            // Only the outer braces and the presence of the user id are checked; the file's
            // content is the assertion message, so a failure shows what was written.
            assertTrue(json, json.startsWith("{") && json.endsWith("}") && json.contains(String.valueOf(user.getUserId())));
        }
    }

    @Test
    public void theRecommendedBooksJobFillsTheWidget() throws Throwable {
        // The shadow lets the test create an instance of the provider's widget and read back the
        // views it shows, without a launcher.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(RecommendedBooksProvider.class, R.layout.widget_recommended_books);
        TextView titles = widgets.getViewFor(id).findViewById(R.id.recommendedBooksTitles);
        // Before any job runs the widget shows the empty text, so a later change can only come
        // from the job.
        assertEquals(app.getString(R.string.recommended_books_widget_empty), titles.getText().toString());

        // The job runs on the job manager's threads, so the widget view is fetched again on each
        // poll instead of reusing titles, which belongs to the first rendering.
        TalrenixApp.getInstance().getJobManager().addJobInBackground(new RecommendedBookJob(null));
        waitFor(() -> widgets.getViewFor(id).<TextView>findViewById(R.id.recommendedBooksTitles).getText()
                .toString().contains("La casa del faro"));
        // Besides updating the widget, the job leaves recommended_books.json in the app's working
        // directory.
        assertTrue(new File(TalrenixApp.getWorkingDirectory(), "recommended_books.json").exists());
    }

    @Test
    public void anUpgradeFromBelow145LogsOutAndWipesThenStoresTheNewVersion() throws Throwable {
        User user = logIn("upgrade@example.com", "secret");
        // The per-user database is named after the user id; its path is taken before the upgrade
        // so its removal can be checked.
        File database = app.getDatabasePath(user.getUserId() + ".db");
        android.content.SharedPreferences cdl = app.getSharedPreferences("CDL", Context.MODE_PRIVATE);
        // version_apk in the CDL preferences holds the last version the app ran; 144 makes the
        // stored version older than the cutoff the test's name gives.
        cdl.edit().putInt("version_apk", 144).commit();
        // A cookie is seeded so that the wipe of CookiePrefsFile can be observed.
        app.getSharedPreferences("CookiePrefsFile", 0).edit().putString("cookie", "old").commit();

        UpdateApkManager.INSTANCE.updateIfNeeded(TalrenixApp.getInstance());

        assertFalse(SessionManager.getInstance().userIsLogged());
        assertFalse(database.exists());
        assertFalse(app.getSharedPreferences("CookiePrefsFile", 0).contains("cookie"));
        // After the wipe the stored version must equal the installed versionCode read from the
        // package manager.
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        assertEquals(version, cdl.getInt("version_apk", 0));

        User again = logIn("upgrade@example.com", "secret");
        // A second call, with the stored version now current, leaves the new session logged in, so
        // the wipe happens on the upgrade only and not on every start.
        UpdateApkManager.INSTANCE.updateIfNeeded(TalrenixApp.getInstance());
        assertTrue(SessionManager.getInstance().userIsLogged());
    }
}
