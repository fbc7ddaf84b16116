/*
 * Holds the filter screen's status-filter set and sort, read from the app-wide library manager by
 * loadFromLibraryManager. The activity changes them through the add, remove and setSort methods
 * and reads the selection flags and counts to draw itself. applyFilters then pushes the set and
 * sort back to the manager. loadFromLibraryManager must run before any sort getter. Until it runs,
 * counts read 0, flags read false, and every mutator does nothing.
 */
package com.talrenix.ui.filter

import com.talrenix.TalrenixApp
import com.talrenix.managers.LibraryManager
import com.talrenix.model.BookStatusFilter
import com.talrenix.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class FiltersViewModel @Inject constructor() : BaseViewModel() {

    /**
     * Stays null until loadFromLibraryManager runs; every count getter falls back to 0 while it is
     * null.
     */
    private var libraryManager: LibraryManager? = null
    /**
     * Stays null until loaded. Every add and remove goes through a safe call, so before loading
     * they do nothing.
     */
    private var statusFilters: MutableSet<BookStatusFilter>? = null
    /**
     * Being lateinit, isSortByAuthor or isSortByTitle throws if read before
     * loadFromLibraryManager.
     */
    private lateinit var sort: LibraryManager.Sort

    /**
     * Before loading, this returns a fresh empty set, so contains checks in the activity simply
     * answer false.
     */
    val selectedFilters: Set<BookStatusFilter>
        get() = statusFilters ?: linkedSetOf()

    /**
     * Read live from the manager's booksView on each access; 0 if the manager or booksView is
     * null.
     */
    val bookCount: Int
        get() = libraryManager?.booksView?.total ?: 0

    val downloadedCount: Int
        get() = libraryManager?.booksView?.downloaded ?: 0

    val notDownloadedCount: Int
        get() = libraryManager?.booksView?.notDownloaded ?: 0

    val readedCount: Int
        get() = libraryManager?.booksView?.readed ?: 0

    val readingCount: Int
        get() = libraryManager?.booksView?.reading ?: 0

    val unreadCount: Int
        get() = libraryManager?.booksView?.unread ?: 0

    val newCount: Int
        get() = libraryManager?.booksView?.newBooks ?: 0

    val isReadingSelected: Boolean
        get() = statusFilters?.contains(BookStatusFilter.READING) == true

    val isReadedSelected: Boolean
        get() = statusFilters?.contains(BookStatusFilter.READED) == true

    val isNotReadedSelected: Boolean
        get() = statusFilters?.contains(BookStatusFilter.NOT_READED) == true

    val isNewSelected: Boolean
        get() = statusFilters?.contains(BookStatusFilter.NEW) == true

    val isDownloadedSelected: Boolean
        get() = statusFilters?.contains(BookStatusFilter.DOWNLOADED) == true

    val isOnlineSelected: Boolean
        get() = statusFilters?.contains(BookStatusFilter.ONLINE) == true

    val isCollectionsSelected: Boolean
        get() = statusFilters?.contains(BookStatusFilter.COLLECTIONS) == true

    val isSortByAuthor: Boolean
        get() = sort == LibraryManager.Sort.AUTHOR

    val isSortByTitle: Boolean
        get() = sort == LibraryManager.Sort.TITLE

    val isLibraryManagerMissing: Boolean
        get() = TalrenixApp.getInstance()?.libraryManager == null

    fun loadFromLibraryManager() {
        libraryManager = TalrenixApp.getInstance()?.libraryManager
        statusFilters = libraryManager?.filters
        // The non-null assertion throws if the manager or its sort is null; the activity checks
        // isLibraryManagerMissing first.
        sort = libraryManager?.sort!!
    }

    /**
     * Does nothing if no set is loaded. An empty set first resets the displayed books. Each
     * selected filter is then added to the manager, and the display is updated and sorted. With
     * {READED, NEW}, addFilter runs twice, then updateDisplayedBooks and applySort. The manager is
     * looked up from the app on each step, not taken from the stored field.
     */
    fun applyFilters() {
        val filters = statusFilters ?: return
        if (filters.isEmpty()) {
            TalrenixApp.getInstance()?.libraryManager?.apply {
                resetDisplayedBooks()
            }
        }
        filters.forEach {
            TalrenixApp.getInstance()?.libraryManager?.apply {
                addFilter(it)
            }
        }
        TalrenixApp.getInstance()?.libraryManager?.apply {
            updateDisplayedBooks()
            applySort(this@FiltersViewModel.sort)
        }
    }

    /**
     * Adds the six fixed statuses, plus COLLECTIONS only when the manager has a non-empty
     * collections list. Filters already present stay unchanged, since set adds ignore duplicates.
     */
    fun selectAllFilters() {
        statusFilters?.apply {
            add(BookStatusFilter.DOWNLOADED)
            add(BookStatusFilter.NEW)
            add(BookStatusFilter.NOT_READED)
            add(BookStatusFilter.ONLINE)
            add(BookStatusFilter.READED)
            add(BookStatusFilter.READING)
            val hasCollections = libraryManager?.let {
                !it.collections.isNullOrEmpty()
            } ?: false
            if (hasCollections) {
                add(BookStatusFilter.COLLECTIONS)
            }
        }
    }

    /**
     * Set semantics make repeated adds and removes of an absent filter harmless no-ops.
     */
    fun addReading() {
        statusFilters?.add(BookStatusFilter.READING)
    }

    fun addReaded() {
        statusFilters?.add(BookStatusFilter.READED)
    }

    fun addNotReaded() {
        statusFilters?.add(BookStatusFilter.NOT_READED)
    }

    fun addNew() {
        statusFilters?.add(BookStatusFilter.NEW)
    }

    fun addDownloaded() {
        statusFilters?.add(BookStatusFilter.DOWNLOADED)
    }

    fun addOnline() {
        statusFilters?.add(BookStatusFilter.ONLINE)
    }

    fun addCollections() {
        statusFilters?.add(BookStatusFilter.COLLECTIONS)
    }

    fun removeReading() {
        statusFilters?.remove(BookStatusFilter.READING)
    }

    fun removeReaded() {
        statusFilters?.remove(BookStatusFilter.READED)
    }

    fun removeNotReaded() {
        statusFilters?.remove(BookStatusFilter.NOT_READED)
    }

    fun removeNew() {
        statusFilters?.remove(BookStatusFilter.NEW)
    }

    fun removeDownloaded() {
        statusFilters?.remove(BookStatusFilter.DOWNLOADED)
    }

    fun removeOnline() {
        statusFilters?.remove(BookStatusFilter.ONLINE)
    }

    fun removeCollections() {
        statusFilters?.remove(BookStatusFilter.COLLECTIONS)
    }

    /**
     * Changes only the local sort; the manager receives it at the next applyFilters.
     */
    fun setSortByAuthor() {
        sort = LibraryManager.Sort.AUTHOR
    }

    fun setSortByTitle() {
        sort = LibraryManager.Sort.TITLE
    }
}
