/*
 * Opens BookDetailActivity with Robolectric, from an ISBN extra or a store VIEW link, and polls
 * until either the download button text or an error dialog fragment appears, then checks its
 * buttons and the intents its clicks start. Sessions come from the shared logIn, library state
 * from a sync run through LibraryActivity or from direct LibraryDatabase writes, and server
 * effects from the stub's wishlist. Dialogs are looked up as DialogHelper fragments by tag, and
 * each started activity is taken, and so consumed, from the application's shadow.
 */
package com.talrenix.ui.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrenix.AppTest;
import com.talrenix.library.activities.LibraryActivity;
import com.talrenix.model.Book;
import com.talrenix.reader.R;
import com.talrenix.ui.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.LibraryDatabase;
import unnamed.DialogHelper;

/** Job "store book detail": a catalog book's detail opened by intent, its buttons, the wishlist and the errors. */
public class BookDetailJobTest extends AppTest {
    /**
     * The free EPUB is offered for adding, the paid ones for buying; the PDF also has no
     * look-inside.
     */
    private static final String FREE_EPUB = "9788400000011", PAID_EPUB = "9788400000028", PAID_PDF = "9788400000042";

    private BookDetailActivity open(Intent intent) throws InterruptedException {
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // Loading is asynchronous: the detail counts as ready once either the button text exists
        // or an errorDialog fragment was shown, and callers check which of the two happened.
        waitFor(() -> detail.findViewById(R.id.downloadButtonText) != null || dialog(detail, "errorDialog") != null);
        return detail;
    }

    private BookDetailActivity open(String isbn) throws InterruptedException {
        return open(new Intent(app, BookDetailActivity.class).putExtra("EXTRA_BOOK_ISBN", isbn));
    }

    private static DialogHelper dialog(BookDetailActivity detail, String tag) {
        // Returns null when no fragment has that tag, which tests use to assert a dialog is
        // absent.
        return (DialogHelper) detail.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // Depth-first search of the view tree for a TextView whose whole text equals the string; a
        // partial match does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private Intent clickAndGetStarted(BookDetailActivity detail, int id) throws InterruptedException {
        detail.findViewById(id).performClick();
        // peek waits without consuming; get then removes the intent, so a later check for no
        // started activity is not confused by it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aFreeBookIsAddedAndFoundInTheLibraryAfterTheSync() throws Throwable {
        logIn("free@example.com", "secret");
        BookDetailActivity detail = open(FREE_EPUB);
        assertEquals("La casa del faro", text(detail, R.id.txtTitulo));
        assertEquals(detail.getString(R.string.add_book_to_your_library), text(detail, R.id.downloadButtonText));

        // Adding a free book opens the library with sync-on-start and finishes the detail.
        Intent library = clickAndGetStarted(detail, R.id.btnDescargar);
        assertEquals(LibraryActivity.class.getName(), library.getComponent().getClassName());
        assertTrue(library.getBooleanExtra("EXTRA_SHOULD_SYNC_ON_START", false));
        assertTrue(detail.isFinishing());

        // Building the library with that intent runs the sync, after which the book appears in the
        // local database.
        Robolectric.buildActivity(LibraryActivity.class, library).setup();
        waitFor(() -> LibraryDatabase.getInstance().findBookByIsbn(FREE_EPUB) != null);
    }

    @Test
    public void aRefusedAddLeavesTheDetailOpenWithAToast() throws Throwable {
        logIn("refused@example.com", "secret");
        BookDetailActivity detail = open(FREE_EPUB);
        // Replacing the token after the detail has loaded makes the add fail on the stub while the
        // session still looks logged in.
        com.talrenix.utils.SessionManager.getInstance().getUser().setToken("expired");
        detail.findViewById(R.id.btnDescargar).performClick();
        String failed = detail.getString(R.string.fallo_al_agregar_libro);
        waitFor(() -> failed.equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // On failure the loading dialog is gone and no activity was started.
        assertNull(dialog(detail, "dialog loading"));
        assertTrue(!detail.isFinishing() && shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void aStoreLinkOpensAPaidBookWhoseBuyButtonOpensTheShopInTheWebView() throws Throwable {
        logIn("buyer@example.com", "secret");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ebookshop.example/libro?isbn=" + PAID_PDF));
        // The link resolves to the detail through the manifest's intent filter; the test then
        // targets the class explicitly, since Robolectric does not launch the resolved activity.
        assertEquals(BookDetailActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        BookDetailActivity detail = open(link.setClassName(app, BookDetailActivity.class.getName()));
        assertEquals(detail.getString(R.string.buy_book), text(detail, R.id.downloadButtonText));
        // a PDF has no preview to look inside
        assertEquals(View.GONE, detail.findViewById(R.id.btLookInside).getVisibility());

        Intent shop = clickAndGetStarted(detail, R.id.btnDescargar);
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        // The shop URL is the stub's base URL plus libro/ and the ISBN, because the base class
        // points the app's server setting at the stub.
        String url = server.baseUrl() + "libro/" + PAID_PDF;
        assertEquals(url, shop.getStringExtra("URL"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shop).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aUserWithoutShopOrFavouritesGetsNeitherBuyNorWishlist() throws Throwable {
        logIn("noshop@example.com", "secret");
        com.talrenix.model.User user = com.talrenix.utils.SessionManager.getInstance().getUser();
        // Both permissions are switched off on the session user before the detail opens, so they
        // are in place when it loads.
        user.setShopAllowed(false);
        user.setFavouritesAllowed(false);
        BookDetailActivity detail = open(PAID_EPUB);
        assertEquals(View.GONE, detail.findViewById(R.id.btnDescargar).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btAddToWishList).getVisibility());
    }

    @Test
    public void addingToTheWishlistShowsTheConfirmationAndLookInsideOpensThePreview() throws Throwable {
        // an add queued before the session ended runs logged out
        new com.talrenix.jobs.AddToWishListJob(1002L).onRun();
        // The wishlist check below expects a single entry, so the logged-out run above must not
        // have added one.
        logIn("wish@example.com", "secret");
        BookDetailActivity detail = open(PAID_EPUB);
        detail.findViewById(R.id.btAddToWishList).performClick();
        String added = detail.getString(R.string.detail_book_added_to_wishlist);
        // The confirmation is searched as text anywhere in the window rather than at a fixed view
        // id.
        waitFor(() -> shows(detail.getWindow().getDecorView(), added));
        assertEquals(List.of(1002L), server.wishlist("wish@example.com"));

        Intent preview = clickAndGetStarted(detail, R.id.btLookInside);
        assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview URL ends with the ISBN query of the EPUB, the format that offers
        // look-inside.
        assertTrue(preview.getStringExtra("URL").endsWith("isbn=" + PAID_EPUB));
    }

    @Test
    public void anUnknownIsbnShowsTheErrorDialogWhoseButtonLeaves() throws Throwable {
        logIn("unknown@example.com", "secret");
        // An ISBN the stub does not serve: open() returns on the error dialog, and no
        // downloading-info fragment is left behind.
        BookDetailActivity detail = open("9788400000099");
        DialogHelper error = dialog(detail, "errorDialog");
        assertNull(dialog(detail, "downloadingInfoFragment"));
        assertTrue(shows(error.getDialog().getWindow().getDecorView(),
                detail.getString(R.string.dialog_info_download_error_text)));
        ((AlertDialog) error.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void loggedOutTheFreeBookOffersTheDownloadWithoutLoginAndTheWishlistAsksForLogin() throws Throwable {
        // No login here: the free book offers the download without an account.
        BookDetailActivity detail = open(FREE_EPUB);
        assertEquals(detail.getString(R.string.detalle_descargar_sin_logear), text(detail, R.id.downloadButtonText));

        detail.findViewById(R.id.btAddToWishList).performClick();
        // The login-required dialog is posted, so the looper is idled before it is looked up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(shows(dialog(detail, "Connection Dialog").getDialog().getWindow().getDecorView(),
                detail.getString(R.string.user_must_be_logged_in_text)));

        // Logged out, the download button only finishes the detail and starts no activity.
        detail.findViewById(R.id.btnDescargar).performClick();
        assertTrue(detail.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aBookInTheLibraryIsDownloadedShownDownloadingOrOpenedByTheLibrary() throws Throwable {
        logIn("owner@example.com", "secret");
        server.addToLibrary("owner@example.com", PAID_EPUB);
        // Sync-on-start makes the library fetch the stub's library, so the paid book becomes
        // local.
        Robolectric.buildActivity(LibraryActivity.class,
                new Intent(app, LibraryActivity.class).putExtra("EXTRA_SHOULD_SYNC_ON_START", true)).setup();
        waitFor(() -> LibraryDatabase.getInstance().findBookByIsbn(PAID_EPUB) != null);

        BookDetailActivity detail = open(PAID_EPUB);
        assertEquals(detail.getString(R.string.download_book), text(detail, R.id.downloadButtonText));
        // the shelf starts downloading the shown book
        de.greenrobot.event.EventBus.getDefault().post(new com.talrenix.events.BookDownloadStartedEvent(
                com.talrenix.TalrenixApp.getInstance().getLibraryManager().findBookByIsbn(PAID_EPUB)));
        // The event is handled on the main looper; idling lets the button text update.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(detail.getString(R.string.book_is_downloading), text(detail, R.id.downloadButtonText));
        Intent download = clickAndGetStarted(detail, R.id.btnDescargar);
        // While downloading, the button brings the library to front with the ISBN in
        // EXTRA_DOWNLOAD_BOOK; the flags must be exactly reorder-to-front.
        assertEquals(PAID_EPUB, download.getStringExtra("EXTRA_DOWNLOAD_BOOK"));
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, download.getFlags());

        // Setting the library manager's downloading flag before opening makes the new detail show
        // the downloading text and progress icon at once.
        com.talrenix.TalrenixApp.getInstance().getLibraryManager().findBookByIsbn(PAID_EPUB).setDownloading(true);
        BookDetailActivity downloading = open(PAID_EPUB);
        assertEquals(detail.getString(R.string.book_is_downloading), text(downloading, R.id.downloadButtonText));
        assertEquals(View.VISIBLE, downloading.findViewById(R.id.pgDownloadIcon).getVisibility());

        // downloaded wins over the library's downloading flag
        Book book = LibraryDatabase.getInstance().findBookByIsbn(PAID_EPUB);
        // The database copy is marked downloaded and saved, so a new detail asks the library to
        // open the book instead of downloading it.
        book.setDownloaded(true);
        LibraryDatabase.getInstance().saveBooks(new ArrayList<>(List.of(book)));
        Intent openBook = clickAndGetStarted(open(PAID_EPUB), R.id.btnDescargar);
        assertEquals(LibraryActivity.class.getName(), openBook.getComponent().getClassName());
        assertEquals(PAID_EPUB, openBook.getStringExtra("EXTRA_OPEN_BOOK"));
    }

    @Test
    public void offlineTheCachedDetailIsShownAndAnUncachedOneGetsTheConnectionError() throws Throwable {
        // The first open, while online, caches the free book's detail.
        open(FREE_EPUB);
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // With no active network the cached detail still shows its title, while the paid book,
        // never opened before, gets the connection-needed error.
        assertEquals("La casa del faro", text(open(FREE_EPUB), R.id.txtTitulo));
        BookDetailActivity uncached = open(PAID_EPUB);
        assertTrue(shows(dialog(uncached, "errorDialog").getDialog().getWindow().getDecorView(),
                uncached.getString(R.string.need_connection_dialog_text)));
    }
}
