/*
 * Drives the reader end to end through the shelf: helpers log in, add the book to the stub
 * library, run LibrarySyncJob synchronously and queue DownloadBookJob, then post OpenBookEvent so
 * LibraryActivity starts ReaderActivity, whose intent the test replays with Robolectric. Page
 * text, bookmarks, highlights and notes are read from the reader's navigator fragment and its list
 * dialogs, while the server's stored markups are polled through the stub. One test switches the
 * stub off to fill the local markup queue, and the After hook switches it back on so later tests
 * find it available.
 */
package com.talrenix.readium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrenix.AppTest;
import com.talrenix.TalrenixApp;
import com.talrenix.asynctask.ForegroundService;
import com.talrenix.events.OpenBookEvent;
import com.talrenix.jobs.LibrarySyncJob;
import com.talrenix.jobs.book.DownloadBookJob;
import com.talrenix.library.activities.LibraryActivity;
import com.talrenix.managers.LibraryManager;
import com.talrenix.model.Book;
import com.talrenix.reader.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job "reader": a downloaded book opened from the shelf, its markups kept and synced, finishing it. */
public class ReaderJobTest extends AppTest {
    /**
     * Shared ISBN of the EPUB tests; download and stored() use it, so each test's server markups
     * are keyed by its own email plus this ISBN.
     */
    private static final String ISBN = "9788400000011";

    @After
    public void serverBack() {
        // Runs even when a test fails midway, so a server left unavailable by the offline test
        // cannot make the next test's requests fail.
        server.setAvailable(true);
    }

    /** The sync requests waiting in the markups queue (Room refuses the main thread). */
    private int queued() {
        try {
            // get() blocks the test thread until the count is back, so callers can use the count
            // inside waitFor like any other condition.
            return java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> library().getMarkupList().size()).get();
        } catch (Exception e) {
            // Any failure, including an interrupted wait, becomes an AssertionError, so waitFor's
            // lambda needs no checked exception.
            throw new AssertionError(e);
        }
    }

    private LibraryManager library() {
        return TalrenixApp.getInstance().getLibraryManager();
    }

    /** Logs in, syncs the library and downloads the book as the library's download action queues it. */
    private Book downloadedBook(String email) throws Throwable {
        logIn(email, "secret");
        return download(email);
    }

    private Book download(String email) throws Throwable {
        // The stub's library must hold the book before the sync, otherwise findBookByIsbn below
        // has nothing to return.
        server.addToLibrary(email, ISBN);
        // onRun is called directly so the sync completes before the lookup; only the download goes
        // through the job manager.
        new LibrarySyncJob().onRun();
        Book book = library().findBookByIsbn(ISBN);
        TalrenixApp.getInstance().getJobManager().addJobInBackground(new DownloadBookJob(book));
        // The wait reads isDownloaded on the same Book instance handed to the job, so it ends only
        // once the job updates that object.
        waitFor(book::isDownloaded);
        return book;
    }

    /** Opens the book from the shelf as the pop-up's read button does; the reader as launched by the shelf. */
    private static ActivityController<ReaderActivity> open(LibraryActivity shelf, Book book) {
        // The shelf must already be created, since the event goes through the bus and not to a
        // specific activity; the reader it launches is recorded as a started-for-result intent.
        EventBus.getDefault().post(new OpenBookEvent(book, false));
        Intent intent = shadowOf(shelf).getNextStartedActivityForResult().intent;
        // Robolectric records the start but does not perform it, so the captured intent is handed
        // to a new controller; setup() runs create through resume.
        return Robolectric.buildActivity(ReaderActivity.class, intent).setup();
    }

    /** Closes the reader and hands its result to the shelf, as the system does. */
    private static void close(LibraryActivity shelf, ActivityController<ReaderActivity> reader) {
        // The launch intent and the result are read before the reader is destroyed; receiveResult
        // needs the original intent to match the shelf's pending request.
        Intent launched = reader.getIntent();
        Intent result = shadowOf(reader.get()).getResultIntent();
        // The reader is driven to destroy first, so whatever it does on pause, stop or destroy
        // happens before the shelf handles the result.
        reader.pause().stop().destroy();
        shadowOf(shelf).receiveResult(launched, Activity.RESULT_OK, result);
    }

    private static TextView page(ReaderActivity reader) {
        // The navigator fragment's root is a scrolling container whose first child is the page
        // TextView; a different navigator layout breaks these casts.
        ViewGroup scroll = (ViewGroup) reader.getSupportFragmentManager().findFragmentByTag("navigator").getView();
        return (TextView) scroll.getChildAt(0);
    }

    private static void select(ReaderActivity reader, String text) {
        Spannable page = (Spannable) page(reader).getText();
        // indexOf returns -1 when the text is not on the current page, which gives an invalid
        // selection, so callers must pick text from the page shown.
        int start = page.toString().indexOf(text);
        Selection.setSelection(page, start, start + text.length());
    }

    private static AlertDialog dialog() {
        // Idling first lets a dialog posted by a click be shown before the latest one is fetched.
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static int items(ReaderActivity reader, int button) {
        reader.findViewById(button).performClick();
        // The count is the number of rows in the list dialog the button opens, that is the
        // reader's bookmarks or highlights.
        return dialog().getListView().getAdapter().getCount();
    }

    /** The PDF page the reader shows: the pixels that are not white. */
    private static int inkedPixels(ReaderActivity reader) {
        ImageView view = (ImageView) reader.getSupportFragmentManager().findFragmentByTag("navigator").getView();
        Bitmap page = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The width is pinned, so a change in how the page is scaled fails here rather than in the
        // pixel counts.
        assertEquals(612, page.getWidth());
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        // Only opaque white 0xFFFFFFFF is excluded; any other value, antialiased grey included,
        // counts as ink.
        return (int) java.util.Arrays.stream(pixels).filter(pixel -> pixel != 0xFFFFFFFF).count();
    }

    /**
     * Native graphics mode makes Robolectric draw real pixels, which the PDF bitmap checks depend
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfBookOpensAtItsFirstPageDrawnAndKeepsThePageItMovesTo() throws Throwable {
        // A separate email and ISBN give this test its own PDF book, apart from the EPUB tests'
        // server markups.
        String email = "pdf@example.com", isbn = "9788400000035";
        logIn(email, "secret");
        server.addToLibrary(email, isbn);
        new LibrarySyncJob().onRun();
        Book book = library().findBookByIsbn(isbn);
        TalrenixApp.getInstance().getJobManager().addJobInBackground(new DownloadBookJob(book));
        waitFor(book::isDownloaded);
        LibraryActivity shelf = Robolectric.buildActivity(LibraryActivity.class).setup().get();

        ReaderActivity reader = open(shelf, book).get();
        assertEquals("Manual breve de astronomía", reader.getTitle().toString());
        int firstPage = inkedPixels(reader);
        // More than 1000 non-white pixels means something was drawn rather than a blank page.
        assertTrue(firstPage > 1000);
        reader.findViewById(R.id.nextButton).performClick();
        // The next page must be drawn and differ in ink count from the first; two pages with equal
        // counts would fail this check.
        assertTrue(inkedPixels(reader) > 1000 && inkedPixels(reader) != firstPage);
        waitFor(() -> {
            // The locator is stored as JSON text and saved asynchronously, so the book is looked
            // up again on each poll until one press of next shows "position":2.
            String locator = library().findBookByIsbn(isbn).getLocator();
            return locator != null && locator.contains("\"position\":2");
        });
    }

    @Test
    public void bookOpenedFromTheShelfKeepsItsMarkupsOnTheServerAndFinishingShowsItRead() throws Throwable {
        String email = "reader@example.com";
        Book book = downloadedBook(email);
        LibraryActivity shelf = Robolectric.buildActivity(LibraryActivity.class).setup().get();

        ActivityController<ReaderActivity> controller = open(shelf, book);
        ReaderActivity reader = controller.get();
        assertEquals("La casa del faro", reader.getTitle().toString());
        assertTrue(page(reader).getText().toString().startsWith("La llegada"));

        // One press of next moves from the chapter starting "La llegada" to the one starting "Las
        // cartas", where all the markups are made.
        reader.findViewById(R.id.nextButton).performClick();
        assertTrue(page(reader).getText().toString().startsWith("Las cartas"));
        reader.findViewById(R.id.bookmarkButton).performClick();
        select(reader, "Una farera");
        reader.findViewById(R.id.highlightButton).performClick();
        // Item 1 of the colour list is picked; its colour value is not asserted here.
        shadowOf(dialog()).clickOnItem(1);
        select(reader, "cartas de los barcos");
        reader.findViewById(R.id.noteButton).performClick();
        AlertDialog note = dialog();
        ((EditText) shadowOf(note).getView()).setText("Las cartas perdidas");
        // The note text was typed into the dialog's EditText before confirming, so the note
        // carries it to the server.
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> {
            // All four must reach the server: the bookmark's title, the highlighted quote, the
            // note text and the chapter's href inside the locations.
            String stored = server.markups(email, ISBN);
            return stored != null && stored.contains("Marcador") && stored.contains("Una farera")
                    && stored.contains("Las cartas perdidas") && stored.contains("chapter2.xhtml");
        });
        // Closing hands the reader's result to the shelf before the book is opened again.
        close(shelf, controller);

        // The book is fetched again from the library rather than reusing the first instance, so
        // the reopened reader starts from the stored state.
        ReaderActivity reopened = open(shelf, library().findBookByIsbn(ISBN)).get();
        reader = reopened;
        // The markups are restored asynchronously; two background-colour spans within the first
        // 200 characters are the highlight and the note.
        waitFor(() -> ((Spannable) page(reopened).getText()).getSpans(0, 200, BackgroundColorSpan.class).length == 2);
        // Reopening lands on the saved chapter starting "Las cartas", not on the first chapter.
        assertTrue(page(reader).getText().toString().startsWith("Las cartas"));
        assertEquals(1, items(reader, R.id.bookmarksButton));
        // The highlights list counts the plain highlight and the note together, giving 2.
        assertEquals(2, items(reader, R.id.highlightsButton));

        reader.findViewById(R.id.finishButton).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the finish dialog and idling the looper lets the reader finish itself.
        ShadowLooper.idleMainLooper();
        assertTrue(reader.isFinishing());
        waitFor(() -> server.finished(email, ISBN));
        assertTrue(library().findBookByIsbn(ISBN).isReaded());
        new LibrarySyncJob().onRun();
        // The finished flag set locally survives a fresh LibrarySyncJob, so the server's copy
        // reports the book finished too.
        assertTrue(library().findBookByIsbn(ISBN).isReaded());
    }

    /** The server's list of the book's markups of one kind ("bookmarks", "highlights", "notes"). */
    private static String stored(String email, String list) {
        String markups = server.markups(email, ISBN);
        try {
            // A book with no markups on the server yields "[]", the same text an emptied list
            // serializes to, so callers can wait for equals("[]") in both cases.
            return markups == null ? "[]" : new JSONObject(markups).getJSONArray(list).toString();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks an action of the highlights list's item (0 go to, 1 change colour, 2 edit note, 3 delete). */
    private static void act(ReaderActivity reader, int item, int action) {
        // Two dialogs open in turn, the list of highlights and then the chosen one's action menu;
        // each dialog() call idles the looper so the second dialog exists before it is clicked.
        reader.findViewById(R.id.highlightsButton).performClick();
        shadowOf(dialog()).clickOnItem(item);
        shadowOf(dialog()).clickOnItem(action);
    }

    @Test
    public void outlineMovesAndRemovingRestylingEditingAndDeletingMarkupsReachTheServer() throws Throwable {
        String email = "editor@example.com";
        Book book = downloadedBook(email);
        LibraryActivity shelf = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        ReaderActivity reader = open(shelf, book).get();
        reader.findViewById(R.id.outlineButton).performClick();
        // Outline entry 2 jumps to the chapter starting "La tormenta"; previous then returns to
        // "Las cartas", where the markups below are made.
        shadowOf(dialog()).clickOnItem(2);
        assertTrue(page(reader).getText().toString().startsWith("La tormenta"));
        reader.findViewById(R.id.previousButton).performClick();
        assertTrue(page(reader).getText().toString().startsWith("Las cartas"));

        // The bookmark button toggles: the first press adds a bookmark on the page and the second,
        // below, removes it until the server list is empty again.
        reader.findViewById(R.id.bookmarkButton).performClick();
        waitFor(() -> stored(email, "bookmarks").contains("Marcador"));
        // Waiting for the local list as well makes sure the reader knows the bookmark before the
        // second press toggles it off.
        waitFor(() -> items(reader, R.id.bookmarksButton) == 1);
        reader.findViewById(R.id.bookmarkButton).performClick();
        waitFor(() -> stored(email, "bookmarks").equals("[]"));

        select(reader, "Una farera");
        reader.findViewById(R.id.highlightButton).performClick();
        // Colour item 0 is stored on the server as FFEB3B; after the change action, palette item 2
        // is stored as 64B5F6.
        shadowOf(dialog()).clickOnItem(0);
        waitFor(() -> stored(email, "highlights").contains("FFEB3B"));
        waitFor(() -> items(reader, R.id.highlightsButton) == 1);
        // act(reader, 0, 1) opens the colour change for the first highlight; the next clickOnItem
        // picks the new colour in the palette dialog.
        act(reader, 0, 1);
        shadowOf(dialog()).clickOnItem(2);
        // The old colour must be gone, so the change replaces the highlight instead of adding a
        // second one.
        waitFor(() -> stored(email, "highlights").contains("64B5F6") && !stored(email, "highlights").contains("FFEB3B"));

        select(reader, "cartas de los barcos");
        reader.findViewById(R.id.noteButton).performClick();
        AlertDialog note = dialog();
        ((EditText) shadowOf(note).getView()).setText("primera");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> stored(email, "notes").contains("primera"));
        // The note also appears in the highlights list, making two entries.
        waitFor(() -> items(reader, R.id.highlightsButton) == 2);
        // Index 0 is the note here: editing it turns "primera" into "segunda", and the first
        // delete below empties the notes.
        act(reader, 0, 2);
        AlertDialog edit = dialog();
        ((EditText) shadowOf(edit).getView()).setText("segunda");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> stored(email, "notes").contains("segunda") && !stored(email, "notes").contains("primera"));

        // Deleting item 0 twice removes first the note, leaving one entry, then the highlight,
        // after which no background span remains on the page.
        act(reader, 0, 3);
        waitFor(() -> stored(email, "notes").equals("[]"));
        waitFor(() -> items(reader, R.id.highlightsButton) == 1);
        act(reader, 0, 3);
        waitFor(() -> stored(email, "highlights").equals("[]"));
        waitFor(() -> ((Spannable) page(reader).getText()).getSpans(0, 200, BackgroundColorSpan.class).length == 0);
    }

    @Test
    public void aChangeMadeOfflineIsQueuedAndSentByThePeriodicSync() throws Throwable {
        String email = "offline@example.com";
        Book book = downloadedBook(email);
        // the login started the sync service; the system runs it, and it arms the sync alarm
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
        // Robolectric records started services without running them, so the test creates the
        // service and delivers one start command itself, which schedules the alarm fired later.
        Robolectric.buildService(ForegroundService.class, service).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(alarm);

        LibraryActivity shelf = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        ReaderActivity reader = open(shelf, book).get();
        // With the stub unavailable the bookmark cannot be sent, so it waits in the local markups
        // queue.
        server.setAvailable(false);
        reader.findViewById(R.id.bookmarkButton).performClick();
        waitFor(() -> queued() == 1);
        // Nothing reached the server: its markups for this email and ISBN are still null.
        assertEquals(null, server.markups(email, ISBN));

        server.setAvailable(true);
        // Sending the alarm's PendingIntent triggers the periodic sync at once instead of after
        // its interval; an empty queue then means the waiting request was sent.
        alarm.operation.send();
        waitFor(() -> queued() == 0);
        assertTrue(server.markups(email, ISBN).contains("Marcador"));
    }

    @Test
    public void aBookDownloadedOnAFreshInstallGetsTheMarkupsSavedOnTheServer() throws Throwable {
        String email = "fresh@example.com";
        logIn(email, "secret");
        // Before the download the server already holds a position on chapter2, one highlight and
        // one bookmark; each location is a JSON object serialized to a string inside the payload.
        JSONObject chapter2 = new JSONObject().put("href", "/OEBPS/chapter2.xhtml").put("type", "application/xhtml+xml")
                .put("locations", new JSONObject().put("progression", 0).put("position", 2));
        // The highlight's location copies chapter2's and adds the text context: the text before
        // the quote and the quote itself.
        JSONObject quote = new JSONObject(chapter2.toString())
                .put("text", new JSONObject().put("before", "La casa del faro. ").put("highlight", "Una farera"));
        server.addMarkup(email, new JSONObject().put("isbn", ISBN)
                .put("position", new JSONObject().put("startLocation", chapter2.toString()).put("operationType", "UPDATE"))
                .put("highlights", new org.json.JSONArray().put(new JSONObject().put("startLocation", quote.toString())
                        .put("endLocation", quote.toString()).put("quote", "Una farera").put("color", "8BC34A").put("markTimestamp", 1)))
                .put("bookmarks", new org.json.JSONArray().put(new JSONObject().put("startLocation", chapter2.toString())
                        .put("title", "Marcador").put("markTimestamp", 2)))
                .toString());

        // download repeats the sync-and-download steps without a second login, since logIn ran
        // before the markups were seeded.
        Book book = download(email);
        LibraryActivity shelf = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        ReaderActivity reader = open(shelf, book).get();
        // One highlight span, the saved position on "Las cartas" and one bookmark show that the
        // server's markups were applied to this fresh install.
        waitFor(() -> ((Spannable) page(reader).getText()).getSpans(0, 200, BackgroundColorSpan.class).length == 1);
        assertTrue(page(reader).getText().toString().startsWith("Las cartas"));
        assertEquals(1, items(reader, R.id.bookmarksButton));
    }
}
