/*
 * Exercises registration from the landing screen. fromLanding opens the form and returns its
 * controller; fill writes the six fields in order; submitShows clears earlier messages, submits,
 * and searches the window for a message's text. One test registers with a simulated network
 * location, then drops the local user and logs in again through LoginJobTest.submit. Another walks
 * the form's checks in order, including the privacy policy round trip. The last shows the failure
 * message for an e-mail the server already holds.
 */
package com.talrenix.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.talrenix.AppTest;
import com.talrenix.library.activities.LibraryActivity;
import com.talrenix.reader.R;
import com.talrenix.ui.landing.LandingActivity;
import com.talrenix.ui.login.LoginJobTest;
import com.talrenix.ui.privacypolicy.PrivacyPolicyActivity;
import com.talrenix.utils.SessionManager;
import com.talrenix.utils.Validator;

import java.util.ArrayList;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Job "register": the form from the landing screen, its rules, the privacy policy and the nearest partner. */
public class RegisterJobTest extends AppTest {

    /**
     * Returns the controller rather than the activity, so a test can deliver later intents to the
     * same form with newIntent.
     */
    private ActivityController<RegisterActivity> fromLanding() {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.registerButton).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup();
    }

    /** Name, surname, e-mail, phone, password, repeated password. */
    private static void fill(RegisterActivity register, String... values) {
        // The ids follow the argument order; fewer than six values throws
        // ArrayIndexOutOfBoundsException, and extra values are ignored.
        int[] ids = {R.id.nameEditText, R.id.surnameEditText, R.id.emailEditText, R.id.phoneNumberEditText,
                R.id.passwordEditText, R.id.repeatPasswordEditText};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) register.findViewById(ids[i])).setText(values[i]);
        }
    }

    /** Submits the form; true when the message is shown on the screen (the one before it is cleared first). */
    private static boolean submitShows(RegisterActivity register, int message) {
        // A crouton from the previous submit would still be in the window and could match a stale
        // message, so all are cancelled first.
        Crouton.cancelAllCroutons();
        register.findViewById(R.id.submitButton).performClick();
        ShadowLooper.idleMainLooper();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects any view whose text contains the string, ignoring case.
        register.getWindow().getDecorView().findViewsWithText(found, register.getString(message), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void aNewUserRegistersAtTheNearestPartnerArrivesInTheLibraryAndLaterLogsIn() throws Throwable {
        // The permission and a network fix are in place before the form exists, so registration
        // can pick the nearest partner from that location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location barcelona = new Location(LocationManager.NETWORK_PROVIDER);
        barcelona.setLatitude(41.39);
        barcelona.setLongitude(2.17);
        barcelona.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(barcelona);

        RegisterActivity register = fromLanding().get();
        // The phone is left empty and registration still succeeds, so an empty phone passes the
        // checks.
        fill(register, "Ana", "Puig", "ana@example.com", "", "secret1", "secret1");
        // Without ticking the policy, submit stops at the policy message, as the rules test shows.
        register.findViewById(R.id.policyCheckbox).performClick();
        register.findViewById(R.id.submitButton).performClick();

        waitFor(register::isFinishing);
        Intent library = shadowOf(app).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), library.getComponent().getClassName());
        assertTrue(library.getBooleanExtra(LibraryActivity.EXTRA_SHOULD_SYNC_ON_START, false));
        assertTrue(SessionManager.getInstance().userIsLogged());
        int id = SessionManager.getInstance().getUser().getUserId();
        assertTrue(app.getDatabasePath(id + ".db").exists());
        // the stub's shop in Barcelona
        assertEquals("2102", app.getSharedPreferences("CDL", Context.MODE_PRIVATE).getString("idPartner", null));

        // a fresh app state without the session: the new account logs in from the login page
        SessionManager.getInstance().getUser().deleteUser();
        // Starts without the registration's in-memory state, so the login that follows must work
        // from the server account alone.
        freshProcess();
        LoginJobTest.submit(app, "ana@example.com", "secret1");
        waitFor(() -> SessionManager.getInstance().userIsLogged());
        // The same id proves the login matched the account just registered.
        assertEquals(id, SessionManager.getInstance().getUser().getUserId());
    }

    @Test
    public void theFormsRulesEachGiveTheirMessageAndTheAcceptedPolicyComesBack() {
        ActivityController<RegisterActivity> controller = fromLanding();
        RegisterActivity register = controller.get();

        fill(register, "Ana", "", "rules@example.com", "", "secret1", "secret1");
        // The surname is empty and the policy unticked, yet the policy message shows, so the
        // policy check comes before the mandatory-fields check.
        assertTrue(submitShows(register, R.string.debes_aceptar_politica));

        // Accepting on the policy screen starts an intent back with EXTRA_POLICY_ACCEPTED;
        // newIntent hands it to the same form, whose typed fields are kept.
        register.findViewById(R.id.privacyPolicyLink).performClick();
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        privacy.findViewById(R.id.acceptPolicyButton).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertTrue(privacy.isFinishing());
        assertTrue(back.getBooleanExtra("EXTRA_POLICY_ACCEPTED", false));
        controller.newIntent(back);

        // With the policy now accepted and the surname still empty, the mandatory-fields message
        // shows.
        assertTrue(submitShows(register, R.string.fill_mandatory_fields));
        fill(register, "Ana", "Puig", "rules@example", "", "secret1", "secret1");
        // With all fields filled, "rules@example" is refused as an e-mail.
        assertTrue(submitShows(register, R.string.email_not_valid));
        fill(register, "Ana", "Puig", "rules@example.com", "12-34", "secret1", "secret1");
        // "12-34" is refused, while the empty phone earlier passed, so the phone check applies
        // only to a non-empty value.
        assertTrue(submitShows(register, R.string.phone_not_valid));
        fill(register, "Ana", "Puig", "rules@example.com", "+34600111222", "secret1", "secret2");
        // The e-mail and phone are valid here, so the password mismatch is the only rule left to
        // report.
        assertTrue(submitShows(register, R.string.pass_dont_match));
        assertFalse(register.isFinishing());

        // A space in the local part makes an e-mail invalid; nine digits make a valid phone and
        // eight do not.
        assertTrue(Validator.isValidEmail("a.b@example.com"));
        assertFalse(Validator.isValidEmail("a b@example.com"));
        assertTrue(Validator.isValidPhoneNumer("600111222"));
        assertFalse(Validator.isValidPhoneNumer("60011122"));
    }

    @Test
    public void anExistingEmailWithAnotherPasswordFailsTheRegistration() throws Throwable {
        server.addUser("taken@example.com", "theirs");
        RegisterActivity register = fromLanding().get();
        fill(register, "Ana", "Puig", "taken@example.com", "", "mine12", "mine12");
        register.findViewById(R.id.policyCheckbox).performClick();
        register.findViewById(R.id.submitButton).performClick();

        // The list is reused across polls and may collect duplicates; only whether it is empty
        // matters.
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            register.getWindow().getDecorView().findViewsWithText(found, register.getString(R.string.register_failed),
                    View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        assertFalse(SessionManager.getInstance().userIsLogged());
        assertFalse(register.isFinishing());
    }
}
