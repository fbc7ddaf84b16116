/*
 * Keeps the reader's library in memory: books and collections are loaded from the local library
 * database at construction, and the shelf shown to the user is derived from them through a set of
 * status filters and a sort. Calls that change books or collections update the vectors, write to
 * the database, then call updateDisplayedBooks. That method rebuilds displayedBooks, sorts it,
 * saves the filters when preferences are enabled and posts CurrentBooksDisplayedUpdatedEvent.
 * Collections are Book entries merged into allBooks, and the COLLECTIONS filter decides whether
 * they lead the filtered shelf. Bookmark and highlight saves and deletes are queued to a
 * BookRepository on one thread, while markup adds and deletes run in the caller's coroutine.
 */
package com.talrenix.managers

import android.content.Context
import com.talrenix.TalrenixApp
import com.talrenix.events.CurrentBooksDisplayedUpdatedEvent
import com.talrenix.events.UpdateBooksCollectionEvent
import com.talrenix.model.Book
import com.talrenix.model.BookStatusFilter
import com.talrenix.model.BookmarkReadium
import com.talrenix.model.HighlightReadium
import com.talrenix.reader.R
import com.talrenix.readium.BookRepository
import com.talrenix.readium.model.BookDatabase
import com.talrenix.readium.model.BooksReadiumDao
import com.talrenix.utils.LogUtil
import com.talrenix.utils.Utils
import java.util.Collections
import java.util.Vector
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import unnamed.LibraryDatabase
import unnamed.BooksView
import de.greenrobot.event.EventBus
import unnamed.LibraryPreferences
import unnamed.MarkupsSyncEntity

class LibraryManager(talrenixAppContext: TalrenixApp) {
    /**
     * The JvmName avoids a JVM signature clash between this property's getter and the explicit
     * getAllBooks() function below.
     */
    @get:JvmName("allBooksValue")
    val allBooks: Vector<Book>
    /**
     * Rebuilt by updateDisplayedBooks. The same vector object is handed out by searchBooks for an
     * empty search, so callers can hold the live list.
     */
    var displayedBooks: Vector<Book>
        private set
    /**
     * Entries are matched by titleCollection in indexOfCollection, not by equals.
     */
    val collections: Vector<Book>
    private val highlights: Vector<HighlightReadium>
    private var displayedHighlights: Vector<HighlightReadium>
    /**
     * An empty set, or one holding only COLLECTIONS, means no status filtering in
     * updateDisplayedBooks. The filters getter exposes this same set.
     */
    private var mFilters: MutableSet<BookStatusFilter> = HashSet()
    private var mSort: Sort? = Sort.TITLE
    private var context: Context? = null
    private var booksDao: BooksReadiumDao? = null
    private var repository: BookRepository? = null
    /**
     * Read from a boolean resource in init. It gates loading and saving of filters and sort.
     */
    private var savePreferences = false
    /** One thread for the markup saves and deletes, so they reach the database in the order they are called. */
    private val markupsDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * Uses equals via contains, so a collection already present in either vector is not added
     * again. Both vectors are scanned once per collection.
     */
    private fun mergeCollections() {
        for (collection in collections) {
            if (!allBooks.contains(collection)) {
                allBooks.add(collection)
            }
            if (!displayedBooks.contains(collection)) {
                displayedBooks.add(collection)
            }
        }
    }

    fun isNotInLibrary(book: Book): Boolean {
        return !allBooks.contains(book)
    }

    /**
     * Sends one value only. With filters set, it reports the first filter the HashSet iterator
     * returns, which is not a chosen one. Otherwise it reports the sort code.
     */
    fun sendFilterAnalytics() {
        if (context == null) {
            return
        }
        if (!mFilters.isEmpty()) {
            TalrenixApp.trackEvent(
                "Search",
                "Filter",
                "TIPO-FILTRO",
                getFilterAnalyticsCode(mFilters.iterator().next()).toLong()
            )
        } else if (mSort != null) {
            TalrenixApp.trackEvent(
                "Search",
                "Filter",
                "TIPO-FILTRO",
                getSortAnalyticsCode(mSort!!).toLong()
            )
        }
    }

    fun refresh() {
        updateDisplayedBooks()
    }

    /** After collections change: the COLLECTIONS filter follows whether any is left. */
    fun refreshCollections() {
        // The filter is set first so that the rebuild sees it.
        updateCollectionFilter()
        updateDisplayedBooks()
    }

    /** Replaces all books and stores them in the local database.
     */
    fun replaceBooks(apiBooks: ArrayList<Book>?) {
        if (apiBooks == null) {
            return
        }
        // Only allBooks and the database change here. displayedBooks stays as it was until
        // refresh() or another update runs, and collections are not merged back in.
        allBooks.clear()
        allBooks.addAll(apiBooks)
        // Deletes the stored books that are not in the new list, then saves the list.
        LibraryDatabase.getDefaultDatabase()?.deleteBooks(apiBooks)
        LibraryDatabase.getDefaultDatabase()?.saveBooks(apiBooks)
    }

    /**
     * Unset book is downloaded flag
     * @param book
     */
    fun markAsNotDownloaded(book: Book) {
        book.isDownloaded = false
    }

    /** Excludes collection elements.
     *
     * @param books - showed elements.
     * @return books in book shelf.
     */
    private fun excludeCollectionBooks(books: Vector<Book>): Vector<Book> {
        // Iterating the original while removing from a copy avoids modifying the vector being
        // looped over. The input is left untouched.
        val notCollections = Vector(books)
        for (book in books) {
            if (book != null) {
                if (book.belongsToCollection()) {
                    notCollections.remove(book)
                }
            }
        }
        return notCollections
    }

    /**
     * Removes a filter if present.
     */
    fun removeFilter(filter: BookStatusFilter) {
        if (!mFilters.contains(filter)) return
        mFilters.remove(filter)
    }

    /**
     * Fill displayedBooks cleaning & filling with all books
     */
    fun resetDisplayedBooks() {
        // Shows every book, collections included, without sorting or posting an event. Clearing
        // the filters makes the next updateDisplayedBooks take its unfiltered branch.
        displayedBooks.clear()
        displayedBooks.addAll(allBooks)
        mFilters.clear()
    }

    /**
     * Save Bookmark object
     */
    fun saveBookmarks(listBookmark: List<BookmarkReadium>) {
        // Queued on markupsDispatcher and not awaited. The repository is read when the coroutine
        // runs.
        GlobalScope.launch(markupsDispatcher) {
            getRepository()?.saveBookmarkList(listBookmark)
        }
    }

    /**
     * Save Highlight objects
     */
    fun saveHighlights(listHighlight: List<HighlightReadium>) {
        GlobalScope.launch(markupsDispatcher) {
            getRepository()?.saveHighlightList(listHighlight)
        }
    }


    /**
     * Sorts both vectors in place; a null sort leaves their order. It is also called on every
     * rebuild, so the sort is saved each time.
     */
    fun applySort(currentSort: Sort?) {
        mSort = currentSort
        when (currentSort) {
            Sort.AUTHOR -> {
                // Collections.sort is stable, so books with equal authors keep their previous
                // relative order.
                Collections.sort(allBooks, Book.comparatorByAutor)
                Collections.sort(displayedBooks, Book.comparatorByAutor)
            }
            Sort.TITLE -> {
                Collections.sort(allBooks, Book.comparatorByTitle)
                Collections.sort(displayedBooks, Book.comparatorByTitle)
            }
            else -> {}
        }
        saveSort(currentSort)
    }

    fun saveFilters() {
        if (savePreferences && context != null) {
            // Writes through the application instance from getInstance; the context field is only
            // checked for null.
            LibraryPreferences.saveFilters(TalrenixApp.getInstance()!!, mFilters)
        }
    }

    fun saveSort(currentSort: Sort?) {
        if (savePreferences && context != null) {
            LibraryPreferences.saveSort(TalrenixApp.getInstance()!!, currentSort!!)
        }
    }

    /**
     * Locks on this manager, so concurrent updateBook, collection and delete calls do not
     * interleave their index lookup and mutation.
     */
    @Synchronized
    fun updateBook(bookToUpdate: Book) {
        // An existing entry is updated in place, so the same object stays in allBooks and
        // displayedBooks. A book that is not found is appended.
        val updateIndex = indexOfBook(bookToUpdate)
        if (updateIndex >= 0) {
            allBooks[updateIndex].update(bookToUpdate)
        } else {
            allBooks.add(bookToUpdate)
        }
        // Only this book is saved, wrapped in a one-element list.
        LibraryDatabase.getDefaultDatabase()?.saveBooks(UpdateBookBooks(bookToUpdate))
        updateDisplayedBooks()
    }

    @Synchronized
    fun updateCollection(bookToUpdate: Book) {
        // Touches only the database; the in-memory collections vector is unchanged.
        LibraryDatabase.getDefaultDatabase()?.updateCollections(UpdateCollectionCollections(bookToUpdate))
    }

    @Synchronized
    fun addOrUpdateCollection(book: Book) {
        // Matching by title means adding a collection whose title already exists updates that
        // entry instead of adding a second one.
        val updateIndex = indexOfCollection(book)
        if (updateIndex >= 0) {
            collections[updateIndex].update(book)
        } else {
            collections.add(book)
        }
        LibraryDatabase.getDefaultDatabase()?.insertCollections(UpdateCollectionsCollections(book))
        // A size of 1 right after adding means this is the first collection, so the COLLECTIONS
        // filter is switched on. addFilter does nothing if it is already set.
        if (collections.size == 1) {
            addFilter(BookStatusFilter.COLLECTIONS)
        }
        // Merging before the rebuild puts a new collection into allBooks so it can be displayed.
        mergeCollections()
        updateDisplayedBooks()
    }

    fun updateCollectionFilter() {
        if (!collections.isEmpty()) {
            addFilter(BookStatusFilter.COLLECTIONS)
        } else {
            removeFilter(BookStatusFilter.COLLECTIONS)
        }
    }

    /**
     * Adds a void book to allBooks if [books] has none
     */
    private fun addVoidBookIfMissing(books: Vector<Book>) {
        // For example, a shelf with three real books and no void book gets a void book appended as
        // a fourth entry. If one is already present, nothing changes.
        for (book in books) {
            if (book.isBookVoid()) return
        }
        books.add(Book.createVoidBook())
    }

    /**
     * Adds a filter if not already present.
     */
    fun addFilter(filter: BookStatusFilter) {
        if (mFilters.contains(filter)) return
        mFilters.add(filter)
    }

    /**
     * Save markups
     */
    suspend fun addMarkups(isbn: String, jsonRequest: String, time: Long) {
        repository?.addMarkups(isbn, jsonRequest, time)
    }

    /**
     * Update the displayedBooks collection basing on selected filters & sorts books
     */
    fun updateDisplayedBooks() {
        // For example, {} or {COLLECTIONS} take the else branch, while {READING} or {COLLECTIONS,
        // NEW} take the filtered branch.
        if (!mFilters.isEmpty() && (!mFilters.contains(BookStatusFilter.COLLECTIONS)
                    || mFilters.size != 1)
        ) {
            val filteredBooks = Vector<Book>()
            // Filters are combined as a union: a book is added once if it matches any selected
            // filter, and the contains checks prevent duplicates. Void books are always kept.
            for (book in allBooks) {

                // Check voids books
                if (book.isBookVoid()) {
                    filteredBooks.add(book)
                }
                for (filter in mFilters) {
                    when (filter) {
                        BookStatusFilter.READING -> if (book.isReading && !filteredBooks.contains(
                                book
                            )
                        ) {
                            filteredBooks.add(book)
                        }
                        BookStatusFilter.READED -> if (book.isReaded() && !filteredBooks.contains(
                                book
                            )
                        ) {
                            filteredBooks.add(book)
                        }
                        // NOT_READED and ONLINE skip isCollection entries; the other filters do
                        // not.
                        BookStatusFilter.NOT_READED -> if (!book.isReaded() && !filteredBooks.contains(
                                book
                            ) && !book.isCollection
                        ) {
                            filteredBooks.add(book)
                        }
                        BookStatusFilter.NEW -> if (book.isNewBook && !filteredBooks.contains(book)) {
                            filteredBooks.add(book)
                        }
                        BookStatusFilter.DOWNLOADED -> if (book.isDownloaded && !filteredBooks.contains(
                                book
                            )
                        ) {
                            filteredBooks.add(book)
                        }
                        BookStatusFilter.ONLINE -> if (!book.isDownloaded && !filteredBooks.contains(
                                book
                            ) && !book.isCollection
                        ) {
                            filteredBooks.add(book)
                        }
                        else -> {}
                    }
                }
            }
            displayedBooks.clear()
            // Collections are added first, but applySort below reorders the whole list unless the
            // sort is null.
            if (mFilters.contains(BookStatusFilter.COLLECTIONS)) {
                displayedBooks.addAll(collections)
                displayedBooks.addAll(excludeCollectionBooks(filteredBooks))
            } else {
                displayedBooks.addAll(filteredBooks)
            }
            applySort(mSort)
            // Runs after sorting, so a void book added here ends up last. Only the filtered branch
            // adds one.
            addVoidBookIfMissing(displayedBooks)
            saveFilters()
            // The event is skipped under test.
            if (!Utils.isUnderTest) {
                EventBus.getDefault().post(CurrentBooksDisplayedUpdatedEvent(displayedBooks))
            }
            sendFilterAnalytics()
        } else {
            displayedBooks.clear()
            // With no filtering, books for which belongsToCollection() is true are dropped, and no
            // void book is added.
            displayedBooks.addAll(excludeCollectionBooks(allBooks))
            applySort(mSort)
            saveFilters()
            if (!Utils.isUnderTest) {
                EventBus.getDefault().post(CurrentBooksDisplayedUpdatedEvent(displayedBooks))
            }
        }
    }


    /**
     * Delete Bookmark object
     */
    fun deleteBookmarks(bookISBN: String) {
        // Runs on the same single-thread dispatcher as the saves, so it reaches the database after
        // saves queued earlier.
        GlobalScope.launch(markupsDispatcher) {
            getRepository()?.deleteBookmarks(bookISBN)
        }
    }

    /**
     * Delete Highlights object
     */
    fun deleteHighlights(bookISBN: String) {
        GlobalScope.launch(markupsDispatcher) {
            getRepository()?.deleteHighlights(bookISBN)
        }
    }

    /**
     * Runs in the caller's coroutine, not on markupsDispatcher, so it is not ordered with the
     * queued saves and deletes.
     */
    suspend fun deleteMarkup(id: Long) {
        repository?.deleteMarkup(id)
    }

    @Synchronized
    fun deleteCollection(bookToDelete: Book) {
        // Both calls remove the first equal element, if there is one.
        collections.remove(bookToDelete)
        allBooks.removeElement(bookToDelete)
        LibraryDatabase.getDefaultDatabase()?.deleteCollections(DeleteCollectionCollections(bookToDelete))
        // When no collections remain, COLLECTIONS is not removed here; refreshCollections is the
        // method that removes it.
        if (collections.size == 1) {
            addFilter(BookStatusFilter.COLLECTIONS)
        }
        mergeCollections()
        updateDisplayedBooks()
        // Posted even under test, unlike the event in updateDisplayedBooks.
        EventBus.getDefault().post(UpdateBooksCollectionEvent(bookToDelete.collectionId))
    }

    fun searchBooks(search: String?): Vector<Book> {
        // Returns the live displayedBooks, void book included, not a copy.
        if (search == null || search.isEmpty()) {
            return displayedBooks
        }
        val searchedBooks = Vector<Book>()
        for (book in displayedBooks) {
            // Void books are left out of search results.
            if (book.searchString(search) && !book.isBookVoid()) {
                searchedBooks.add(book)
            }
        }
        return searchedBooks
    }

    fun indexOfBook(book: Book): Int {
        for (i in allBooks.indices) {
            // Both fields must match. For example, a book with the same bookId but a different
            // ISBN gives -1 and is appended by updateBook.
            if (allBooks[i].bookId == book.bookId && allBooks[i].ISBN == book.ISBN) return i
        }
        return -1
    }

    // get all books that are in the collection
    fun getBooksInCollection(collectionSelected: Long?): List<Book> {
        val result = arrayListOf<Book>()
        for (book in allBooks) {
            // Collection entries themselves are left out; only their member books are returned.
            if (collectionSelected == book.collectionId && !book.isCollection) {
                result.add(book)
            }
        }
        return result.toList()
    }

    fun indexOfCollection(book: Book): Int {
        for (i in collections.indices) {
            if (collections[i].titleCollection == book.titleCollection) return i
        }
        return -1
    }

    fun getFilterNames(context: Context): String {
        val filterNames = StringBuilder()
        for (filter in mFilters) {
            filterNames.append(context.getString(filter.nameResourceId)).append(", ")
        }
        // For example, two filters give "name1, name2". An empty set gives "".
        return filterNames.toString().removeSuffix(", ")
    }

    fun hasAllFilters(): Boolean {
        // True only when every enum value is in the set.
        return BookStatusFilter.values().size == mFilters.size
    }

    fun getFilterAnalyticsCode(filter: BookStatusFilter?): Int {
        // The parameter is nullable, so else also covers null and returns -1.
        return when (filter) {
            BookStatusFilter.READING -> 1
            BookStatusFilter.READED -> 2
            BookStatusFilter.NOT_READED -> 3
            BookStatusFilter.NEW -> 4
            BookStatusFilter.DOWNLOADED -> 5
            BookStatusFilter.ONLINE -> 6
            BookStatusFilter.COLLECTIONS -> 7
            else -> {
                LogUtil.w(
                    TAG,
                    "Error al notificar to google analitics, valor del filtro $filter desconocido"
                )
                -1
            }
        }
    }

    fun getSortAnalyticsCode(sort: Sort): Int {
        return when (sort) {
            Sort.AUTHOR -> 7
            Sort.TITLE -> 8
            else -> {
                LogUtil.w(
                    TAG,
                    "Error al notificar to google analitics, valor del filtro mSort desconocido"
                )
                -1
            }
        }
    }

    fun hasDownloadingBooks(): Boolean {
        for (book in displayedBooks) {
            if (book.isDownloading) {
                return true
            }
        }
        return false
    }

    fun getAllBooks(): Vector<Book> = allBooks

    fun findBookByIsbn(isbn: String?): Book? {
        // Returns the first book whose ISBN matches, ignoring case.
        return allBooks.find { it.ISBN.equals(isbn, ignoreCase = true) }
    }

    /**
     * Builds a new BooksView over the live allBooks on each access.
     */
    val booksView: BooksView
        get() = BooksView(allBooks)

    /**
     * Returns the live set, so changes made through it do not rebuild the shelf until
     * updateDisplayedBooks runs.
     */
    val filters: MutableSet<BookStatusFilter>
        get() = mFilters

    val sort: Sort?
        get() = mSort

    /**
     * Get list of markups saved in the Database.
     *
     * @return list of markups saved.
     */
    val markupList: List<MarkupsSyncEntity>
        get() = repository?.getMarkups()!!

    fun getRepository(): BookRepository? {
        return repository
    }

    enum class Sort {
        AUTHOR, TITLE
    }

    companion object {
        val TAG = LibraryManager::class.java.simpleName
    }

    /**
     * Kotlin runs property initializers in declaration order before this block, so mFilters, the
     * TITLE sort and the dispatcher already exist here.
     */
    init {
        context = talrenixAppContext
        // Copies the database list. If there is no default database, the library starts empty.
        allBooks = Vector<Book>(LibraryDatabase.getDefaultDatabase()?.allBooks ?: Vector())
        displayedBooks = Vector(allBooks)
        collections =
            Vector(LibraryDatabase.getDefaultDatabase()?.allCollections ?: Vector())
        // Collections are merged into allBooks before the COLLECTIONS filter is decided.
        mergeCollections()
        if (collections.isNotEmpty()) {
            mFilters.add(BookStatusFilter.COLLECTIONS)
        }
        highlights = Vector<HighlightReadium>(LibraryDatabase.getDefaultDatabase()?.allHighlights ?: Vector())
        displayedHighlights = Vector(highlights)
        // Assumes the context is the TalrenixApp passed in; the cast fails for any other Context.
        booksDao = BookDatabase.getDatabase(context as TalrenixApp).booksDao()
        repository = BookRepository(booksDao!!)

        // Restore filters and sort from preferences
        if (talrenixAppContext.resources != null) {
            savePreferences =
                talrenixAppContext.resources.getBoolean(R.bool.librarymanager_save_preferences)
        }
        if (savePreferences) {
            // Loaded filters are added to COLLECTIONS if it is already set. The loaded sort
            // replaces the TITLE default, and applySort writes it back.
            mFilters.addAll(LibraryPreferences.loadFilters(talrenixAppContext))
            applySort(LibraryPreferences.loadSort(talrenixAppContext))
        }
        // The final rebuild applies the restored filters and sort and posts the first display
        // event.
        updateDisplayedBooks()
    }
}
