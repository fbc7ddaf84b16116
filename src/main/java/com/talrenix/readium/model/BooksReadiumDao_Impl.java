/*
 * Stores books, highlights, bookmarks and queued markup sync records in SQLite through Room, and
 * reads them back as LiveData, Flow, suspending results or plain lists. The constructor builds one
 * insertion adapter per table, a delete adapter for markups and one reusable prepared statement
 * per fixed UPDATE or DELETE; the DAO methods share these objects with a single
 * HighlightConverters instance. The suspending writes hand a Callable to CoroutinesRoom.execute,
 * which runs it on a database executor and resumes the caller's continuation with the result.
 * Every write, blocking or suspending, wraps its statement in beginTransaction,
 * setTransactionSuccessful and endTransaction, so an exception rolls it back. The observable reads
 * keep one bound query and rerun it when the invalidation tracker reports a change to their table;
 * deleteMarkups and getMarkups instead block the calling thread.
 */
package com.talrenix.readium.model;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;

import com.talrenix.model.BookmarkReadium;
import com.talrenix.model.HighlightConverters;
import com.talrenix.model.HighlightReadium;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import unnamed.MarkupsSyncEntity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import org.readium.r2.shared.publication.Locator;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BooksReadiumDao_Impl implements BooksReadiumDao {
  // Database that every adapter, shared statement and query below is built on; its transaction
  // calls wrap each write.
  private final RoomDatabase __db;

  // Shared by the highlight and bookmark adapters, updateHighlightStyle and the readers to turn
  // HighlightReadium.Style and Locator.Locations into column strings and back; writer and reader
  // must use the same converter or stored rows stop decoding.
  private final HighlightConverters __highlightConverters = new HighlightConverters();

  // Writes a BookReadium with INSERT OR REPLACE; only insertBook uses it.
  private final EntityInsertionAdapter<BookReadium> __insertionAdapterOfBookReadium;

  // Used by insertHighlight for a single row and by saveHighlightList for a batch.
  private final EntityInsertionAdapter<HighlightReadium> __insertionAdapterOfHighlightReadium;

  // Used by insertBookmark for a single row and by saveBookmarkList for a batch.
  private final EntityInsertionAdapter<BookmarkReadium> __insertionAdapterOfBookmarkReadium;

  // Used only by insertMarkups.
  private final EntityInsertionAdapter<MarkupsSyncEntity> __insertionAdapterOfMarkupsSyncEntity;

  // Deletes markups by ID; only deleteMarkups uses it.
  private final EntityDeletionOrUpdateAdapter<MarkupsSyncEntity> __deletionAdapterOfMarkupsSyncEntity;

  // Each SharedSQLiteStatement here wraps one fixed SQL string; acquire hands out the compiled
  // statement and release must follow, or later acquires cannot reuse it and compile a fresh one
  // each time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBook;

  private final SharedSQLiteStatement __preparedStmtOfUpdateHighlightAnnotation;

  private final SharedSQLiteStatement __preparedStmtOfUpdateHighlightStyle;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBookmark;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHighlight;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHighlights;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBookmarks;

  private final SharedSQLiteStatement __preparedStmtOfSaveProgression;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMarkup;

  // Builds every adapter and shared statement against the same database; createQuery is called
  // only when a statement is first acquired, so no SQL is compiled here.
  public BooksReadiumDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookReadium = new EntityInsertionAdapter<BookReadium>(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders in the column order that bind fills as 1 to 8. Unlike the other
        // insert queries there is no nullif, so only a null ID, not 0, reaches the table as NULL.
        return "INSERT OR REPLACE INTO `BOOKS` (`ID`,`CREATION_DATE`,`HREF`,`TITLE`,`AUTHOR`,`IDENTIFIER`,`PROGRESSION`,`EXTENSION`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookReadium value) {
        // Every BookReadium field is read as a nullable value, so each one binds NULL explicitly;
        // passing a null Long to bindLong would throw on unboxing.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        if (value.getCreation() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, value.getCreation());
        }
        if (value.getHref() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getHref());
        }
        if (value.getTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getTitle());
        }
        if (value.getAuthor() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getAuthor());
        }
        if (value.getIdentifier() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getIdentifier());
        }
        // PROGRESSION holds a string that saveProgression later overwrites without touching the
        // other columns.
        if (value.getProgression() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getProgression());
        }
        if (value.getExt() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getExt());
        }
      }
    };
    this.__insertionAdapterOfHighlightReadium = new EntityInsertionAdapter<HighlightReadium>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL instead of 0 for ID, so a highlight whose id is still 0 is
        // stored without a chosen key and insertAndReturnId returns the row id that was assigned;
        // a nonzero id is written as is and, under OR REPLACE, overwrites a row that conflicts on
        // that key.
        return "INSERT OR REPLACE INTO `highlightsReadium` (`ID`,`CREATION_DATE`,`ISBN_BOOK`,`STYLE`,`TINT`,`ANNOTATION`,`LOCATORJSON`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, HighlightReadium value) {
        // id, creation and tint are bound with no null check, unlike the string fields that
        // follow.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getCreation());
        if (value.getIsbnBook() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getIsbnBook());
        }
        // The Style value goes through the shared converter; if the converter yields null, STYLE
        // is stored as NULL.
        final String _tmp = __highlightConverters.styleToString(value.getStyle());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        // Tint is stored as an integer, and the readers read it back with getInt.
        statement.bindLong(5, value.getTint());
        if (value.getAnnotation() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getAnnotation());
        }
        if (value.getLocatorJson() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getLocatorJson());
        }
      }
    };
    this.__insertionAdapterOfBookmarkReadium = new EntityInsertionAdapter<BookmarkReadium>(__db) {
      @Override
      public String createQuery() {
        // Same nullif rule as highlights: a bookmark with id 0 gets an assigned key, and a nonzero
        // id may replace an existing row. Eight columns, bound 1 to 8 below.
        return "INSERT OR REPLACE INTO `bookmarksReadium` (`ID`,`CREATION_DATE`,`ISBN_BOOK`,`LOCATOR_TEXT`,`HREF`,`TYPE`,`TITLE`,`LOCATIONS`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BookmarkReadium value) {
        // id and creation are bound directly with no null branch, while the text columns can be
        // NULL.
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getCreation());
        if (value.getIsbnBook() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getIsbnBook());
        }
        if (value.getLocatorText() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getLocatorText());
        }
        if (value.getHref() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getHref());
        }
        if (value.getType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getType());
        }
        if (value.getTitle() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getTitle());
        }
        // The Locations object is turned into one string for LOCATIONS; both bookmark readers
        // reverse this with locationsFromString.
        final String _tmp = __highlightConverters.locationsToString(value.getLocations());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp);
        }
      }
    };
    this.__insertionAdapterOfMarkupsSyncEntity = new EntityInsertionAdapter<MarkupsSyncEntity>(__db) {
      @Override
      public String createQuery() {
        // Six columns; nullif on ID turns 0 into NULL, so a new sync record with id 0 gets an
        // assigned key and insertMarkups can return it.
        return "INSERT OR REPLACE INTO `markups` (`ID`,`ISBN`,`OPERATION_ID`,`RAWJSON`,`TIMESTAMP`,`SYNCATTEMPTS`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MarkupsSyncEntity value) {
        // Bound through nullif in the query, so 0 here becomes NULL in the table.
        statement.bindLong(1, value.getId());
        if (value.getIsbn() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getIsbn());
        }
        if (value.getOperationId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getOperationId());
        }
        if (value.getRawJson() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getRawJson());
        }
        // Timestamp is a nullable Long, so a missing value is written as NULL instead of failing
        // on unboxing.
        if (value.getTimestamp() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.getTimestamp());
        }
        // Sync attempts are bound as an integer with no null branch; getMarkups reads them back
        // with getInt.
        statement.bindLong(6, value.getSyncAttempts());
      }
    };
    this.__deletionAdapterOfMarkupsSyncEntity = new EntityDeletionOrUpdateAdapter<MarkupsSyncEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the entity's ID matters for deletion; its other fields are ignored, and an ID with
        // no matching row deletes nothing.
        return "DELETE FROM `markups` WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MarkupsSyncEntity value) {
        statement.bindLong(1, value.getId());
      }
    };
    // This statement names only BOOKS; highlights and bookmarks have their own deletes below,
    // keyed on ISBN_BOOK rather than on the book's ID.
    this.__preparedStmtOfDeleteBook = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BOOKS WHERE ID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHighlightAnnotation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the annotation text and parameter 2 the highlight ID;
        // updateHighlightAnnotation binds them in that order.
        final String _query = "UPDATE HIGHLIGHTSREADIUM SET ANNOTATION = ? WHERE ID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateHighlightStyle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter order is tint, style, ID, which is the order updateHighlightStyle binds them
        // in.
        final String _query = "UPDATE HIGHLIGHTSREADIUM SET TINT = ?, STYLE = ? WHERE ID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBookmark = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BOOKMARKSREADIUM WHERE ID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHighlight = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM HIGHLIGHTSREADIUM WHERE ID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHighlights = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes all highlights for one ISBN in a single statement; deleteHighlights uses it.
        final String _query = "DELETE FROM HIGHLIGHTSREADIUM WHERE ISBN_BOOK = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBookmarks = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Bookmark counterpart of the per-ISBN highlight delete, used by deleteBookmarks.
        final String _query = "DELETE FROM BOOKMARKSREADIUM WHERE ISBN_BOOK = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSaveProgression = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the progression string and parameter 2 the book ID; if no book has that
        // ID, the update changes no row and does not fail.
        final String _query = "UPDATE BOOKS SET PROGRESSION = ? WHERE ID= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMarkup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MARKUPS WHERE ID LIKE ?";
        return _query;
      }
    };
  }

  // Suspending insert or replace of a book; arg1 is resumed with the row id from
  // insertAndReturnId.
  @Override
  public Object insertBook(final BookReadium book, final Continuation<? super Long> arg1) {
    // true runs the callable as transactional work on the database's executor, so the caller
    // suspends instead of blocking.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The insert commits only if insertAndReturnId returns; an exception skips
        // setTransactionSuccessful, and endTransaction in finally then rolls the transaction back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfBookReadium.insertAndReturnId(book);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  // Deletes one book by ID; an ID with no row is not an error and still resumes with Unit.
  @Override
  public Object deleteBook(final long book_id, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the transaction opens; the finally
        // block ends the transaction first and then releases the statement, even when the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBook.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, book_id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteBook.release(_stmt);
        }
      }
    }, arg1);
  }

  // Resumes with the row id. For a highlight whose id is 0, that is the newly assigned ID, which
  // is the value updateHighlightAnnotation, updateHighlightStyle and deleteHighlight take.
  @Override
  public Object insertHighlight(final HighlightReadium highlight,
      final Continuation<? super Long> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId runs the OR REPLACE insert, so an existing highlight with the same
          // nonzero ID is overwritten rather than rejected.
          final Long _result = __insertionAdapterOfHighlightReadium.insertAndReturnId(highlight);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  // Changes only ANNOTATION on one highlight; style, tint and locator stay as they are.
  @Override
  public Object updateHighlightAnnotation(final long highlight_id, final String annotation,
      final Continuation<? super Unit> arg2) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHighlightAnnotation.acquire();
        int _argIndex = 1;
        // A null annotation binds NULL, which clears the stored note instead of throwing.
        if (annotation == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, annotation);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, highlight_id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateHighlightAnnotation.release(_stmt);
        }
      }
    }, arg2);
  }

  // Writes tint and style in one UPDATE inside one transaction, so a reader never sees one changed
  // without the other. Example: tint 5 on highlight 7 binds 5 at 1, the converted style at 2 and 7
  // at 3.
  @Override
  public Object updateHighlightStyle(final long highlight_id, final HighlightReadium.Style style, final int tint,
      final Continuation<? super Unit> arg3) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHighlightStyle.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, tint);
        _argIndex = 2;
        // Uses the same converter as the insertion adapter so that STYLE values written here
        // decode in getHighlightsForBook and getHighlightById.
        final String _tmp = __highlightConverters.styleToString(style);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, highlight_id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateHighlightStyle.release(_stmt);
        }
      }
    }, arg3);
  }

  // Suspending insert or replace of one bookmark; id 0 gets a new key through nullif, and the
  // resumed value is the row id.
  @Override
  public Object insertBookmark(final BookmarkReadium bookmark,
      final Continuation<? super Long> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // The single insert still runs in its own transaction so a failure leaves the table
          // unchanged.
          final Long _result = __insertionAdapterOfBookmarkReadium.insertAndReturnId(bookmark);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  // Deletes one bookmark by ID; no match means no change.
  @Override
  public Object deleteBookmark(final long bookmark_id, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Bound before beginTransaction and released after endTransaction in finally, following
        // the same order as the other shared-statement writes.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBookmark.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, bookmark_id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteBookmark.release(_stmt);
        }
      }
    }, arg1);
  }

  // Deletes one highlight by ID, the value insertHighlight returned or the ID read back from a
  // query.
  @Override
  public Object deleteHighlight(final long highlight_id, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHighlight.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, highlight_id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteHighlight.release(_stmt);
        }
      }
    }, arg1);
  }

  // Removes every highlight whose ISBN_BOOK equals isbn in one statement. A null isbn binds NULL,
  // and ISBN_BOOK = NULL is never true in SQL, so nothing is deleted.
  @Override
  public Object deleteHighlights(final String isbn, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHighlights.acquire();
        int _argIndex = 1;
        // NULL is bound rather than skipped, so the placeholder is always filled before the
        // statement runs.
        if (isbn == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, isbn);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteHighlights.release(_stmt);
        }
      }
    }, arg1);
  }

  // Removes every bookmark of one ISBN; as with deleteHighlights, a null isbn matches no row.
  @Override
  public Object deleteBookmarks(final String isbn, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBookmarks.acquire();
        int _argIndex = 1;
        if (isbn == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, isbn);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteBookmarks.release(_stmt);
        }
      }
    }, arg1);
  }

  // Inserts the whole list in one transaction, so either every highlight is written or, if one
  // insert throws, none is. Items with id 0 get new rows, and items with a nonzero id replace any
  // conflicting row.
  @Override
  public Object saveHighlightList(final List<HighlightReadium> listHighlight,
      final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // insert walks the list, rebinding one compiled statement per item; an empty list
          // commits a transaction that changed nothing.
          __insertionAdapterOfHighlightReadium.insert(listHighlight);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  // Batch counterpart of insertBookmark with the same all-or-nothing transaction as
  // saveHighlightList.
  @Override
  public Object saveBookmarkList(final List<BookmarkReadium> listBookmark,
      final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each bookmark goes through the adapter's bind, so LOCATIONS is converted per item
          // exactly as for a single insert.
          __insertionAdapterOfBookmarkReadium.insert(listBookmark);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  // Blocking, not suspending: the deletes run on the calling thread and return only when the
  // transaction has ended.
  @Override
  public void deleteMarkups(final List<MarkupsSyncEntity> markups) {
    // Throws when this blocking call is made from a coroutine context inherited from a suspending
    // transaction, because it would then run outside that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs DELETE ... WHERE ID = ? once per entity, all inside this one
      // transaction, so a failure part way through rolls back the earlier deletes.
      __deletionAdapterOfMarkupsSyncEntity.handleMultiple(markups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Queues one markup sync record and resumes with its row id; id 0 gets a new key through nullif.
  @Override
  public Object insertMarkups(final MarkupsSyncEntity markupsSyncEntity,
      final Continuation<? super Long> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // OR REPLACE means a record carrying the nonzero ID of an existing row overwrites it,
          // for example when its sync attempt count is updated.
          final Long _result = __insertionAdapterOfMarkupsSyncEntity.insertAndReturnId(markupsSyncEntity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, arg1);
  }

  // Stores locator as the book's PROGRESSION. Example: for book 3, the locator string is bound at
  // 1 and 3 at 2, and only row 3 changes.
  @Override
  public Object saveProgression(final String locator, final long bookId,
      final Continuation<? super Unit> arg2) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSaveProgression.acquire();
        int _argIndex = 1;
        // A null locator binds NULL and so clears the stored progression.
        if (locator == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, locator);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, bookId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSaveProgression.release(_stmt);
        }
      }
    }, arg2);
  }

  // Deletes a markup record through the shared statement, suspending the caller until it is done.
  @Override
  public Object deleteMarkup(final long id, final Continuation<? super Unit> arg1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The id is the only bound value; the statement is released in finally like the other
        // shared statements.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMarkup.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteMarkup.release(_stmt);
        }
      }
    }, arg1);
  }

  // LiveData of all books, newest CREATION_DATE first; while it is observed, the list is
  // recomputed off the main thread after each change to BOOKS.
  @Override
  public LiveData<List<BookReadium>> getAllBooks() {
    final String _sql = "SELECT * FROM BOOKS ORDER BY CREATION_DATE desc";
    // Acquired once and reused for every rerun; it has no parameters, so nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means each rerun queries without opening a transaction; the table array is what the
    // invalidation tracker watches.
    return __db.getInvalidationTracker().createLiveData(new String[]{"BOOKS"}, false, new Callable<List<BookReadium>>() {
      @Override
      public List<BookReadium> call() throws Exception {
        // The cursor is closed after each run, but _statement stays alive across runs and is
        // released only in finalize.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name rather than by position in SELECT *, and
          // getColumnIndexOrThrow throws if the table lacks one.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfCreation = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_DATE");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "HREF");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHOR");
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "IDENTIFIER");
          final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "PROGRESSION");
          final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "EXTENSION");
          // Sized from the cursor's row count so the list does not grow while rows are added.
          final List<BookReadium> _result = new ArrayList<BookReadium>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BookReadium _item;
            final Long _tmpId;
            // Book ID and CREATION_DATE are nullable Longs, so a NULL column maps to null instead
            // of a number.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final Long _tmpCreation;
            if (_cursor.isNull(_cursorIndexOfCreation)) {
              _tmpCreation = null;
            } else {
              _tmpCreation = _cursor.getLong(_cursorIndexOfCreation);
            }
            final String _tmpHref;
            if (_cursor.isNull(_cursorIndexOfHref)) {
              _tmpHref = null;
            } else {
              _tmpHref = _cursor.getString(_cursorIndexOfHref);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpAuthor;
            if (_cursor.isNull(_cursorIndexOfAuthor)) {
              _tmpAuthor = null;
            } else {
              _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            }
            final String _tmpIdentifier;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmpIdentifier = null;
            } else {
              _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            }
            final String _tmpProgression;
            if (_cursor.isNull(_cursorIndexOfProgression)) {
              _tmpProgression = null;
            } else {
              _tmpProgression = _cursor.getString(_cursorIndexOfProgression);
            }
            final String _tmpExt;
            if (_cursor.isNull(_cursorIndexOfExt)) {
              _tmpExt = null;
            } else {
              _tmpExt = _cursor.getString(_cursorIndexOfExt);
            }
            // Positional constructor: the argument order must match BookReadium's parameters,
            // since several of them are Strings and a swap would still compile.
            _item = new BookReadium(_tmpId,_tmpCreation,_tmpHref,_tmpTitle,_tmpAuthor,_tmpIdentifier,_tmpProgression,_tmpExt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the query back to RoomSQLiteQuery's pool only once the callable is garbage
      // collected, since a released query could not be run again on the next change.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Flow that emits one book's highlights, newest first, when collected and again after each
  // change to HIGHLIGHTSREADIUM.
  @Override
  public Flow<List<HighlightReadium>> getHighlightsForBook(final String isbn) {
    final String _sql = "SELECT * FROM HIGHLIGHTSREADIUM WHERE ISBN_BOOK = ? ORDER BY CREATION_DATE DESC";
    // The bind happens once here, outside the callable, so every re-emission reruns the same ISBN.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null isbn binds NULL, and ISBN_BOOK = NULL matches no row, so the Flow emits empty lists.
    if (isbn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, isbn);
    }
    // false means the query runs outside a transaction; the statement is kept for the life of the
    // Flow and released in finalize.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"HIGHLIGHTSREADIUM"}, new Callable<List<HighlightReadium>>() {
      @Override
      public List<HighlightReadium> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfCreation = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_DATE");
          final int _cursorIndexOfIsbnBook = CursorUtil.getColumnIndexOrThrow(_cursor, "ISBN_BOOK");
          final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "STYLE");
          final int _cursorIndexOfTint = CursorUtil.getColumnIndexOrThrow(_cursor, "TINT");
          final int _cursorIndexOfAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "ANNOTATION");
          final int _cursorIndexOfLocatorJson = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCATORJSON");
          final List<HighlightReadium> _result = new ArrayList<HighlightReadium>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final HighlightReadium _item;
            // HighlightReadium is built with its no-argument constructor and filled through
            // setters, unlike BookReadium.
            _item = new HighlightReadium();
            final long _tmpId;
            // ID, CREATION_DATE and TINT are read with no isNull check, unlike the text columns.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpCreation;
            _tmpCreation = _cursor.getLong(_cursorIndexOfCreation);
            _item.setCreation(_tmpCreation);
            final String _tmpIsbnBook;
            if (_cursor.isNull(_cursorIndexOfIsbnBook)) {
              _tmpIsbnBook = null;
            } else {
              _tmpIsbnBook = _cursor.getString(_cursorIndexOfIsbnBook);
            }
            _item.setIsbnBook(_tmpIsbnBook);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStyle)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStyle);
            }
            final HighlightReadium.Style _tmpStyle;
            // styleFromString receives null when STYLE is NULL; what it returns then is up to the
            // converter.
            _tmpStyle = __highlightConverters.styleFromString(_tmp);
            _item.setStyle(_tmpStyle);
            final int _tmpTint;
            _tmpTint = _cursor.getInt(_cursorIndexOfTint);
            _item.setTint(_tmpTint);
            final String _tmpAnnotation;
            if (_cursor.isNull(_cursorIndexOfAnnotation)) {
              _tmpAnnotation = null;
            } else {
              _tmpAnnotation = _cursor.getString(_cursorIndexOfAnnotation);
            }
            _item.setAnnotation(_tmpAnnotation);
            final String _tmpLocatorJson;
            if (_cursor.isNull(_cursorIndexOfLocatorJson)) {
              _tmpLocatorJson = null;
            } else {
              _tmpLocatorJson = _cursor.getString(_cursorIndexOfLocatorJson);
            }
            _item.setLocatorJson(_tmpLocatorJson);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot suspending lookup that resumes with the highlight for this ID, or with null when no
  // row matches.
  @Override
  public Object getHighlightById(final long highlight_id,
      final Continuation<? super HighlightReadium> arg1) {
    final String _sql = "SELECT * FROM HIGHLIGHTSREADIUM WHERE ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, highlight_id);
    // Cancelling the calling coroutine triggers this signal, which is passed to the query so it
    // can stop early.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs this read on the query executor rather than inside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<HighlightReadium>() {
      @Override
      public HighlightReadium call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfCreation = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_DATE");
          final int _cursorIndexOfIsbnBook = CursorUtil.getColumnIndexOrThrow(_cursor, "ISBN_BOOK");
          final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "STYLE");
          final int _cursorIndexOfTint = CursorUtil.getColumnIndexOrThrow(_cursor, "TINT");
          final int _cursorIndexOfAnnotation = CursorUtil.getColumnIndexOrThrow(_cursor, "ANNOTATION");
          final int _cursorIndexOfLocatorJson = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCATORJSON");
          final HighlightReadium _result;
          // Only the first row is read; moveToFirst returns false on an empty result, and that
          // case resumes with null.
          if(_cursor.moveToFirst()) {
            _result = new HighlightReadium();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final long _tmpCreation;
            _tmpCreation = _cursor.getLong(_cursorIndexOfCreation);
            _result.setCreation(_tmpCreation);
            final String _tmpIsbnBook;
            if (_cursor.isNull(_cursorIndexOfIsbnBook)) {
              _tmpIsbnBook = null;
            } else {
              _tmpIsbnBook = _cursor.getString(_cursorIndexOfIsbnBook);
            }
            _result.setIsbnBook(_tmpIsbnBook);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStyle)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStyle);
            }
            final HighlightReadium.Style _tmpStyle;
            _tmpStyle = __highlightConverters.styleFromString(_tmp);
            _result.setStyle(_tmpStyle);
            final int _tmpTint;
            _tmpTint = _cursor.getInt(_cursorIndexOfTint);
            _result.setTint(_tmpTint);
            final String _tmpAnnotation;
            if (_cursor.isNull(_cursorIndexOfAnnotation)) {
              _tmpAnnotation = null;
            } else {
              _tmpAnnotation = _cursor.getString(_cursorIndexOfAnnotation);
            }
            _result.setAnnotation(_tmpAnnotation);
            final String _tmpLocatorJson;
            if (_cursor.isNull(_cursorIndexOfLocatorJson)) {
              _tmpLocatorJson = null;
            } else {
              _tmpLocatorJson = _cursor.getString(_cursorIndexOfLocatorJson);
            }
            _result.setLocatorJson(_tmpLocatorJson);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike the observable reads, this query runs once, so it is released right after use
          // in finally.
          _statement.release();
        }
      }
    }, arg1);
  }

  // LiveData of one book's bookmarks, recomputed after each change to BOOKMARKSREADIUM; the query
  // has no ORDER BY, so it sets no order on the rows.
  @Override
  public LiveData<List<BookmarkReadium>> getBookmarksForBook(final String isbn) {
    final String _sql = "SELECT * FROM BOOKMARKSREADIUM WHERE ISBN_BOOK = ?";
    // Bound once here and reused for every recompute, so the LiveData always follows the same
    // ISBN; a null isbn yields empty lists.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (isbn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, isbn);
    }
    // The listed table name is what ties this LiveData to invalidation; writes to other tables do
    // not rerun it.
    return __db.getInvalidationTracker().createLiveData(new String[]{"BOOKMARKSREADIUM"}, false, new Callable<List<BookmarkReadium>>() {
      @Override
      public List<BookmarkReadium> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfCreation = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_DATE");
          final int _cursorIndexOfIsbnBook = CursorUtil.getColumnIndexOrThrow(_cursor, "ISBN_BOOK");
          final int _cursorIndexOfLocatorText = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCATOR_TEXT");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "HREF");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
          final int _cursorIndexOfLocations = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCATIONS");
          final List<BookmarkReadium> _result = new ArrayList<BookmarkReadium>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BookmarkReadium _item;
            // BookmarkReadium is filled through setters after its no-argument constructor.
            _item = new BookmarkReadium();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpCreation;
            _tmpCreation = _cursor.getLong(_cursorIndexOfCreation);
            _item.setCreation(_tmpCreation);
            final String _tmpIsbnBook;
            if (_cursor.isNull(_cursorIndexOfIsbnBook)) {
              _tmpIsbnBook = null;
            } else {
              _tmpIsbnBook = _cursor.getString(_cursorIndexOfIsbnBook);
            }
            _item.setIsbnBook(_tmpIsbnBook);
            final String _tmpLocatorText;
            if (_cursor.isNull(_cursorIndexOfLocatorText)) {
              _tmpLocatorText = null;
            } else {
              _tmpLocatorText = _cursor.getString(_cursorIndexOfLocatorText);
            }
            _item.setLocatorText(_tmpLocatorText);
            final String _tmpHref;
            if (_cursor.isNull(_cursorIndexOfHref)) {
              _tmpHref = null;
            } else {
              _tmpHref = _cursor.getString(_cursorIndexOfHref);
            }
            _item.setHref(_tmpHref);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _item.setType(_tmpType);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLocations)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLocations);
            }
            final Locator.Locations _tmpLocations;
            // Reverses locationsToString from the insertion adapter; a NULL LOCATIONS column
            // passes null to the converter.
            _tmpLocations = __highlightConverters.locationsFromString(_tmp);
            _item.setLocations(_tmpLocations);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Same query and row mapping as getBookmarksForBook, delivered as a Flow for coroutine
  // collectors instead of LiveData.
  @Override
  public Flow<List<BookmarkReadium>> getBookmarksFlowForBook(final String isbn) {
    final String _sql = "SELECT * FROM BOOKMARKSREADIUM WHERE ISBN_BOOK = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (isbn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, isbn);
    }
    // Emits when collected and again after each change to BOOKMARKSREADIUM; the statement is
    // released in finalize.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"BOOKMARKSREADIUM"}, new Callable<List<BookmarkReadium>>() {
      @Override
      public List<BookmarkReadium> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final int _cursorIndexOfCreation = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATION_DATE");
          final int _cursorIndexOfIsbnBook = CursorUtil.getColumnIndexOrThrow(_cursor, "ISBN_BOOK");
          final int _cursorIndexOfLocatorText = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCATOR_TEXT");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "HREF");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
          final int _cursorIndexOfLocations = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCATIONS");
          final List<BookmarkReadium> _result = new ArrayList<BookmarkReadium>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final BookmarkReadium _item;
            _item = new BookmarkReadium();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpCreation;
            _tmpCreation = _cursor.getLong(_cursorIndexOfCreation);
            _item.setCreation(_tmpCreation);
            final String _tmpIsbnBook;
            if (_cursor.isNull(_cursorIndexOfIsbnBook)) {
              _tmpIsbnBook = null;
            } else {
              _tmpIsbnBook = _cursor.getString(_cursorIndexOfIsbnBook);
            }
            _item.setIsbnBook(_tmpIsbnBook);
            final String _tmpLocatorText;
            if (_cursor.isNull(_cursorIndexOfLocatorText)) {
              _tmpLocatorText = null;
            } else {
              _tmpLocatorText = _cursor.getString(_cursorIndexOfLocatorText);
            }
            _item.setLocatorText(_tmpLocatorText);
            final String _tmpHref;
            if (_cursor.isNull(_cursorIndexOfHref)) {
              _tmpHref = null;
            } else {
              _tmpHref = _cursor.getString(_cursorIndexOfHref);
            }
            _item.setHref(_tmpHref);
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            _item.setType(_tmpType);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item.setTitle(_tmpTitle);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfLocations)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfLocations);
            }
            final Locator.Locations _tmpLocations;
            // The same converter instance as on insert, so LOCATIONS strings round-trip between
            // the two.
            _tmpLocations = __highlightConverters.locationsFromString(_tmp);
            _item.setLocations(_tmpLocations);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking read of every queued markup record, in no order set by the query; it returns an empty
  // list when the table is empty.
  @Override
  public List<MarkupsSyncEntity> getMarkups() {
    final String _sql = "SELECT * FROM MARKUPS";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Checked before querying because this blocking read must not run from a coroutine context
    // inherited from a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfIsbn = CursorUtil.getColumnIndexOrThrow(_cursor, "ISBN");
      final int _cursorIndexOfOperationId = CursorUtil.getColumnIndexOrThrow(_cursor, "OPERATION_ID");
      final int _cursorIndexOfRawJson = CursorUtil.getColumnIndexOrThrow(_cursor, "RAWJSON");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "TIMESTAMP");
      final int _cursorIndexOfSyncAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "SYNCATTEMPTS");
      // Capacity comes from the row count, so the list holds every record without resizing.
      final List<MarkupsSyncEntity> _result = new ArrayList<MarkupsSyncEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MarkupsSyncEntity _item;
        _item = new MarkupsSyncEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpIsbn;
        if (_cursor.isNull(_cursorIndexOfIsbn)) {
          _tmpIsbn = null;
        } else {
          _tmpIsbn = _cursor.getString(_cursorIndexOfIsbn);
        }
        _item.setIsbn(_tmpIsbn);
        final String _tmpOperationId;
        if (_cursor.isNull(_cursorIndexOfOperationId)) {
          _tmpOperationId = null;
        } else {
          _tmpOperationId = _cursor.getString(_cursorIndexOfOperationId);
        }
        _item.setOperationId(_tmpOperationId);
        final String _tmpRawJson;
        if (_cursor.isNull(_cursorIndexOfRawJson)) {
          _tmpRawJson = null;
        } else {
          _tmpRawJson = _cursor.getString(_cursorIndexOfRawJson);
        }
        _item.setRawJson(_tmpRawJson);
        // TIMESTAMP stays a nullable Long, so rows stored with NULL come back with a null
        // timestamp.
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        final int _tmpSyncAttempts;
        // The sync attempt count is read as an int with no null branch.
        _tmpSyncAttempts = _cursor.getInt(_cursorIndexOfSyncAttempts);
        _item.setSyncAttempts(_tmpSyncAttempts);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query runs only once here, so it is released as soon as the cursor closes.
      _statement.release();
    }
  }

  // Returns an empty list: the only converter used here is created directly in a field, so none
  // has to be supplied to the database.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
