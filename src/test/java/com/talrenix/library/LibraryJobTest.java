package com.talrenix.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrenix.AppTest;
import com.talrenix.TalrenixApp;
import com.talrenix.library.activities.LibraryActivity;
import com.talrenix.model.Book;
import com.talrenix.reader.R;
import com.talrenix.views.BookItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Job "library": the library screen as the app starts it, against the stub server. */
public class LibraryJobTest extends AppTest {
    static final String CASA = "9788400000011", CARTAS = "9788400000028";

    private LibraryActivity activity;

    /** A user of the stub with two books in the library, and the library screen started with the sync. */
    private LibraryActivity startSynced(String email) throws Throwable {
        logIn(email, "secret");
        server.addToLibrary(email, CASA);
        server.addToLibrary(email, CARTAS);
        Intent intent = new Intent(app, LibraryActivity.class).putExtra(LibraryActivity.EXTRA_SHOULD_SYNC_ON_START, true);
        activity = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        waitFor(() -> shelf().size() == 2 && cover(CASA).exists() && cover(CARTAS).exists());
        return activity;
    }

    private static File cover(String isbn) {
        return new File(TalrenixApp.getWorkingDirectory(), isbn + ".jpg");
    }

    private ListView list() {
        return activity.findViewById(R.id.bookshelfListView);
    }

    /** The books in the shelf's rows. */
    private List<Book> shelf() {
        ShadowLooper.idleMainLooper();
        ListView list = list();
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<Book> books = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            books.add(((BookItemView) list.getChildAt(i)).getBook());
        }
        return books;
    }

    private BookItemView row(String isbn) {
        for (int i = 0; i < list().getChildCount(); i++) {
            BookItemView row = (BookItemView) list().getChildAt(i);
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
        notifyAndLayout();
        assertTrue(((ImageView) row(CASA).findViewById(R.id.bookItemCover)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    private void notifyAndLayout() {
        ((android.widget.BaseAdapter) list().getAdapter()).notifyDataSetChanged();
        shelf();
    }
}
