/*
 * Tests the splash screen's routing and the tutorial. tutorialDone sets the stored flag, logIn
 * puts a local user into SessionManager without the server, and launch builds the splash, advances
 * the looper one second and returns the intent it started. An unfinished tutorial wins even for a
 * logged user. After the tutorial, a guest lands and a logged user reaches the library, with the
 * sync extra present only when the "CDL" preference "sync_library" is true. Skipping the tutorial
 * sets the flag and routes by login state.
 */
package com.talrenix.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.talrenix.AppTest;
import com.talrenix.library.activities.LibraryActivity;
import com.talrenix.model.User;
import com.talrenix.ui.landing.LandingActivity;
import com.talrenix.ui.tutorial.TutorialActivity;
import com.talrenix.utils.SessionManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Jobs "start" and "tutorial": the launcher's three routes and the tutorial's two ways out. */
public class StartJobTest extends AppTest {

    private void tutorialDone() {
        // The same file and key that skipping the tutorial writes, as skipTutorial checks.
        app.getSharedPreferences("TALRENIX", Context.MODE_PRIVATE).edit()
                .putBoolean("preference_tutorial_finished", true).commit();
    }

    private void logIn() {
        // A user built locally with fixed values; nothing here contacts a server.
        User user = new User();
        user.setUserId(7);
        user.setLogin("reader@example.com");
        user.setToken("token");
        SessionManager.getInstance().logIn(user);
    }

    private Intent launch() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Advances the looper clock one second so the splash's delayed routing runs before the
        // started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheTutorialEvenToALoggedUser() {
        logIn();
        assertEquals(TutorialActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aGuestWhoSawTheTutorialLands() {
        tutorialDone();
        assertEquals(LandingActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aLoggedUserGoesToTheLibrarySyncingOnlyWhenSyncedBefore() {
        tutorialDone();
        logIn();
        Intent first = launch();
        assertEquals(LibraryActivity.class.getName(), first.getComponent().getClassName());
        // Without "sync_library" the extra is absent altogether, not merely false.
        assertFalse(first.hasExtra("EXTRA_SHOULD_SYNC_ON_START"));
        app.getSharedPreferences("CDL", Context.MODE_PRIVATE).edit().putBoolean("sync_library", true).commit();
        // The first launch's intent was already consumed, so this reads the second launch, which
        // now carries the extra as true.
        assertTrue(launch().getBooleanExtra("EXTRA_SHOULD_SYNC_ON_START", false));
    }

    private Intent skipTutorial() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        tutorial.findViewById(com.talrenix.reader.R.id.skipButton).performClick();
        // Skipping both finishes the tutorial and stores the flag that later launches read.
        assertTrue(tutorial.isFinishing());
        assertTrue(app.getSharedPreferences("TALRENIX", Context.MODE_PRIVATE)
                .getBoolean("preference_tutorial_finished", false));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void skippingTheTutorialLeadsAGuestToLanding() {
        assertEquals(LandingActivity.class.getName(), skipTutorial().getComponent().getClassName());
    }

    @Test
    public void skippingTheTutorialLeadsALoggedUserToTheLibrary() {
        logIn();
        assertEquals(LibraryActivity.class.getName(), skipTutorial().getComponent().getClassName());
    }

    @Test
    public void anIndicatorTapShowsItsPage() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        android.widget.RadioGroup indicators = tutorial.findViewById(com.talrenix.reader.R.id.radioGroup);
        // The first indicator is checked when the tutorial opens, and tapping another moves the
        // check to it.
        assertEquals(com.talrenix.reader.R.id.firstIndicator, indicators.getCheckedRadioButtonId());
        ((android.widget.RadioButton) tutorial.findViewById(com.talrenix.reader.R.id.fourthIndicator)).performClick();
        assertEquals(com.talrenix.reader.R.id.fourthIndicator, indicators.getCheckedRadioButtonId());
    }
}
