/*
 * Drives the login flow through Robolectric. The submit helper clicks the landing screen's login
 * button and builds LoginActivity from the intent that click started. It then calls the page's
 * JavaScript bridge on a separate thread, the way a WebView script would, and advances the main
 * looper so the queued login work can start. The tests use it to check three cases: a successful
 * login reaching the library with a per-user database, a wrong password leaving the error visible
 * with nothing started, and an app restart with a stored session that renews the streaming cookie
 * and stores a shop cookie.
 */
package com.talrenix.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrenix.AppTest;
import com.talrenix.NativeLoginBridge;
import com.talrenix.TalrenixApp;
import com.talrenix.library.activities.LibraryActivity;
import com.talrenix.reader.R;
import com.talrenix.rest.clients.StreamingRestClient;
import com.talrenix.ui.landing.LandingActivity;
import com.talrenix.utils.SessionManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs "landing" and "log in": from the landing screen to the login page, whose bridge logs the stub's user in;
 * the token check when the app starts with a stored session.
 */
public class LoginJobTest extends AppTest {

    /** Opens the login screen from the landing screen and submits the page as its script does. */
    public static LoginActivity submit(Application app, String email, String password) throws InterruptedException {
        // Public and static so RegisterJobTest can reuse it for an account it has just registered;
        // app must be the application whose started activities are read through shadowOf.
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.loginButton).performClick();
        // getNextStartedActivity removes the intent it returns, so checks later in a test see only
        // activities started after this one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        WebView page = login.findViewById(R.id.loginWebView);
        // The shadow records the last URL passed to the WebView, so this checks where the activity
        // pointed the page without loading it.
        assertEquals(server.baseUrl() + "login", shadowOf(page).getLastLoadedUrl());
        // The bridge is looked up by the name under which the activity registered it; the cast
        // ties the test to that object's type.
        NativeLoginBridge bridge = (NativeLoginBridge) shadowOf(page).getJavascriptInterface("NativeLoginBridge");
        // a page's script calls the interface on a background thread of the WebView's
        CountDownLatch called = new CountDownLatch(1);
        new Thread(() -> {
            bridge.onLogin(email, password);
            called.countDown();
        }).start();
        // Bounds the wait to five seconds; if onLogin throws, countDown is skipped and the await
        // returns false.
        assertTrue(called.await(5, TimeUnit.SECONDS));
        // the bridge queues LoginJob 2 s later
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // LoginJob may still be running on return, so callers wait on finishing or on the error
        // view rather than asserting at once.
        return login;
    }

    @Test
    public void theStubsUserLogsInFromTheLoginPageAndReachesTheLibrary() throws Throwable {
        int id = server.addUser("reader@example.com", "secret");
        LoginActivity login = submit(app, "reader@example.com", "secret");

        // The login finishes off the main thread, so the next started intent is read only after
        // the activity is finishing.
        waitFor(login::isFinishing);
        Intent library = shadowOf(app).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), library.getComponent().getClassName());
        assertTrue(library.getBooleanExtra(LibraryActivity.EXTRA_SHOULD_SYNC_ON_START, false));
        assertTrue(SessionManager.getInstance().userIsLogged());
        assertEquals(id, SessionManager.getInstance().getUser().getUserId());
        // The per-user database is named after the user id; for example, id 5 gives "5.db".
        assertTrue(app.getDatabasePath(id + ".db").exists());
    }

    @Test
    public void aWrongPasswordShowsTheLoginError() throws Throwable {
        server.addUser("wrong@example.com", "secret");
        LoginActivity login = submit(app, "wrong@example.com", "guess");

        TextView error = login.findViewById(R.id.loginError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.login_error), error.getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getInstance().userIsLogged());
        // Null means nothing started after LoginActivity, whose own intent submit already
        // consumed.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aStoredSessionAtStartRenewsTheCookieAndLogsTheShopIn() throws Throwable {
        // Right after logIn the data store holds no cookies, so the non-null value awaited below
        // can only come from the start-up check.
        logIn("stored@example.com", "secret");
        StreamingRestClient streaming = TalrenixApp.getInstance().getStreamingClient();
        String loginCookie = streaming.getCookieSession();
        assertNull(TalrenixApp.getInstance().getDataStore().getCookies());

        // the app starts again with the session stored on disk
        freshProcess();
        ((TalrenixApp) app).onCreate();
        waitFor(() -> TalrenixApp.getInstance().getDataStore().getCookies() != null);
        assertTrue(TalrenixApp.getInstance().getDataStore().getCookies().get(0).startsWith("SHOPSESSION="));
        assertTrue(streaming.getCookieSession().startsWith("JSESSIONID="));
        // The client was captured before the restart and is read again here, so the start-up check
        // must have renewed the cookie on that same instance.
        assertNotEquals(loginCookie, streaming.getCookieSession());
    }
}
