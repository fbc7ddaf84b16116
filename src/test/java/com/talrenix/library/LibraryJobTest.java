package com.talrenix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.talrenix.AppTest;
import com.talrenix.TalrenixApp;
import com.talrenix.library.activities.LibraryActivity;
import com.talrenix.library.fragments.DrawerMenu;
import com.talrenix.model.Book;
import com.talrenix.ui.WebViewActivity;
import com.talrenix.ui.collection.CollectionActivity;
import com.talrenix.ui.filter.FiltersActivity;
import com.talrenix.ui.myaccount.MyAccountActivity;
import com.talrenix.ui.reportaproblem.ReportAProblemActivity;
import com.talrenix.ui.settings.SettingsActivity;
import com.talrenix.reader.R;
import com.talrenix.views.BookItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DialogHelper;

/** Job "library": the library screen as the app starts it, against the stub server. */
public class LibraryJobTest extends AppTest {
    /**
     * Both are on the shelf in title order: Cartas desde el norte before La casa del faro.
     */
    static final String CASA = "9788400000011", CARTAS = "9788400000028";

    private org.robolectric.android.controller.ActivityController<LibraryActivity> controller;
    private LibraryActivity activity;

    /** A user of the stub with two books in the library, and the library screen started with the sync. */
    private void startSynced(String email) throws Throwable {
        logIn(email, "secret");
        server.addToLibrary(email, CASA);
        server.addToLibrary(email, CARTAS);
        Intent intent = new Intent(app, LibraryActivity.class).putExtra(LibraryActivity.EXTRA_SHOULD_SYNC_ON_START, true);
        controller = Robolectric.buildActivity(LibraryActivity.class, intent).setup();
        activity = controller.get();
        // Waits until both rows exist and both covers are bitmaps, before any test acts.
        waitFor(() -> shelf().size() == 2 && showsCover(CASA) && showsCover(CARTAS));
    }

    private boolean showsCover(String isbn) {
        // Only a BitmapDrawable counts as a shown cover; any other drawable is taken as not
        // loaded.
        return ((ImageView) row(isbn).findViewById(R.id.bookItemCover)).getDrawable() instanceof BitmapDrawable;
    }

    private ListView list() {
        return activity.findViewById(R.id.bookshelfListView);
    }

    /** The books in the shelf's rows. */
    private List<Book> shelf() {
        // Runs pending main-thread work, such as adapter updates, before the rows are read.
        ShadowLooper.idleMainLooper();
        ListView list = list();
        // A ListView has children only once it is laid out. A 480×2000 layout leaves room for the
        // rows these tests expect.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<Book> books = new ArrayList<>();
        // Only laid-out children are read, so a row outside the 2000 px would be missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            books.add(((BookItemView) list.getChildAt(i)).getBook());
        }
        return books;
    }

    private BookItemView row(String isbn) {
        for (int i = 0; i < list().getChildCount(); i++) {
            BookItemView row = (BookItemView) list().getChildAt(i);
            // Calling isbn.equals keeps a row whose book has no ISBN from throwing.
            if (isbn.equals(row.getBook().getIsbn())) return row;
        }
        throw new AssertionError("no row for " + isbn);
    }

    @Test
    public void theStartSyncShowsBothBooksWithTheirCovers() throws Throwable {
        startSynced("shelf@example.com");
        List<Book> books = shelf();
        assertEquals("Cartas desde el norte", books.get(0).getTitulo());
        assertEquals("La casa del faro", books.get(1).getTitulo());
        // The cover was saved in the working directory as <isbn>.jpg.
        assertTrue(new File(TalrenixApp.getWorkingDirectory(), CASA + ".jpg").exists());
    }

    /** Books on the shelf, the store entry left out. */
    private List<String> shelfIsbns() {
        List<String> isbns = new ArrayList<>();
        for (Book book : shelf()) {
            if (!book.isBookVoid()) isbns.add(book.getIsbn());
        }
        return isbns;
    }

    private void clickPositive(String dialogTag) {
        ShadowLooper.idleMainLooper();
        // Dialogs are DialogHelper fragments found by tag. The positive button is clicked as a
        // user would.
        DialogHelper dialog = (DialogHelper) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void drawer(DrawerMenu.Action action) {
        ListView menu = activity.findViewById(R.id.drawerMenuList);
        // Relies on the menu listing every Action in declaration order, so an action's index in
        // values() is its position.
        menu.performItemClick(null, java.util.Arrays.asList(DrawerMenu.Action.values()).indexOf(action), 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aBookDownloadsIntoTheWorkingDirectoryAFilterNarrowsTheShelfAndTheBookCanBeRemoved() throws Throwable {
        startSynced("download@example.com");
        // an expired token: the reader file is asked again once the session is renewed
        server.expireTokens("download@example.com");
        // Asks for the reader file with the expired token, so the renewal runs before the
        // download.
        TalrenixApp.getInstance().getServicesClient().saveFileLectorExtendido(
                com.talrenix.utils.SessionManager.getInstance().getUser().getUserId(), CASA);
        row(CASA).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnDescargar).performClick();
        // This is the manager's own Book, whose state changes as the download runs, so it can be
        // polled.
        Book book = TalrenixApp.getInstance().getLibraryManager().findBookByIsbn(CASA);
        File file = new File(TalrenixApp.getWorkingDirectory(), CASA + ".zip");
        waitFor(() -> book.isDownloaded() && file.exists());
        // The store entry is left out; both books stay, in title order.
        assertEquals(java.util.Arrays.asList(CARTAS, CASA), shelfIsbns());
        assertEquals(activity.getString(R.string.book_item_progress, 0),
                ((TextView) row(CASA).findViewById(R.id.bookItemStatus)).getText().toString());

        drawer(DrawerMenu.Action.FILTERS);
        Intent filters = shadowOf(app).getNextStartedActivity();
        assertEquals(FiltersActivity.class.getName(), filters.getComponent().getClassName());
        // Pausing and stopping the library as a covering screen would; restart and resume then
        // show the shelf under the new filter.
        controller.pause().stop();
        FiltersActivity screen = Robolectric.buildActivity(FiltersActivity.class, filters).setup().get();
        // With only the downloaded filter ticked, only CASA is left.
        screen.findViewById(R.id.checkBoxDownloaded).performClick();
        screen.finish();
        controller.restart().resume();
        assertEquals(java.util.Collections.singletonList(CASA), shelfIsbns());

        row(CASA).performLongClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.darkIndexButton).performClick();
        // The downloaded book's index lists 3 chapters.
        assertEquals(3, ((ListView) activity.findViewById(R.id.chapterList)).getAdapter().getCount());
        activity.findViewById(R.id.removeBookButton).performClick();
        // The removal happens only after the confirmation dialog's positive button.
        clickPositive("removeBookDialog");
        assertFalse(book.isDownloaded());
        assertFalse(file.exists());
    }

    @Test
    public void theDrawerOpensEachScreenItNames() throws Throwable {
        startSynced("drawer@example.com");
        // Store and wishlist open the web screen with a URL extra. The other screens get none, so
        // getStringExtra returns null.
        Object[][] screens = {
                {DrawerMenu.Action.STORE, WebViewActivity.class, "https://www.ebookshop.example/"},
                {DrawerMenu.Action.WISHLIST, WebViewActivity.class, "https://www.ebookshop.example/wishlist"},
                {DrawerMenu.Action.FILTERS, FiltersActivity.class, null},
                {DrawerMenu.Action.MY_ACCOUNT, MyAccountActivity.class, null},
                {DrawerMenu.Action.SETTINGS, SettingsActivity.class, null},
                {DrawerMenu.Action.REPORT_A_PROBLEM, ReportAProblemActivity.class, null}};
        for (Object[] screen : screens) {
            drawer((DrawerMenu.Action) screen[0]);
            // getNextStartedActivity takes the intent off Robolectric's list, so each round reads
            // the screen its own click started.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), started.getComponent().getClassName());
            assertEquals(screen[2], started.getStringExtra("URL"));
        }
        // A book added at the stub shows only after SYNC fetches the library again.
        server.addToLibrary("drawer@example.com", "9788400000035");
        drawer(DrawerMenu.Action.SYNC);
        waitFor(() -> shelfIsbns().size() == 3);
    }

    @Test
    public void aSearchNarrowsTheShelf() throws Throwable {
        startSynced("search@example.com");
        activity.findViewById(R.id.menu_search).performClick();
        ShadowLooper.idleMainLooper();
        // The text field sits inside the SearchView, and the loop climbs its parents to reach it.
        // setQuery with true submits as pressing search would.
        android.view.View field = activity.findViewById(androidx.appcompat.R.id.search_src_text);
        while (!(field instanceof SearchView)) field = (android.view.View) field.getParent();
        ((SearchView) field).setQuery("faro", true);
        // Only CASA's title contains "faro".
        assertEquals(java.util.Collections.singletonList(CASA), shelfIsbns());
    }

    @Test
    public void theMultipleSelectionDownloadsTheSelectedBooks() throws Throwable {
        startSynced("selection@example.com");
        drawer(DrawerMenu.Action.FILTERS);
        Robolectric.buildActivity(FiltersActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
                .findViewById(R.id.checkBoxUnread).performClick();
        // The unread filter is chosen before the selection, and it must still hold once the
        // downloads end.
        drawer(DrawerMenu.Action.MULTIPLE_DOWNLOAD);
        activity.findViewById(R.id.selectAllButton).performClick();
        activity.findViewById(R.id.rlAcceptButton).performClick();
        ShadowLooper.idleMainLooper();
        File casa = new File(TalrenixApp.getWorkingDirectory(), CASA + ".zip");
        File cartas = new File(TalrenixApp.getWorkingDirectory(), CARTAS + ".zip");
        // Both zips exist and no book is still downloading, so every status is final.
        waitFor(() -> casa.exists() && cartas.exists() && !TalrenixApp.getInstance().getLibraryManager().hasDownloadingBooks());
        for (String isbn : shelfIsbns()) assertTrue(row(isbn).getBook().isDownloaded());
        assertEquals(2, shelfIsbns().size());
        // NOT_READED is what the unread checkbox set before the selection.
        assertEquals("the filters of before the selection", java.util.Collections.singleton(
                com.talrenix.model.BookStatusFilter.NOT_READED), TalrenixApp.getInstance().getLibraryManager().getFilters());
    }

    @Test
    public void aNewCollectionTakesTheBookOpensAndIsDeletedByALongPress() throws Throwable {
        startSynced("collection@example.com");
        row(CASA).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btnCollection).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // recreate() below rebuilds the screen as a configuration change does. The open dialog
        // must come back once, not twice.
        org.robolectric.android.controller.ActivityController<CollectionActivity> rotated =
                Robolectric.buildActivity(CollectionActivity.class, request.intent).setup();
        rotated.get().findViewById(R.id.btnAdd).performClick();
        ShadowLooper.idleMainLooper();
        rotated.recreate();
        assertEquals("a rotated screen keeps its one dialog", 1, rotated.get().getSupportFragmentManager().getFragments()
                .stream().filter(f -> "CREATE_COLLECTION".equals(f.getTag())).count());
        // That screen is dropped, and a fresh one carries on the flow.
        rotated.pause().stop().destroy();
        CollectionActivity collections = Robolectric.buildActivity(CollectionActivity.class, request.intent).setup().get();
        collections.findViewById(R.id.btnAdd).performClick();
        ShadowLooper.idleMainLooper();
        DialogHelper create = (DialogHelper) collections.getSupportFragmentManager().findFragmentByTag("CREATE_COLLECTION");
        AlertDialog dialog = (AlertDialog) create.getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Positive with an empty name keeps the dialog open.
        assertTrue("an empty name is refused", dialog.isShowing());
        // The name field is the first child of the dialog's custom view.
        android.widget.EditText name = (android.widget.EditText) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        name.setText("Verano");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(collections.isFinishing());
        // Robolectric returns no result by itself, so the collection screen's result intent is
        // handed to the library by hand.
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, shadowOf(collections).getResultIntent());
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.rlBackground).performClick();
        ShadowLooper.idleMainLooper();

        List<Book> shelf = shelf();
        // CASA is now inside the collection: a collection row, then CARTAS.
        assertEquals(2, shelf.size());
        assertEquals("Verano", shelf.get(0).getTitleCollection());
        assertEquals(CARTAS, shelf.get(1).getIsbn());
        // Opening the collection shows only its book.
        list().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Collections.singletonList(CASA), shelfIsbns());
        // Back leaves the collection for the top level.
        activity.onBackPressed();
        assertEquals("Verano", shelf().get(0).getTitleCollection());
        // A confirmed long press deletes the collection and puts CASA back on the shelf.
        list().getChildAt(0).performLongClick();
        clickPositive("removeBookDialog");
        assertEquals(java.util.Arrays.asList(CARTAS, CASA), shelfIsbns());
    }

    /** The store detail brings the running library to the front with a request, as its buttons do. */
    private void fromStoreDetail(String extra, String isbn) {
        // The intent is delivered while paused, as Android does for an activity reordered to the
        // front; resume then acts on it.
        controller.pause();
        controller.newIntent(new Intent(app, LibraryActivity.class).putExtra(extra, isbn)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        controller.resume();
        ShadowLooper.idleMainLooper();
    }

    private static void assertReaderStartedFor(LibraryActivity activity, String isbn) {
        // The reader is started for a result; only its class and the bookISBN extra are checked.
        Intent reader = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.talrenix.readium.ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(isbn, reader.getStringExtra("bookISBN"));
    }

    @Test
    public void theStoreDetailsRequestsDownloadAndOpenABookAndTheShelfsTapOpensItToo() throws Throwable {
        startSynced("store@example.com");
        fromStoreDetail(LibraryActivity.EXTRA_DOWNLOAD_BOOK, CARTAS);
        Book book = TalrenixApp.getInstance().getLibraryManager().findBookByIsbn(CARTAS);
        waitFor(book::isDownloaded);
        fromStoreDetail(LibraryActivity.EXTRA_OPEN_BOOK, CARTAS);
        assertReaderStartedFor(activity, CARTAS);
        // Reads the rows again, since the download changed CARTAS's row.
        shelf();
        row(CARTAS).performClick();
        ShadowLooper.idleMainLooper();
        assertReaderStartedFor(activity, CARTAS);
    }

    @Test
    public void aSyncReplacesTheBooksKeepingWhatWasDownloadedAlsoInTheDatabase() throws Throwable {
        startSynced("resync@example.com");
        fromStoreDetail(LibraryActivity.EXTRA_DOWNLOAD_BOOK, CASA);
        waitFor(() -> TalrenixApp.getInstance().getLibraryManager().findBookByIsbn(CASA).isDownloaded());
        server.addToLibrary("resync@example.com", "9788400000035");
        // A book only the local library has, which the next sync must drop from the database.
        Book gone = new Book();
        gone.setIsbn("9788400000042");
        gone.setBookId(1004L);
        gone.setTitleCollection("El jardín de las horas");
        TalrenixApp.getInstance().getLibraryManager().updateBook(gone);
        // as the store detail asks after adding a free book
        controller.pause();
        controller.newIntent(new Intent(app, LibraryActivity.class).putExtra(LibraryActivity.EXTRA_SHOULD_SYNC_ON_START, true));
        controller.resume();
        waitFor(() -> shelfIsbns().contains("9788400000035") && shelfIsbns().size() == 3);
        assertTrue(TalrenixApp.getInstance().getLibraryManager().findBookByIsbn(CASA).isDownloaded());
        // A new manager reads what was stored, not the in-memory state.
        com.talrenix.managers.LibraryManager stored = new com.talrenix.managers.LibraryManager(TalrenixApp.getInstance());
        assertTrue(stored.findBookByIsbn(CASA).isDownloaded());
        assertFalse(stored.findBookByIsbn(CARTAS).isDownloaded());
        assertNotNull(stored.findBookByIsbn("9788400000035"));
        assertEquals("a book the server no longer lists is not stored", null, stored.findBookByIsbn("9788400000042"));
    }

    @Test
    public void aDownloadTheServerRefusesLeavesTheBookNotDownloaded() throws Throwable {
        startSynced("refused@example.com");
        // A book the stub does not list for this user, so its download is refused.
        Book notOwned = new Book();
        notOwned.setIsbn("9788400000042");
        notOwned.setBookId(1004L);
        notOwned.setTitulo("El jardín de las horas");
        TalrenixApp.getInstance().getLibraryManager().updateBook(notOwned);
        fromStoreDetail(LibraryActivity.EXTRA_DOWNLOAD_BOOK, "9788400000042");
        Book book = TalrenixApp.getInstance().getLibraryManager().findBookByIsbn("9788400000042");
        // The summary file is still written. Downloading having stopped means the refusal has been
        // handled.
        waitFor(() -> new File(book.getSummaryFilePath()).exists() && !book.isDownloading());
        assertFalse(book.isDownloaded());
        shelf();
        // A refused download leaves no progress bar showing.
        assertEquals(android.view.View.GONE, row("9788400000042").findViewById(R.id.bookItemDownloadProgress).getVisibility());
    }

    @Test
    public void filtersShowTheBooksMatchingAnyOfThemAndTheyAndTheSortAreKeptForTheNextStart() throws Throwable {
        startSynced("filters@example.com");
        fromStoreDetail(LibraryActivity.EXTRA_DOWNLOAD_BOOK, CASA);
        waitFor(() -> TalrenixApp.getInstance().getLibraryManager().findBookByIsbn(CASA).isDownloaded());
        drawer(DrawerMenu.Action.FILTERS);
        FiltersActivity screen = Robolectric.buildActivity(FiltersActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        // Filters combine with OR. Without-download alone gives CARTAS, and adding downloaded
        // gives both.
        screen.findViewById(R.id.checkBoxWithoutDownloading).performClick();
        assertEquals(java.util.Collections.singletonList(CARTAS), shelfIsbns());
        screen.findViewById(R.id.checkBoxDownloaded).performClick();
        assertEquals(java.util.Arrays.asList(CARTAS, CASA), shelfIsbns());
        // Dropping without-download leaves downloaded alone, and the author sort keeps that one
        // book.
        screen.findViewById(R.id.checkBoxWithoutDownloading).performClick();
        screen.findViewById(R.id.radioButtonAuthor).performClick();
        assertEquals(java.util.Collections.singletonList(CASA), shelfIsbns());

        // A new manager reads the stored filters and sort, as the next start would.
        com.talrenix.managers.LibraryManager next = new com.talrenix.managers.LibraryManager(TalrenixApp.getInstance());
        assertEquals(java.util.Collections.singleton(com.talrenix.model.BookStatusFilter.DOWNLOADED), next.getFilters());
        assertEquals(com.talrenix.managers.LibraryManager.Sort.AUTHOR, next.getSort());
    }
}
