/*
 * Shows a popup with the details of a book that is not downloaded yet: cover, title, author,
 * publisher and year, format, size and synopsis. It also offers a download action and a button to
 * add the book to a collection or remove it. The book is read from the fragment arguments in
 * onCreate and bound to the views in onCreateView. While the fragment is started, EventBus events
 * handled on the main thread rebind updated book info or report a download error. The collection
 * button switches its click handler between add and delete mode. Adding goes through
 * CollectionActivity and comes back through the activity result launcher.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.talrenix.TalrenixApp
import com.talrenix.events.BookDetailActionClickedEvent
import com.talrenix.events.BookInfoDownloadErrorEvent
import com.talrenix.events.BookInfoUpdatedEvent
import com.talrenix.events.FragmentClosedEvent
import com.talrenix.events.UpdateBooksCollectionEvent
import com.talrenix.managers.LibraryManager
import com.talrenix.model.ParcelableBook
import com.talrenix.reader.R
import com.talrenix.ui.collection.CollectionActivity
import com.talrenix.utils.LogUtil
import com.talrenix.utils.bitmapcache.BitmapFactoryCached
import de.greenrobot.event.EventBus
import java.util.Locale

class BookDetailNotDownloadedFragment : BaseFragment() {
    /**
     * Registered as a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created. Results are routed to onAddToCollectionResult.
     */
    private val activityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            this::onAddToCollectionResult)

    /**
     * Set only in onCreate; later updates are written to the arguments bundle, not to this field,
     * so ISBN and collection checks use the book from creation.
     */
    private var parcelableBook: ParcelableBook? = null

    private var synopsisText: TextView? = null
    private var titleText: TextView? = null
    private var publisherText: TextView? = null
    private var authorText: TextView? = null
    private var bookTitleText: TextView? = null
    private var coverImage: ImageView? = null
    private var sizeText: TextView? = null
    private var typeText: TextView? = null
    private var backgroundView: View? = null
    private var downloadButton: View? = null
    private var collectionButton: View? = null
    private var collectionButtonText: TextView? = null
    private var collectionIcon: ImageView? = null
    /**
     * Child 0 holds the book content and child 1 the empty state; showContent and
     * showEmptyStateIfNoData switch between them.
     */
    private var synopsisSwitcher: ViewSwitcher? = null
    /**
     * Every use is a safe call, so with no app instance the delete-from-collection click does
     * nothing.
     */
    private var libraryManager: LibraryManager? = null

    /**
     * Add book to collection button result callback
     */
    private fun onAddToCollectionResult(result: ActivityResult) {

        // Any result other than RESULT_OK, such as a cancel, leaves the button in add mode.
        if (result.resultCode == Activity.RESULT_OK) {
            val collectionName = result.data?.getStringExtra("BOOK_ADD_TO_COLLECTION")
            MessageUtil.makeText(activity, getString(R.string.detail_book_add_collection, collectionName), MessageDuration.CONFIRM).show()
            // Rebinds the button so the next click removes the book instead of adding it.
            showDeleteFromCollectionButton()
        }
    }

    /**
     * Background click callback, closes the popup
     */
    fun onCloseClick(view: View) {
        requireActivity().supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .remove(this)
                .commit()
        // Tells listeners the popup closed; onDestroy posts the same event again when the fragment
        // is destroyed.
        EventBus.getDefault().post(FragmentClosedEvent())
    }

    /**
     * Download button click callback
     */
    fun onDownloadClick(view: View) {
        downloadBook(view)
    }

    /**
     * Add to collection button click callback
     */
    private fun onAddToCollectionClick(view: View) {
        val intent = Intent(activity, CollectionActivity::class.java)
        intent.putExtra(bookInfoKey, parcelableBook)
        activityLauncher.launch(intent)
    }

    /**
     * Delete from collection button click callback
     */
    private fun onDeleteFromCollectionClick(view: View) {

        // Looks up the stored library book by the ISBN from the arguments; if it is not found, the
        // block below is skipped and nothing changes.
        val book = libraryManager?.findBookByIsbn(parcelableBook?.isbn)
        val previousCollectionId = book?.collectionId

        book?.let {
            // Zero means "no collection", which matches updateCollectionButtonState, where only
            // ids above 0 count as being in a collection.
            it.collectionId = 0
            libraryManager?.updateBook(it)
            showAddToCollectionButton()
            // The old id is captured before the reset so listeners can refresh the collection the
            // book just left.
            EventBus.getDefault().post(UpdateBooksCollectionEvent(previousCollectionId))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws IllegalStateException if the fragment was created without
        // newInstance arguments.
        parcelableBook = requireArguments().getParcelable(bookInfoKey)
        libraryManager = TalrenixApp.getInstance()?.libraryManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.book_detail_not_downloaded_fragment, container, false)
        synopsisSwitcher = view.findViewById(R.id.vsSynopsis)
        // Views must be found before listeners are set and data is bound; the empty-state check
        // runs after bindBook and the collection state is applied last.
        bindViews(view)
        setClickListeners()
        bindBook(parcelableBook)
        showEmptyStateIfNoData()
        updateCollectionButtonState()
        return view
    }

    /**
     * Finds all views for this layout
     */
    fun bindViews(parentView: View) {
        synopsisText = parentView.findViewById(R.id.synopsis_text)
        titleText = parentView.findViewById(R.id.txtTitulo)
        publisherText = parentView.findViewById(R.id.txtEditorial)
        authorText = parentView.findViewById(R.id.txtAutor)
        sizeText = parentView.findViewById(R.id.bookSizeText)
        coverImage = parentView.findViewById(R.id.imgBookCover)
        backgroundView = parentView.findViewById(R.id.rlBackground)
        downloadButton = parentView.findViewById(R.id.btnDescargar)
        typeText = parentView.findViewById(R.id.bookTypeText)
        bookTitleText = parentView.findViewById(R.id.bookTitleTextView)
        collectionButton = parentView.findViewById(R.id.btnCollection)
        collectionButtonText = parentView.findViewById(R.id.collectionButtonText)
        collectionIcon = parentView.findViewById(R.id.collectionIcon)
    }

    fun downloadBook(view: View?) {
        val isConnected = TalrenixApp.getInstance()?.isNetworkConnected()

        // Compared against false, so a null result (no app instance) is treated as connected and
        // the download proceeds.
        if (false == isConnected) {
            val activity = requireActivity()
            DialogHelper.showNoConnectionDialog(activity, fragmentManager)
        } else {
            LogUtil.i("Download button click")
            // Carries the library's own book record for this ISBN, which is null if the library
            // has no such book.
            EventBus.getDefault().post(BookDetailActionClickedEvent(BookDetailActionClickedEvent.ButtonClicked.DOWNLOAD_BOOK_BUTTON,
                    TalrenixApp.getInstance()?.libraryManager?.findBookByIsbn(parcelableBook?.isbn)))
            // Closes the popup with the same animated remove as onCloseClick once the download
            // request is posted.
            requireActivity().supportFragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .remove(this)
                    .commit()
            EventBus.getDefault().post(FragmentClosedEvent())
        }
    }

    /**
     * Sets buttons click listeners
     */
    fun setClickListeners() {
        // The collection button is wired separately by showAddToCollectionButton or
        // showDeleteFromCollectionButton.
        backgroundView?.setOnClickListener(this::onCloseClick)
        downloadButton?.setOnClickListener(this::onDownloadClick)
    }

    /**
     * Update add to collection button layout(text and icon)
     */
    fun showAddToCollectionButton() {
        collectionButtonText?.text = getString(R.string.add_book_to_collection).uppercase(Locale.ROOT)
        collectionIcon?.setImageResource(R.drawable.ic_collection_add)
        collectionButton?.setOnClickListener(this::onAddToCollectionClick)
    }

    /**
     * Shows the add or the delete collection button depending on the book's collection
     */
    fun updateCollectionButtonState() {
        // Example: collectionId 3 shows the delete button; 0 or null shows the add button.
        if (parcelableBook?.collectionId != null && parcelableBook?.collectionId!! > 0) {
            showDeleteFromCollectionButton()
        } else {
            showAddToCollectionButton()
        }
    }

    /**
     * Update delete from collection button layout(text and icon)
     */
    fun showDeleteFromCollectionButton() {
        collectionButtonText?.text = getString(R.string.delete_book_to_collection).uppercase(Locale.ROOT)
        collectionIcon?.setImageResource(R.drawable.ic_collection_delete)
        collectionButton?.setOnClickListener(this::onDeleteFromCollectionClick)
    }

    /**
     * Shows empty synopsis if no data for book exists
     */
    fun showEmptyStateIfNoData() {
        // The empty state appears only when author, synopsis and publisher are all null;
        // showContent switches back to child 0.
        if (parcelableBook?.authorName == null && parcelableBook?.synopsis == null && parcelableBook?.publisher == null) {
            synopsisSwitcher?.displayedChild = 1
        }
    }

    override fun onResume() {
        super.onResume()
        TalrenixApp.getInstance()?.trackScreen(activity, "PopUp-Libro-Sin-Descarga")
        LogUtil.i("onResume BookDetailNotDownloadedPopupFragment")
    }

    override fun onStart() {
        super.onStart()
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        // Events are therefore received only between onStart and onStop.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(FragmentClosedEvent())
    }

    fun onEventMainThread(bookInfoUpdatedEvent: BookInfoUpdatedEvent) {
        // This handler compares ISBNs exactly, while the download-error handler ignores case.
        if (bookInfoUpdatedEvent.downloadedBook.isbn == parcelableBook?.isbn) {
            showContent()
            bindBook(bookInfoUpdatedEvent.downloadedBook.parcelableBook)
            replaceBookArgument(bookInfoUpdatedEvent.downloadedBook.parcelableBook)
        }
    }

    /**
     * Replaces the book argument with the updated book information
     *
     * @param book information to be added as argument
     */
    fun replaceBookArgument(book: ParcelableBook?) {
        // Stores the updated book so a recreated fragment reads it in onCreate.
        requireArguments().remove(bookInfoKey)
        requireArguments().putParcelable(bookInfoKey, book)
    }

    fun bindBook(book: ParcelableBook?) {

        synopsisText?.text = book?.synopsis
        titleText?.text = book?.title

        // Example: publisher "Acme" with year "1999" gives "Acme 1999"; with year "99" it gives
        // "Acme " because years of 3 characters or fewer are dropped.
        var editorial = ""

        book?.publisher?.let {
            editorial += "$it "
        }

        book?.year?.let {
            if (it.length > 3) {
                editorial += it
            }
        }

        publisherText?.text = editorial

        // A null isPdf falls through to EPUB.
        if (book?.isPdf == true) {
            typeText?.text = "PDF"
        } else {
            typeText?.text = "EPUB"
        }

        authorText?.text = book?.authorName
        sizeText?.text = getSizeText(book!!)
        // The cover is looked up in the bitmap cache by ISBN; if it is missing, a placeholder is
        // shown with the title written on it.
        val bitmap = BitmapFactoryCached.getBitmap(book!!.isbn)

        if (bitmap != null) {
            coverImage?.setImageBitmap(bitmap)
        } else {
            coverImage?.setImageResource(R.drawable.book_no_cover_back)
            bookTitleText?.text = book.title
        }
    }

    fun onEventMainThread(bookEvent: BookInfoDownloadErrorEvent) {
        // The content view is restored for any error event, but the alert is shown only for this
        // book's ISBN, compared ignoring case.
        showContent()
        if (bookEvent.isbn != null && parcelableBook != null && bookEvent.isbn!!.equals(parcelableBook?.isbn,
                        ignoreCase = true)) {
            MessageUtil.makeText(activity, R.string.library_download_book_info_error, MessageDuration.ALERT).show()
        }
    }

    fun showContent() {
        synopsisSwitcher?.displayedChild = 0
    }

    companion object {
        /**
         * One key is shared by newInstance, onCreate, replaceBookArgument and the intent extra
         * sent to CollectionActivity.
         */
        var bookInfoKey = "PARCELABLE_BOOK_INFO_KEY"

        fun newInstance(parcelableBook: ParcelableBook?): BookDetailNotDownloadedFragment {
            val fragment = BookDetailNotDownloadedFragment()
            val args = Bundle()
            args.putParcelable(bookInfoKey, parcelableBook)
            fragment.arguments = args
            return fragment
        }
    }
}
