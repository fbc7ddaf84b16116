/*
 * Room DAO for books, per-ISBN bookmarks and highlights, and pending markup sync rows. Single-row
 * inserts use REPLACE and return the row id. Deletes and updates are keyed by ID or ISBN.
 */
package com.talrenix.readium.model

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talrenix.model.BookmarkReadium
import com.talrenix.model.HighlightReadium
import kotlinx.coroutines.flow.Flow
import unnamed.MarkupsSyncEntity

@Dao
interface BooksReadiumDao {
  /**
   * Room re-emits the whole list, newest first, whenever the BOOKS table changes.
   */
  @Query("SELECT * FROM BOOKS ORDER BY CREATION_DATE desc")
  fun getAllBooks(): LiveData<List<BookReadium>>

  /**
   * On a key conflict, REPLACE deletes the old row and inserts this one; the returned value is the
   * new row id.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertBook(book: BookReadium): Long

  @Query("DELETE FROM BOOKS WHERE ID = :bookId")
  suspend fun deleteBook(bookId: Long)

  /**
   * The locator arrives already serialised to a string. An unknown id matches no row, so nothing
   * is written.
   */
  @Query("UPDATE BOOKS SET PROGRESSION = :locator WHERE ID= :id")
  suspend fun saveProgression(locator: String, id: Long)

  /*
      T A B L E    F O R   B O O K M A R K S
       */

  @Query("SELECT * FROM BOOKMARKSREADIUM WHERE ISBN_BOOK = :isbnBook")
  fun getBookmarksFlowForBook(isbnBook: String): Flow<List<BookmarkReadium>>

  /**
   * Same query as the Flow variant, returned as LiveData for lifecycle-bound observers.
   */
  @Query("SELECT * FROM BOOKMARKSREADIUM WHERE ISBN_BOOK = :isbnBook")
  fun getBookmarksForBook(isbnBook: String): LiveData<List<BookmarkReadium>>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertBookmark(bookmark: BookmarkReadium): Long

  @Query("DELETE FROM BOOKMARKSREADIUM WHERE ID = :id")
  suspend fun deleteBookmark(id: Long)

  /**
   * Batch upsert that replaces rows one by one on conflict; an empty list writes nothing.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun saveBookmarkList(listBookmark: List<BookmarkReadium>)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun saveHighlightList(listHighlight: List<HighlightReadium>)

  @Query("DELETE FROM BOOKMARKSREADIUM WHERE ISBN_BOOK = :isbn")
  suspend fun deleteBookmarks(isbn: String)

  /**
   * Newest first; deleteHighlights removes all of the book's highlights.
   */
  @Query("SELECT * FROM HIGHLIGHTSREADIUM WHERE ISBN_BOOK = :isbnBook ORDER BY CREATION_DATE DESC")
  fun getHighlightsForBook(isbnBook: String): Flow<List<HighlightReadium>>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertHighlight(highlight: HighlightReadium): Long

  @Query("DELETE FROM HIGHLIGHTSREADIUM WHERE ID = :id")
  suspend fun deleteHighlight(id: Long)

  @Query("DELETE FROM HIGHLIGHTSREADIUM WHERE ISBN_BOOK = :isbn")
  suspend fun deleteHighlights(isbn: String)

  /**
   * Changes only tint and style and leaves the highlight's other columns as they are.
   */
  @Query("UPDATE HIGHLIGHTSREADIUM SET TINT = :tint, STYLE = :style WHERE ID = :id")
  suspend fun updateHighlightStyle(id: Long, style: HighlightReadium.Style, tint: Int)

  @Query("UPDATE HIGHLIGHTSREADIUM SET ANNOTATION = :annotation WHERE ID = :id")
  suspend fun updateHighlightAnnotation(id: Long, annotation: String)

  /**
   * Returns null when no highlight has that id.
   */
  @Query("SELECT * FROM HIGHLIGHTSREADIUM WHERE ID = :highlightId")
  suspend fun getHighlightById(highlightId: Long): HighlightReadium?




  /*
  T A B L E    F O R SYNC OPERATION
  */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertMarkups(markupsSyncEntity: MarkupsSyncEntity) : Long

  /**
   * Not a suspend function, so it runs synchronously. Room rejects it on the main thread unless
   * main-thread queries are allowed.
   */
  @Query("SELECT * FROM MARKUPS")
  fun getMarkups(): List<MarkupsSyncEntity>

  /**
   * Matches each entity by primary key; entities with no stored row are ignored.
   */
  @Delete
  fun deleteMarkups(markups: List<MarkupsSyncEntity>)

  /**
   * Filters on the row's own key (ID), compared with LIKE.
   */
  @Query("DELETE FROM MARKUPS WHERE ID LIKE :id")
  suspend fun deleteMarkup(id: Long)



}
