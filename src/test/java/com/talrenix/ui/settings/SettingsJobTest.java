/*
 * Opens a new SettingsActivity for each check. The switch test turns both switches off, finishes
 * the screen and reopens it, so the off state must come from saved settings. The about and legal
 * buttons each start WebViewActivity on a bundled asset page. rate opens the rating panel
 * fragment, idles the looper so it is attached, and clicks one choice. A neutral rating needs a
 * comment before an incidence reaches the server; a satisfied one shows the store view, and back
 * does not close the screen.
 */
package com.talrenix.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.webkit.WebView;

import com.talrenix.AppTest;
import com.talrenix.reader.R;
import com.talrenix.ui.WebViewActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Job "settings": the two switches, the about and legal pages, and rating the app. */
public class SettingsJobTest extends AppTest {

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void switchesTurnedOffStayOffWhenTheScreenOpensAgain() {
        SettingsActivity settings = open();
        // Both switches start checked, and one click each turns them off.
        for (int id : new int[] {R.id.analyticsCheckbox, R.id.notificationsCheckbox}) {
            CheckBox box = settings.findViewById(id);
            assertTrue(box.isChecked());
            box.performClick();
        }
        // A new instance reads only saved state, so off values held just in the old views would
        // fail the checks below.
        settings.finish();
        SettingsActivity again = open();
        assertFalse(((CheckBox) again.findViewById(R.id.analyticsCheckbox)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.notificationsCheckbox)).isChecked());
    }

    @Test
    public void aboutAndLegalShowTheirPagesInTheWebView() {
        SettingsActivity settings = open();
        for (String page : new String[] {"about", "legal"}) {
            // Each click starts one intent, read at once so the two pages' intents never mix.
            settings.findViewById(page.equals("about") ? R.id.aboutButton : R.id.legalButton).performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals("file:///android_asset/" + page + ".html",
                    shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    private View rate(SettingsActivity settings, int button) {
        settings.findViewById(R.id.rateButton).performClick();
        ShadowLooper.idleMainLooper();
        // Idling commits the fragment; requireView throws IllegalStateException if the fragment
        // has no view.
        View panel = settings.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG").requireView();
        panel.findViewById(button).performClick();
        return panel;
    }

    @Test
    public void aNeutralRatingSendsTheCommentToTheStubThenThanks() throws Throwable {
        // Logging in gives the incidence a user e-mail to carry.
        logIn("rater@example.com", "secret");
        SettingsActivity settings = open();
        View panel = rate(settings, R.id.button_neutral);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.comment_view).getVisibility());
        panel.findViewById(R.id.button_send_comment).performClick();
        // Sending an empty comment posts nothing to the server.
        assertTrue(server.incidences().isEmpty());
        ((EditText) panel.findViewById(R.id.text_comment)).setText("Good, but slow to sync");
        panel.findViewById(R.id.button_send_comment).performClick();
        // Sending is asynchronous, so incidences are read only after the thanks view shows.
        waitFor(() -> panel.findViewById(R.id.thanks_view).getVisibility() == View.VISIBLE);
        Map<String, Object> incidence = server.incidences().get(0);
        // The e-mail is compared ignoring case.
        assertTrue("rater@example.com".equalsIgnoreCase((String) incidence.get("email")));
        assertEquals("Good, but slow to sync", incidence.get("comentario"));
    }

    @Test
    public void satisfiedLeadsToTheStoreAndBackStaysWithThePanel() {
        SettingsActivity settings = open();
        View panel = rate(settings, R.id.button_satisfied);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.play_store_view).getVisibility());
        // Back while the store panel shows must leave the activity open.
        settings.onBackPressed();
        assertFalse(settings.isFinishing());
    }
}
