/*
 * A base fragment for a bookshelf screen. Subclasses supply the list view, and this class wraps it
 * in a container next to a multiple-selection panel held as a child fragment. Between attach and
 * detach it receives shelf click events over the EventBus and sends them to the store, a
 * collection, the reader or a detail popup. Multiple selection works through the shared library
 * manager: resetFilters saves the current filters and narrows the shelf to ONLINE books, and
 * accept or cancel restore them through clearFilters before posting a MultipleSelectionEndEvent.
 * Books open through a result launcher whose result is handled in closeOutput.
 */
package com.talrenix.library.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.talrenix.TalrenixApp
import com.talrenix.events.BookshelfItemClickedEvent
import com.talrenix.events.BookshelfItemLongClickedEvent
import com.talrenix.events.CollectionItemLongClickedEvent
import com.talrenix.events.MultipleSelectionEndEvent
import com.talrenix.events.OpenBookEvent
import com.talrenix.events.OpenCollectionEvent
import com.talrenix.events.ShowDownloadedBookDetailPopupEvent
import com.talrenix.events.ShowNotDownloadedBookDetailPopupEvent
import com.talrenix.library.activities.LibraryActivity
import com.talrenix.model.Book
import com.talrenix.model.BookStatusFilter
import com.talrenix.reader.R
import com.talrenix.readium.BookshelfViewModel
import com.talrenix.readium.ReaderContract
import com.talrenix.ui.WebViewActivity
import com.talrenix.utils.LogUtil
import com.talrenix.utils.Utils
import com.talrenix.views.BookItemView
import androidx.activity.result.ActivityResultLauncher
import de.greenrobot.event.EventBus
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import unnamed.ActivityState
import unnamed.BookAdapter
import unnamed.ConnectionDialog
import unnamed.DialogHelper
import unnamed.MessageDuration
import unnamed.MessageUtil
import unnamed.MultipleSelectionFragment
import java.io.File
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Vector

abstract class BookshelfFragment : Fragment,
        MultipleSelectionFragment.MultipleSelectionListener {

    /**
     * The last list passed to setBooks. findBookItemView and countDownloadedBooksExcluding treat
     * its indexes as list positions when looking up row views.
     */
    private var books: List<Book>? = null
    var adapter: BookAdapter? = null
    private var multipleSelectionFragment: MultipleSelectionFragment? = null
    val viewModel by viewModels<BookshelfViewModel>()
    /**
     * False until onCreateView has created the selection fragment.
     */
    val isMultipleSelectionEnabled: Boolean
        get() = multipleSelectionFragment?.isMultipleSelectionEnabled == true
    /**
     * A snapshot of the manager's filters, taken by resetFilters and replayed then emptied by
     * clearFilters.
     */
    private var selectedFilters: MutableSet<BookStatusFilter> = HashSet()
    /**
     * Assigned in onViewCreated, so calling openBook before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resultLauncher: ActivityResultLauncher<ReaderContract.Input>

    constructor() : super() {
        // Every instance starts with a non-null arguments bundle, which the layout check in
        // onResume relies on.
        this.arguments = Bundle()
    }

    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    abstract fun getListView(): AbsListView?

    fun setBooks(books: List<Book>?) {
        this.books = books
        // The adapter may still be null if the subclass has not set it, but the list is stored
        // anyway so row lookups keep working.
        adapter?.setBooks(books)
        adapter?.notifyDataSetChanged()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // EventBus refuses to register the same subscriber twice, so registration only happens
        // when it is missing. onDetach undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bookshelf_container_layout, container, false)
        val bookshelfContentContainer = view.findViewById<ViewGroup>(R.id.bookshelfContainer)

        val contentView = createContentView(inflater, container, savedInstanceState)
        bookshelfContentContainer.addView(contentView)

        // onCreateView creates a new selection fragment each time it runs. The commit is
        // asynchronous, so the panel may not be attached yet when the view is returned.
        multipleSelectionFragment = MultipleSelectionFragment.create(R.id.bookshelfContainer)
        multipleSelectionFragment?.listener = this
        childFragmentManager.beginTransaction()
                .replace(R.id.multipleSelectionPanelContainer,
                        multipleSelectionFragment!!, MULTIPLE_SELECTION_TAG)
                .commit()
        return view
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    /**
     * This handler runs on the posting thread. A placeholder book opens the store and a downloaded
     * book shows the downloaded popup. A book that is not downloaded shows the other popup, unless
     * it is downloading, in which case nothing happens.
     */
    fun onEvent(event: BookshelfItemLongClickedEvent) {
        val selectedBook = event.selectedBook
        if (selectedBook.isBookVoid()) {
            openStore()
        } else if (selectedBook.isDownloaded) {
            EventBus.getDefault().post(ShowDownloadedBookDetailPopupEvent(selectedBook))
        } else {
            if (!selectedBook.isDownloading) {
                EventBus.getDefault().post(ShowNotDownloadedBookDetailPopupEvent(selectedBook))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Utils.deleteDirectoryFilesCache()
        if (shouldShowAppliedFiltersMessage()) {
            MessageUtil.make(activity, getString(R.string.filters_active_filters)
                    + " "
                    + TalrenixApp.getInstance()!!.libraryManager!!.getFilterNames(requireContext()),
                    MessageDuration.INFO).show()
        }

        val containerView = requireActivity().findViewById<View>(R.id.bookshelfContainer)
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Runs once after the next layout, when the selection panel is in place; the
                // listener removes itself so later layouts do not clear the selection again.
                // Only a selection in progress is reset; otherwise the shelf keeps its filters.
                if (isMultipleSelectionEnabled && arguments != null && ActivityState.isActive(activity)) {
                    updateSelectionState()
                }
                val observer = containerView.viewTreeObserver
                observer.removeOnGlobalLayoutListener(this)
            }
        }
        val observer = containerView.viewTreeObserver
        observer.addOnGlobalLayoutListener(listener)
    }

    /**
     * The result is true only when the resource flag is set and the manager has at least one
     * filter but not all of them. Any exception, such as a missing app instance or manager, is
     * logged and gives false.
     */
    fun shouldShowAppliedFiltersMessage(): Boolean {
        var result = false
        try {
            if (resources.getBoolean(R.bool.bookshelffragment_show_applied_filters_message))
                result = !TalrenixApp.getInstance()!!.libraryManager!!.filters.isEmpty()
                        && !TalrenixApp.getInstance()!!.libraryManager!!.hasAllFilters()
        } catch (e: Exception) {
            LogUtil.e(e)
        }

        return result
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The reader's result is passed to closeOutput.
        resultLauncher = registerForActivityResult(ReaderContract(), ::closeOutput)
    }

    /**
     * resetFilters takes a new filter snapshot here, replacing any earlier one.
     */
    fun updateSelectionState() {
        multipleSelectionFragment?.clearSelection()
        resetFilters()
    }

    fun resetFilters() {
        val libraryManager = TalrenixApp.getInstance()?.libraryManager
        // The filters are copied into a LinkedHashSet so clearFilters replays them in their
        // original order. With no app or manager the snapshot is empty. Example: with filters
        // {DOWNLOADED, ONLINE}, both are saved and the display is rebuilt from ONLINE alone.
        selectedFilters = LinkedHashSet(libraryManager?.filters ?: LinkedHashSet())
        libraryManager?.resetDisplayedBooks()
        libraryManager?.addFilter(BookStatusFilter.ONLINE)
        libraryManager?.updateDisplayedBooks()
    }

    fun selectAllForDownload() {
        // Only the books currently displayed are flagged. Books hidden by filters keep their flag,
        // even though onAccept scans allBooks.
        for (book in TalrenixApp.getInstance()!!.libraryManager!!.displayedBooks) {
            book.isSelectedForDownload = true
        }
    }

    fun deselectAllForDownload() {
        for (book in TalrenixApp.getInstance()!!.libraryManager!!.displayedBooks) {
            book.isSelectedForDownload = false
        }
    }

    /**
     * The manager's display is rebuilt from the saved snapshot, which is then emptied. A second
     * call without resetFilters in between therefore rebuilds the display with no filters added.
     */
    fun clearFilters() {
        val app = TalrenixApp.getInstance()
        app?.libraryManager?.resetDisplayedBooks()
        for (filter in selectedFilters.iterator()) {
            app?.libraryManager?.addFilter(filter)
        }
        app?.libraryManager?.updateDisplayedBooks()
        selectedFilters.clear()
    }

    /**
     * Filters are restored before the scan. The scan covers every book, not just the displayed
     * ones, and keeps flagged books whose isbn is neither null nor "-1". Flags are left set
     * afterwards.
     */
    override fun onAccept() {
        clearFilters()
        val selectedBooks = Vector<Book>()
        for (book in TalrenixApp.getInstance()!!.libraryManager!!.allBooks) {
            if (book.isSelectedForDownload && book.isbn != null
                    && book.isbn != "-1") {
                selectedBooks.add(book)
            }
        }
        EventBus.getDefault().post(MultipleSelectionEndEvent(
                MultipleSelectionEndEvent.EndResult.CONFIRMED,
                selectedBooks))
        multipleSelectionFragment?.dismiss()
    }

    /**
     * Every book's flag is cleared, so a later selection starts empty. The end event carries an
     * empty list.
     */
    override fun onCancel() {
        clearFilters()
        for (book in TalrenixApp.getInstance()!!.libraryManager!!.allBooks) {
            book.isSelectedForDownload = false
        }
        EventBus.getDefault().post(MultipleSelectionEndEvent(
                MultipleSelectionEndEvent.EndResult.DISMISSED,
                Vector()))
        multipleSelectionFragment?.dismiss()
    }

    override fun onSelectAllChanged(selectAll: Boolean) {
        if (selectAll) {
            selectAllForDownload()
        } else {
            deselectAllForDownload()
        }
        // The adapter is refreshed so every visible row redraws its selection state.
        adapter?.notifyDataSetChanged()
    }

    /**
     * A collection long press builds a delete dialog. The description line is added only when the
     * collection holds books. Confirming passes that same fetched list to
     * onDeleteCollectionConfirmed.
     */
    fun onEvent(event: CollectionItemLongClickedEvent) {
        val selectedCollection = event.selectedCollection
        val libraryManager = TalrenixApp.getInstance()!!.libraryManager
        val booksInCollection = libraryManager?.getBooksInCollection(selectedCollection.collectionId)
        val dialog = DialogHelper()
                .setStyle(2)
                .setTitle(resources.getString(R.string.dialog_delete_title))
                .setPositiveButton(resources.getString(R.string.popup_delete_button))
                .setNegativeButton(resources.getString(R.string.cancel_button))
        if (booksInCollection != null && !booksInCollection.isEmpty())
            dialog.setMessage(resources.getString(R.string.dialog_delete_description))
        dialog.setPositiveClickListener { view: View? -> onDeleteCollectionConfirmed(booksInCollection, selectedCollection, dialog, this, view) }
        dialog.show(requireFragmentManager(), "removeBookDialog")
    }

    fun openCollection(selectedCollection: Book) {
        EventBus.getDefault().post(OpenCollectionEvent(selectedCollection))
    }

    fun openStore() {
        if (!TalrenixApp.getInstance()!!.isNetworkConnected) {
            // The cast assumes the host is a LibraryActivity. The dialog is skipped while that
            // activity is closing.
            if (!(activity as LibraryActivity?)!!.isClosing()) {
                ConnectionDialog.create(activity).show(requireActivity().supportFragmentManager,
                        "Connection Dialog")
            }
        } else {
            // Online, the shop visit is tracked with the partner's currentAPK as a Long, and the
            // partner store URL is opened.
            TalrenixApp.trackEvent("Shop", "GoShop", "Home",
                    TalrenixApp.getPartnerInfo()?.currentAPK?.toLong())
            WebViewActivity.start(activity, TalrenixApp.getPartnerInfo()?.storeURL)
        }
    }

    fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Starts the multiple selection for the library screen: the panel comes up over the shelf,
     * nothing is selected, and the shelf is narrowed to books that can be downloaded.
     */
    fun startMultipleSelection() {
        multipleSelectionFragment?.clearSelection()
        multipleSelectionFragment?.showPanel()
        resetFilters()
    }

    fun dismissMultipleSelection() {
        onCancel()
    }

    /**
     * This handler runs on the main thread, and branch order matters. In selection mode, a
     * placeholder collection is ignored and any other item toggles its selection. Outside
     * selection mode, a placeholder opens the store, a collection opens, and a downloaded book is
     * cached and opened. A book that is not downloaded shows a popup, and a book that is
     * downloading falls through with no action.
     */
    fun onEventMainThread(event: BookshelfItemClickedEvent) {
        val selectedBook = event.selectedBook
        when {
            multipleSelectionFragment?.isMultipleSelectionEnabled == true && selectedBook.isBookVoid()
                    && selectedBook.isCollection -> {
            }
            multipleSelectionFragment?.isMultipleSelectionEnabled == true -> {
                toggleDownloadSelection(event, selectedBook)
            }
            selectedBook.isBookVoid() -> {
                openStore()
            }
            selectedBook.isCollection -> {
                openCollection(selectedBook)
            }
            selectedBook.isDownloaded -> {
                TalrenixApp.getInstance()?.setCachedBook(selectedBook)
                EventBus.getDefault().post(OpenBookEvent(selectedBook, false))
            }
            !selectedBook.isDownloading -> {
                EventBus.getDefault().post(ShowNotDownloadedBookDetailPopupEvent(selectedBook))
            }
        }
    }

    fun toggleDownloadSelection(
            event: BookshelfItemClickedEvent,
            book: Book) {
        // Downloaded books cannot be selected for download. Only the tapped row redraws.
        if (book.isDownloaded) {
            return
        }
        book.isSelectedForDownload = !book.isSelectedForDownload
        event.getSelectedBookItemView().updateSelection(book)
    }

    /**
     * This and the view helpers below do nothing when the book has no visible row.
     */
    fun resetBookView(book: Book?) {
        val bookView = findBookItemView(book) ?: return
        bookView.reset()
        bookView.refreshLayout()
    }

    fun updateBookView(book: Book?) {
        val bookView: BookItemView = findBookItemView(book) ?: return
        // book is non-null here, because findBookItemView returns null for a null book.
        bookView.showBook(book!!)
        bookView.showDetails(book)
        bookView.applyStatus()
    }

    fun updateDownloadedBookView(book: Book?) {
        val bookView: BookItemView = findBookItemView(book) ?: return
        bookView.reset()
        bookView.setDownloadedTransparency()
        bookView.refreshLayout()
    }

    fun refreshBookView(book: Book?) {
        val bookView: BookItemView = findBookItemView(book) ?: return
        bookView.refresh(book)
    }

    fun findBookItemView(book: Book?): BookItemView? {
        val absListView: AbsListView? = getListView()
        if (books == null || absListView == null || book == null) {
            return null
        }
        var child: View? = null
        try {
            // The list index is converted to a child index among visible rows. Example: book index
            // 12 with first visible position 10 gives child 2. A book missing from the list gives
            // a negative index, so getChildAt returns null and the fallback runs.
            child = absListView.getChildAt(books!!.indexOf(book) - absListView.firstVisiblePosition)
        } catch (e: Exception) {
            LogUtil.w("absListView path applied")
        }
        if (child != null)
            return child as BookItemView
        // Fall back to a position that skips the other downloaded books, if that row shows this book.
        val fallbackChild = absListView.getChildAt(books!!.indexOf(book)
                - countDownloadedBooksExcluding(book))
        if (fallbackChild != null && (fallbackChild as BookItemView).book == book)
            return fallbackChild
        return null

    }

    /**
     * Books are matched by title, not identity. A null excluded book means every downloaded book
     * is counted except those titled "Comprar un libro".
     */
    fun countDownloadedBooksExcluding(excluded: Book?): Int {
        var count = 0
        books ?: return 0

        for (book in books!!) {
            if (book.titulo != "Comprar un libro" && book.titulo != excluded?.titulo
                    && book.isDownloaded) {
                count++
            }
        }
        return count
    }

    /** Opens a downloaded book in the reader; the reader's result comes back to closeOutput. */
    fun openBook(book: Book, showIndice: Boolean) {
        // The file path is pathDownload plus ".pdf" or ".zip". A stored locator is parsed only
        // when it is non-empty, and malformed JSON throws out of this method. A missing id or isbn
        // is replaced with a fallback value.
        val file = File(book.pathDownload + if (book.isPDF) ".pdf" else ".zip")
        val locator = book.locator?.takeIf { it.isNotEmpty() }?.let { Locator.fromJSON(JSONObject(it)) }
        resultLauncher.launch(ReaderContract.Input(Publication.open(file), locator, showIndice,
                book.bookId ?: -1L, book.isbn ?: ""))
    }

    private fun closeOutput(output: ReaderContract.Output?) {
        // A null output is ignored. A failure to close the publication is swallowed so that
        // deletion is still attempted, and the file is deleted only when the output asks for it.
        output ?: return
        try {
            output.publication.close()
        } catch (e: Exception) {
        }
        if (output.deleteOnResult) {
            try {
                output.file.delete()
            } catch (e2: Exception) {
            }
        }
    }

    companion object {

        /**
         * The tag used when placing the selection panel's fragment.
         */
        private val MULTIPLE_SELECTION_TAG = "multiple_selection_fragment"

        private fun onDeleteCollectionConfirmed(
                booksCollection: List<Book>?,
                collection: Book,
                dialog: DialogHelper,
                fragment: BookshelfFragment, view: View?) {

            // Each non-null book is moved out of the collection by setting its collectionId to 0
            // and saving it. The collection is then deleted, the dialog closed, the saved filters
            // replayed and the collection list refreshed.
            if (booksCollection != null && !booksCollection.isEmpty()) {
                for (book in booksCollection) {
                    if (book == null) {
                        continue
                    }
                    book.collectionId = 0
                    TalrenixApp.getInstance()!!.libraryManager?.updateBook(book)
                }
            }

            TalrenixApp.getInstance()!!.libraryManager?.deleteCollection(collection)
            dialog.dismiss()
            fragment.clearFilters()
            TalrenixApp.getInstance()!!.libraryManager?.refreshCollections()
        }

    }
}
