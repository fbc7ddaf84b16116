package com.talrenix;

import android.app.Application;

import com.talrenix.jobs.LoginJob;
import com.talrenix.model.User;
import com.talrenix.utils.SessionManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Base of the tests that run the app against the stub server: the server is started once and the app's one setting
 * (talrenix.server) points every backend at it before the app starts; each test begins as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Only the first call starts the server and sets the property; later test classes reuse
        // both.
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("talrenix.server", server.baseUrl());
        }
    }

    protected final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric keeps static fields between tests; a new process starts with none of these objects. */
    @Before
    public void freshProcess() throws Exception {
        reset(SessionManager.class, "instance");
        reset(unnamed.LibraryDatabase.class, "instance");
        reset(unnamed.BookStore.class, "instance");
        reset(com.talrenix.readium.model.BookDatabase.class, "INSTANCE");
        reset(unnamed.RecommendedBooksFetcher.class, "instance");
        reset(de.greenrobot.event.EventBus.class, "defaultInstance");
        // Crouton's queue shows one message at a time, on the Handler of the Looper it was made with
        reset(Class.forName("de.keyboardsurfer.android.widget.crouton.Manager"), "INSTANCE");
        // the ids of running jobs, by which a second job of a kind skips its work
        for (Class<?> job : new Class<?>[] {com.talrenix.jobs.DownloadStatisticsJob.class, com.talrenix.jobs.LibrarySyncJob.class}) {
            // The field's name differs between these job classes, which is why there are two
            // loops.
            clear(job, "activeJobIds");
        }
        for (Class<?> job : new Class<?>[] {com.talrenix.jobs.DownloadNotificationsJob.class,
                com.talrenix.jobs.DownloadSocialNetworksJob.class, com.talrenix.jobs.RecommendedBookJob.class}) {
            clear(job, "runningIds");
        }
        // the books whose cover or file is being downloaded, by which a second job for a book skips its work
        clear(com.talrenix.jobs.ImageDownloadJob.class, "pendingIsbns");
        clear(com.talrenix.jobs.book.DownloadBookJob.class, "activeIsbns");
    }

    /** The next test's app is created before its @Before runs: it must not start with this test's session. */
    @After
    public void endProcess() throws Exception {
        freshProcess();
    }

    /**
     * Clears the static collection in place rather than replacing it, so this works whether or not
     * the field is final.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        ((java.util.Collection<?>) field.get(null)).clear();
    }

    /**
     * The field must be static and not final: set throws IllegalAccessException on a static final
     * field even after setAccessible.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Logs a user of the stub in the way the login screen does: LoginJob, then the session is stored. */
    protected User logIn(String email, String password) throws Throwable {
        // The stub must know the account before LoginJob asks it.
        server.addUser(email, password);
        User user = new User();
        user.setLogin(email);
        user.setPlainPassword(password);
        // onRun is called directly on this thread, not through the job queue, so its exceptions
        // reach the test.
        new LoginJob(user).onRun();
        SessionManager.getInstance().logIn(user);
        return user;
    }

    /** Waits (at most 10 s) for work on other threads, letting the main looper run what it posts meanwhile. */
    protected static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 100 tries × 100 ms gives 10 s. The looper is idled after each sleep so callbacks posted
        // to the main thread run.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Checks once more after the last sleep, so a condition met on the final try still passes.
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }
}
