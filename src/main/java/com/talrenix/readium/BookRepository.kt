/*
 * Wraps BooksReadiumDao so callers work with books, bookmarks, highlights and pending markup sync
 * records through suspend functions, LiveData and Flow. Most methods pass their arguments straight
 * to the DAO. The insert helpers fill in the fields callers do not supply, such as the creation
 * time, a fixed bookmark title or the book's identifier. Markup sync records hold an isbn, a JSON
 * request string and a time; they are read back as a list and deleted one at a time or in batches.
 */
package com.talrenix.readium

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import com.talrenix.model.BookmarkReadium
import com.talrenix.model.HighlightReadium
import com.talrenix.readium.model.BookReadium
import com.talrenix.readium.model.BooksReadiumDao
import unnamed.MarkupsSyncEntity
import java.util.Date
import kotlinx.coroutines.flow.Flow
import org.joda.time.DateTime
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

class BookRepository(private val booksDao: BooksReadiumDao) {

    @WorkerThread
    suspend fun insertBook(href: String, extension: String, publication: Publication): Long {
        // The creation time is taken now, in milliseconds. A publication without an identifier is
        // stored with an empty identifier.
        val dateActual: Date = DateTime().toDate()
        val titulo = publication.metadata.title
        val identifier = publication.metadata.identifier
        val id = if(identifier != null) {
            identifier
        } else {
            ""
        }
        // The author is always the fixed text "autor", and the extension gets a leading dot, so
        // epub becomes .epub. Progression starts as an empty JSON object, and the DAO's insert
        // result is returned.
        val book = BookReadium(href = href, title = titulo, creation = dateActual.time,  author = "autor", identifier = id, ext = ".$extension", progression = "{}")
        return booksDao.insertBook(book)
    }

    fun books(): LiveData<List<BookReadium>> = booksDao.getAllBooks()

    suspend fun getBook(isbnBook : String): LiveData<List<BookReadium>> = booksDao.getAllBooks()

    //Con el ID del Libro
    suspend fun deleteBook(id: Long) {
        return booksDao.deleteBook(id)
    }

    //Primary key
    suspend fun insertBookmark(isbnBook: String, locator: Locator): Long =
        booksDao.insertBookmark(BookmarkReadium(isbnBook, locator, "Marcador", Date().time))

    /**
     * The highlight is stamped with the current time; the tint, locator JSON and annotation are
     * stored as given.
     */
    suspend fun addHighlight(isbnBook: String, tint: Int, locatorJson: String, annotation: String): Long =
        booksDao.insertHighlight(HighlightReadium(isbnBook = isbnBook, tint = tint, locatorJson = locatorJson, annotation = annotation, creation = Date().time))

    suspend fun highlightById(id: Long): HighlightReadium? {
        return booksDao.getHighlightById(id)
    }

    suspend fun deleteHighlight(id: Long) =
        booksDao.deleteHighlight(id)

    suspend fun deleteBookmarks(isbn: String) =
        booksDao.deleteBookmarks(isbn)

    suspend fun updateHighlightAnnotation(id: Long, annotation: String) =
        booksDao.updateHighlightAnnotation(id, annotation)

    /**
     * Sets the style to HIGHLIGHT together with the new tint, whatever style the highlight had
     * before.
     */
    suspend fun updateHighlightStyle(id: Long, tint: Int) =
        booksDao.updateHighlightStyle(id, HighlightReadium.Style.HIGHLIGHT, tint)

    suspend fun deleteHighlights(isbn: String) =
        booksDao.deleteHighlights(isbn)

    suspend fun deleteBookmark(id: Long) =
        booksDao.deleteBookmark(id)

    /**
     * The locator string is stored against the numeric book id, not against the isbn.
     */
    suspend fun saveProgression(locator: String, bookId: Long) =
        booksDao.saveProgression(locator, bookId)

    @WorkerThread
    suspend fun saveHighlightList(listHighlight: List<HighlightReadium>) {
        booksDao.saveHighlightList(listHighlight)
    }

    fun highlightsForBook(isbn: String): Flow<List<HighlightReadium>> = booksDao.getHighlightsForBook(isbn)

    fun bookmarksForBook(isbnBook: String): LiveData<List<BookmarkReadium>> = booksDao.getBookmarksForBook(isbnBook)

    fun bookmarksFlowForBook(isbnBook: String): Flow<List<BookmarkReadium>> = booksDao.getBookmarksFlowForBook(isbnBook)

    @WorkerThread
    suspend fun saveBookmarkList(listBookmark: List<BookmarkReadium>) {
        booksDao.saveBookmarkList(listBookmark)
    }

    /**
     * Queues a markup request for later sync; the returned value comes from the DAO insert.
     */
    @WorkerThread
    suspend fun addMarkups(isbn: String, jsonRequest: String, time: Long): Long {
        return booksDao.insertMarkups(MarkupsSyncEntity(isbn, jsonRequest, time))
    }

    /**
     * This is not a suspend function, so the DAO call runs on the calling thread.
     */
    fun getMarkups(): List<MarkupsSyncEntity> {
        return booksDao.getMarkups()
    }

    @WorkerThread
    suspend fun deleteMarkup(id: Long) {
        booksDao.deleteMarkup(id)
    }

    @WorkerThread
    suspend fun deleteMarkups(markups: List<MarkupsSyncEntity>) {
        booksDao.deleteMarkups(markups)
    }

}
