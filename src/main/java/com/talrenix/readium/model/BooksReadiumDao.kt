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

@Dao
interface BooksReadiumDao {
  @Query("SELECT * FROM books")
  fun getAllBooks(): LiveData<List<BookReadium>>

  /**
   * REPLACE deletes a conflicting row before inserting; the returned Long is the new rowid.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertBook(book: BookReadium): Long

  @Query("DELETE FROM books WHERE id = :bookId")
  suspend fun deleteBook(bookId: Long)

  /**
   * Stores the locator as a string; an unknown id updates nothing.
   */
  @Query("UPDATE books SET locator = :locator WHERE id = :id")
  suspend fun saveProgression(locator: String, id: Long)

  /*
      T A B L E    F O R   B O O K M A R K S
       */

  @Query("SELECT * FROM bookmark_readium WHERE isbnBook = :isbnBook")
  fun getBookmarksForBook2(isbnBook: String): Flow<List<BookmarkReadium>>

  @Query("SELECT * FROM bookmark_readium WHERE isbnBook = :isbnBook")
  fun getBookmarksForBook(isbnBook: String): LiveData<List<BookmarkReadium>>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertBookmark(bookmark: BookmarkReadium): Long

  @Query("DELETE FROM bookmark_readium WHERE id = :id")
  suspend fun deleteBookmark(id: Long)

  /**
   * Each element is upserted with REPLACE, so existing ids are overwritten.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun saveBookmarkList(listBookmark: List<BookmarkReadium>)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun saveHighlightList(listHighlight: List<HighlightReadium>)

  @Query("DELETE FROM bookmark_readium WHERE isbnBook = :isbn")
  suspend fun deleteBookmarks(isbn: String)

  /**
   * Inactive highlights are excluded here, but deleteHighlights removes them too.
   */
  @Query("SELECT * FROM highlight_readium WHERE isbnBook = :isbnBook and activeHighlight")
  fun getHighlightsForBook(isbnBook: String): Flow<List<HighlightReadium>>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertHighlight(highlight: HighlightReadium): Long

  @Query("DELETE FROM highlight_readium WHERE id = :id")
  suspend fun deleteHighlight(id: Long)

  @Query("DELETE FROM highlight_readium WHERE isbnBook = :isbn")
  suspend fun deleteHighlights(isbn: String)

  @Query("UPDATE highlight_readium SET style = :style, tint = :tint WHERE id = :id")
  suspend fun updateHighlightStyle(id: Long, style: HighlightReadium.Style, tint: Int)

  @Query("UPDATE highlight_readium SET annotation = :annotation WHERE id = :id")
  suspend fun updateHighlightAnnotation(id: Long, annotation: String)

  @Query("SELECT * FROM highlight_readium WHERE id = :highlightId")
  suspend fun getHighlightById(highlightId: Long): HighlightReadium?




  /*
  T A B L E    F O R SYNC OPERATION
  */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertMarkups(markupsSyncEntity: MarkupsSyncEntity) : Long

  /**
   * Not suspend, so callers must run it off the main thread.
   */
  @Query("SELECT * FROM markups_sync")
  fun getMarkups(): List<MarkupsSyncEntity>

  /**
   * Matches rows by primary key, not by bookmarkId.
   */
  @Delete
  fun deleteMarkups(markups: List<MarkupsSyncEntity>)

  /**
   * Filters on bookmarkId rather than the row's own key.
   */
  @Query("DELETE FROM markups_sync WHERE bookmarkId = :id")
  suspend fun deleteMarkup(id: Long)



}
