/*
 * Logs in, adds one book on the server and runs LibrarySyncJob synchronously, so the local library
 * holds it before the report screen builds its list of titles. Sending with an empty description
 * must start nothing and keep the screen open. With a description, the screen starts a chooser
 * that wraps an ACTION_SEND e-mail. Its recipient comes from resources, and its body carries the
 * chosen title, the user's e-mail and the description.
 */
package com.talrenix.ui.reportaproblem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.talrenix.AppTest;
import com.talrenix.jobs.LibrarySyncJob;
import com.talrenix.reader.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Job "report a problem": the library's titles to choose from, and the e-mail the report becomes. */
public class ReportAProblemJobTest extends AppTest {

    @Test
    public void aReportOpensAnEmailWithTheChosenBookAndAnEmptyOneIsRefused() throws Throwable {
        logIn("reporter@example.com", "secret");
        server.addToLibrary("reporter@example.com", "9788400000011");
        // onRun runs on the test thread, so the sync is complete before the next line.
        new LibrarySyncJob().onRun();

        ReportAProblemActivity report = Robolectric.buildActivity(ReportAProblemActivity.class).setup().get();
        Spinner books = report.findViewById(R.id.booksSpinner);
        // Only one book was synced, yet the spinner holds two entries; index 1 is the one used as
        // the book's title.
        assertEquals(2, books.getCount());
        books.setSelection(1);
        String title = books.getSelectedItem().toString();

        report.findViewById(R.id.sendButton).performClick();
        ShadowLooper.idleMainLooper();
        // An empty description is refused: nothing is started and the screen stays open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(report.isFinishing());

        ((EditText) report.findViewById(R.id.problemDescriptionTextView)).setText("The pages are blank");
        report.findViewById(R.id.sendButton).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real e-mail intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(app.getString(R.string.report_mail_talrenix_recipient), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(title) && body.contains("reporter@example.com") && body.contains("The pages are blank"));
        assertTrue(report.isFinishing());
    }
}
