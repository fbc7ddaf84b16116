/*
 * Events arrive through the default EventBus. The activity registers in onCreate and unregisters
 * only in onDestroy, so events are delivered while the screen is stopped too. Most handlers end in
 * showShelf. It rebuilds the book list from the library manager, using openCollection or
 * searchQuery, and hands it to the fragment in libraryContainer. Back presses unwind in a fixed
 * order: first the drawer, then the pop-up, then the search field, then the open collection. Book
 * extras from an intent are not handled when they arrive: hasNewIntent defers them to the next
 * onResume.
 */
package com.talrenix.library.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.talrenix.TalrenixApp
import com.talrenix.events.BookDetailActionClickedEvent
import com.talrenix.events.BookDownloadFinishedEvent
import com.talrenix.events.CurrentBooksDisplayedUpdatedEvent
import com.talrenix.events.DownloadedImageEvent
import com.talrenix.events.DownloadingProgressChanged
import com.talrenix.events.DrawerMenuItemClickEvent
import com.talrenix.events.LibrarySyncCompleteEvent
import com.talrenix.events.MultipleSelectionEndEvent
import com.talrenix.events.OpenBookEvent
import com.talrenix.events.OpenCollectionEvent
import com.talrenix.events.SearchEvent
import com.talrenix.events.SearchIsHidingEvent
import com.talrenix.events.ShowDownloadedBookDetailPopupEvent
import com.talrenix.events.ShowNotDownloadedBookDetailPopupEvent
import com.talrenix.events.StartRefreshRecommendedBooksEvent
import com.talrenix.events.UpdateBooksCollectionEvent
import com.talrenix.jobs.LibrarySyncJob
import com.talrenix.jobs.RecommendedBookJob
import com.talrenix.jobs.book.DownloadBookJob
import com.talrenix.library.fragments.BookshelfFragment
import com.talrenix.library.fragments.DrawerMenu
import com.talrenix.model.Book
import com.talrenix.reader.R
import com.talrenix.ui.base.BaseActivity
import com.talrenix.ui.filter.FiltersActivity
import com.talrenix.ui.myaccount.MyAccountActivity
import com.talrenix.ui.reportaproblem.ReportAProblemActivity
import com.talrenix.ui.settings.SettingsActivity
import de.greenrobot.event.EventBus
import unnamed.BookDetailDownloadedFragment
import unnamed.BookDetailNotDownloadedFragment
import unnamed.BookshelfListFragment
import unnamed.MessageDuration
import unnamed.MessageUtil
import unnamed.SearchViewController

/**
 * The user's library: the bookshelf in libraryContainer, the book pop-ups over it in popupContainer
 * and the drawer menu. It answers the shelf's events: pop-ups, downloads and their progress,
 * collections, search, multiple selection and the drawer's actions. When started with
 * EXTRA_SHOULD_SYNC_ON_START the library is synchronized with the server once, on first creation;
 * EXTRA_DOWNLOAD_BOOK and EXTRA_OPEN_BOOK (an ISBN, from the store detail) download or open a book
 * of the library.
 */
class LibraryActivity : BaseActivity() {

    /**
     * Set in onCreate before anything else reads it. onBackPressed and the drawer-menu handler
     * both rely on it.
     */
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var drawerToggle: ActionBarDrawerToggle
    /**
     * Its state goes into the instance-state bundle and comes back from it. searchQuery is not
     * saved, so after recreation the shelf starts unfiltered until the next SearchEvent.
     */
    private val searchViewController = SearchViewController()
    /**
     * The Menu instance the search field was last set up on. It is compared by identity, so a
     * newly created Menu gets the search field set up again.
     */
    private var searchMenu: Menu? = null
    /**
     * Passed as-is to searchBooks, and only while no collection is open. SearchIsHidingEvent sets
     * it back to null.
     */
    private var searchQuery: String? = null
    /** The collection whose books the shelf shows, or null for the whole shelf. */
    private var openCollection: Book? = null
    /** Set by a new start or intent: its book extras are carried out at the next resume. */
    private var hasNewIntent = false

    /**
     * This is read on every access rather than kept. The !! makes a missing app instance or
     * library manager throw NullPointerException at the point of use.
     */
    private val libraryManager get() = TalrenixApp.getInstance()!!.libraryManager!!

    /**
     * The cast gives null when libraryContainer holds nothing. A fragment of another type there
     * would throw ClassCastException.
     */
    private val bookshelfFragment: BookshelfFragment?
        get() = supportFragmentManager.findFragmentById(R.id.libraryContainer) as BookshelfFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library)
        drawerLayout = findViewById(R.id.drawerLayout)
        // The toggle ties the action bar's home button to the drawer. The two strings are the open
        // and close descriptions.
        drawerToggle = ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close)
        drawerLayout.addDrawerListener(drawerToggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setActionBarTitle(R.string.library_name)
        // Registered before the start sync is queued, so its completion is not missed.
        EventBus.getDefault().register(this)
        // This runs only on a fresh creation. After recreation the fragment manager restores both
        // fragments itself, hasNewIntent stays false, and neither the start sync nor the book
        // extras run again.
        if (savedInstanceState == null) {
            hasNewIntent = true
            // commitNow rather than commit, so the shelf fragment is already attached when onStart
            // calls showShelf and looks it up by container id.
            supportFragmentManager.beginTransaction()
                .replace(R.id.libraryContainer, BookshelfListFragment())
                .replace(R.id.drawerMenuContainer, DrawerMenu())
                .commitNow()
            if (intent.getBooleanExtra(EXTRA_SHOULD_SYNC_ON_START, false)) {
                syncLibrary()
            }
        } else {
            searchViewController.restoreState(savedInstanceState)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Called after the restored state is applied, so the toggle's icon matches whether the
        // drawer is open.
        drawerToggle.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onStart() {
        super.onStart()
        // Rebuilding on every start refreshes the list from the library manager each time the
        // screen comes back into view.
        showShelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // handleBookExtras reads the activity's intent. Replacing it here makes the later onResume
        // see the new extras, not the launching ones.
        setIntent(intent)
        hasNewIntent = true
        // The store detail brings a running library to the front, e.g. to sync after adding a book.
        if (intent.getBooleanExtra(EXTRA_SHOULD_SYNC_ON_START, false)) {
            syncLibrary()
        }
    }

    override fun onResume() {
        super.onResume()
        if (hasNewIntent) {
            // Cleared before handling, so each new start or intent carries out its extras once.
            hasNewIntent = false
            handleBookExtras()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        searchViewController.saveState(outState)
    }

    /** The search field comes with the shelf fragment's menu, so it is set up once that menu holds it. */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The search field is set up only once the menu actually contains R.id.menu_search. Until
        // the shelf fragment adds its items, findItem returns null and setup waits for a later
        // prepare.
        if (searchMenu !== menu && menu.findItem(R.id.menu_search) != null) {
            searchMenu = menu
            searchViewController.setupSearchMenu(this, menu)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes home-button clicks to open or close the drawer. All other items fall
        // through to the base class.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val popup = supportFragmentManager.findFragmentByTag(POPUP_TAG)
        // Only the first matching case runs per press. Example: with a pop-up showing over an open
        // collection, the first back press removes only the pop-up; the second press leaves the
        // collection.
        when {
            drawerLayout.isDrawerOpen(GravityCompat.START) -> drawerLayout.closeDrawer(GravityCompat.START)
            // The pop-up is found by POPUP_TAG. It is removed with an asynchronous commit.
            popup != null -> supportFragmentManager.beginTransaction().remove(popup).commit()
            // Counts as handled only when collapseSearchOnBack reports that it collapsed the
            // search field.
            searchViewController.collapseSearchOnBack() -> {}
            // Leaving a collection restores the library title. The whole shelf is then shown,
            // still narrowed by any active searchQuery.
            openCollection != null -> {
                openCollection = null
                setActionBarTitle(R.string.library_name)
                showShelf()
            }
            else -> super.onBackPressed()
        }
    }

    /** The shelf shows the open collection's books, or the displayed books narrowed by the search. */
    private fun showShelf() {
        // The property is copied into a local val so the null check smart-casts; the mutable field
        // itself could not be smart-cast.
        val collection = openCollection
        val books = if (collection != null) {
            // An open collection takes priority and the query is ignored. Example: with
            // searchQuery "a" and a collection open, getBooksInCollection is used and searchBooks
            // is not called.
            libraryManager.getBooksInCollection(collection.collectionId)
        } else {
            libraryManager.searchBooks(searchQuery)
        }
        // When no shelf fragment is attached, the computed list is simply dropped.
        bookshelfFragment?.setBooks(books)
    }

    private fun syncLibrary() {
        val app = TalrenixApp.getInstance()!!
        // The sync job is queued only when a network connection is reported. Otherwise nothing is
        // queued and no error is shown.
        if (app.isNetworkConnected) {
            app.jobManager!!.addJobInBackground(LibrarySyncJob())
        }
    }

    private fun downloadBook(book: Book?) {
        // A null book is ignored without any message. This happens, for example, when
        // findBookByIsbn finds no book for the requested ISBN.
        book ?: return
        TalrenixApp.getInstance()!!.jobManager!!.addJobInBackground(DownloadBookJob(book))
    }

    private fun showPopup(fragment: Fragment) {
        // No pop-up is shown while isClosing() returns true.
        if (isClosing()) return
        // Replacing into popupContainer keeps at most one pop-up there. The tag is how
        // onBackPressed finds it again.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
            .replace(R.id.popupContainer, fragment, POPUP_TAG)
            .commit()
    }

    /** The store detail's requests. */
    private fun handleBookExtras() {
        val downloadIsbn = intent.getStringExtra(EXTRA_DOWNLOAD_BOOK)
        val openIsbn = intent.getStringExtra(EXTRA_OPEN_BOOK)
        // The two extras are checked independently. When both are present, the download is queued
        // first and then the open is attempted.
        if (downloadIsbn != null) {
            downloadBook(libraryManager.findBookByIsbn(downloadIsbn))
        }
        if (openIsbn != null) {
            val book = libraryManager.findBookByIsbn(openIsbn)
            // Opening requires the book to exist and already be downloaded. Otherwise the extra is
            // ignored.
            if (book != null && book.isDownloaded) {
                TalrenixApp.getInstance()?.setCachedBook(book)
                bookshelfFragment?.openBook(book, false)
            }
        }
    }

    fun onEventMainThread(event: CurrentBooksDisplayedUpdatedEvent) {
        showShelf()
    }

    fun onEventMainThread(event: LibrarySyncCompleteEvent) {
        // The library is refreshed before showShelf, so the list is rebuilt from the newly synced
        // data.
        libraryManager.refresh()
        showShelf()
    }

    /**
     * Unlike the other handlers this is onEvent, which greenrobot EventBus runs on the posting
     * thread, not the main thread. It only queues a job.
     */
    fun onEvent(event: StartRefreshRecommendedBooksEvent) {
        TalrenixApp.getInstance()!!.jobManager!!.addJobInBackground(RecommendedBookJob(null))
    }

    fun onEventMainThread(event: DownloadedImageEvent) {
        // Redraws the whole shelf adapter, because the event does not say which book's image
        // arrived.
        bookshelfFragment?.notifyAdapterChanged()
    }

    fun onEventMainThread(event: DownloadingProgressChanged) {
        bookshelfFragment?.refreshBookView(event.book)
    }

    /** The download job changes the library's book; it is stored and shown with its new state. */
    fun onEventMainThread(event: BookDownloadFinishedEvent) {
        // An error is reported, but the book is still stored and redrawn, so its view shows
        // whatever state the job left it in.
        if (event.isError) {
            MessageUtil.make(this, event.errorMessage, MessageDuration.ERROR).show()
        }
        libraryManager.updateBook(event.book)
        bookshelfFragment?.refreshBookView(event.book)
    }

    fun onEventMainThread(event: ShowNotDownloadedBookDetailPopupEvent) {
        showPopup(BookDetailNotDownloadedFragment.newInstance(event.selectedBook.parcelableBook))
    }

    /** The downloaded pop-up's remove and finish act on the cached book. */
    fun onEventMainThread(event: ShowDownloadedBookDetailPopupEvent) {
        // The book is cached before the pop-up is created, so the cached book is already set when
        // the pop-up acts on it.
        TalrenixApp.getInstance()?.setCachedBook(event.selectedBook)
        showPopup(BookDetailDownloadedFragment.newInstance(event.selectedBook.parcelableBook))
    }

    fun onEventMainThread(event: BookDetailActionClickedEvent) {
        // Only DOWNLOAD_BOOK_BUTTON is acted on here. Any other button value falls through and
        // does nothing.
        when (event.buttonClicked) {
            BookDetailActionClickedEvent.ButtonClicked.DOWNLOAD_BOOK_BUTTON -> downloadBook(event.book)
        }
    }

    fun onEventMainThread(event: MultipleSelectionEndEvent) {
        // Downloads are queued only for a CONFIRMED selection. Either way the shelf is rebuilt to
        // leave selection mode.
        if (event.endResult == MultipleSelectionEndEvent.EndResult.CONFIRMED) {
            for (book in event.books) {
                downloadBook(book)
            }
        }
        showShelf()
    }

    fun onEventMainThread(event: OpenBookEvent) {
        // An event without a selected book is ignored.
        val book = event.selectedBook ?: return
        bookshelfFragment?.openBook(book, event.showIndice)
    }

    fun onEventMainThread(event: OpenCollectionEvent) {
        // The collection is stored before showShelf, so the list switches to that collection's
        // books.
        openCollection = event.selectedCollection
        setActionBarTitle(event.selectedCollection.titleCollection)
        showShelf()
    }

    fun onEventMainThread(event: UpdateBooksCollectionEvent) {
        showShelf()
    }

    fun onEventMainThread(event: SearchEvent) {
        searchQuery = event.query
        showShelf()
    }

    fun onEventMainThread(event: SearchIsHidingEvent) {
        searchQuery = null
        showShelf()
    }

    fun onEventMainThread(event: DrawerMenuItemClickEvent) {
        // The drawer is closed first for every action, including the ones that start another
        // activity.
        drawerLayout.closeDrawer(GravityCompat.START)
        val app = TalrenixApp.getInstance()!!
        when (event.action) {
            DrawerMenu.Action.STORE -> bookshelfFragment?.openStore()
            // The wishlist URL comes from the partner info. If no partner info is available, null
            // is passed on to openWebView.
            DrawerMenu.Action.WISHLIST -> app.openWebView(this, TalrenixApp.getPartnerInfo()?.urlWishlists)
            DrawerMenu.Action.SYNC -> syncLibrary()
            DrawerMenu.Action.FILTERS -> startActivity(Intent(this, FiltersActivity::class.java))
            DrawerMenu.Action.MULTIPLE_DOWNLOAD -> bookshelfFragment?.startMultipleSelection()
            DrawerMenu.Action.MY_ACCOUNT -> startActivity(Intent(this, MyAccountActivity::class.java))
            DrawerMenu.Action.SETTINGS -> startActivity(Intent(this, SettingsActivity::class.java))
            DrawerMenu.Action.REPORT_A_PROBLEM -> startActivity(Intent(this, ReportAProblemActivity::class.java))
        }
    }

    companion object {
        /**
         * Boolean extra. It is read in onCreate, only on a fresh creation, and in onNewIntent.
         */
        const val EXTRA_SHOULD_SYNC_ON_START = "EXTRA_SHOULD_SYNC_ON_START"
        /**
         * String extra holding an ISBN. handleBookExtras looks it up with findBookByIsbn and
         * queues a download.
         */
        const val EXTRA_DOWNLOAD_BOOK = "EXTRA_DOWNLOAD_BOOK"
        /**
         * String extra holding an ISBN. The book is opened only if it is found and already
         * downloaded.
         */
        const val EXTRA_OPEN_BOOK = "EXTRA_OPEN_BOOK"
        /**
         * Identifies the single pop-up fragment in popupContainer for onBackPressed.
         */
        private const val POPUP_TAG = "book_detail_popup"
    }
}
