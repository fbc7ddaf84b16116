/*
 * Shows a downloaded book's details on a two-page ViewSwitcher (summary and chapter index) and
 * offers read, finish, remove and collection actions. onCreateView reads the ParcelableBook from
 * the fragment arguments, looks up the library Book by ISBN, loads its chapters, binds the views,
 * wires the listeners and fills in the details, in that order. Finish and remove first open a
 * confirmation DialogHelper kept in the dialog field; confirming calls closeBook or removeBook,
 * which detach the fragment and post FragmentClosedEvent. The collection button switches between
 * add and delete modes by replacing its click listener. The fragment is registered on EventBus
 * only between onStart and onStop.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.talrenix.TalrenixApp
import com.talrenix.events.FragmentClosedEvent
import com.talrenix.events.OpenBookEvent
import com.talrenix.events.ResetCollectionEvent
import com.talrenix.events.UpdateBooksCollectionEvent
import com.talrenix.managers.LibraryManager
import com.talrenix.model.Book
import com.talrenix.model.ParcelableBook
import com.talrenix.reader.R
import com.talrenix.ui.collection.CollectionActivity
import com.talrenix.utils.LogUtil
import com.talrenix.utils.bitmapcache.BitmapFactoryCached
import de.greenrobot.event.EventBus
import java.util.Locale

class BookDetailDownloadedFragment : BaseFragment() {
    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * AndroidX requires; each result is handed to onAddToCollectionResult.
     */
    private val activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onAddToCollectionResult)

    companion object {

        // Bundle key that newInstance writes the ParcelableBook under and onCreateView reads it
        // back with.
        private var bookInfoKey = "PARCELABLE_BOOK_INFO_KEY"

        val key: String
            get() = bookInfoKey

        // Passes the book through arguments rather than a field, so the framework restores it if
        // it re-creates the fragment.
        fun newInstance(parcelableBook: ParcelableBook): BookDetailDownloadedFragment {
            val fragment = BookDetailDownloadedFragment()
            val args = Bundle()
            args.putParcelable(key, parcelableBook)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var titleView: TextView
    private lateinit var publisherView: TextView
    private lateinit var authorView: TextView
    private lateinit var coverView: ImageView
    private var backgroundView: View? = null
    private lateinit var closeButton: View
    private lateinit var readButton: View
    private lateinit var removeButton: View
    private lateinit var bookTitleView: TextView
    private lateinit var sizeView: TextView
    private lateinit var bookTypeView: TextView
    /**
     * These three collection views are nullable and used only through safe calls.
     */
    private var collectionButton : View? = null
    private var collectionText : TextView? = null
    private var collectionIcon : ImageView? = null
    /**
     * Set in onCreateView; every click handler reads it, so none may run before the view is
     * created.
     */
    lateinit var parcelableBook: ParcelableBook
    private lateinit var viewSwitcher: ViewSwitcher
    private lateinit var resumeButton: View
    private lateinit var indexButton: View
    /**
     * Library copy looked up by ISBN; showIndex dereferences its capitulos with !!, so the index
     * page needs a non-null book with loaded chapters.
     */
    private var book: Book? = null
    /**
     * Holds the current finish or remove confirmation; closeBook dismisses it with !!, so it
     * depends on requestFinish having set it first.
     */
    var dialog: DialogHelper? = null
    /**
     * Fetched once in onCreate and used only by the collection-delete path; the other paths ask
     * the app for the manager each time.
     */
    private var libraryManager: LibraryManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = TalrenixApp.getInstance()
        libraryManager = app?.getLibraryManager()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.book_detail_downloaded_fragment, container, false)

        // The as cast throws if the arguments lack the book, so the fragment must be created
        // through newInstance.
        parcelableBook = requireArguments().getParcelable<ParcelableBook>(bookInfoKey) as ParcelableBook
        // findBookByIsbn may return null, and that value is passed to loadChapters unchanged.
        book = TalrenixApp.getInstance()!!.getLibraryManager()!!.findBookByIsbn(parcelableBook.isbn)

        LibraryDatabase.getInstance()!!.loadChapters(book)
        // bindViews has to run before the three calls that follow, because they touch lateinit
        // views that are uninitialized until then.
        bindViews(view)
        setClickListeners()
        showBook(parcelableBook)
        updateCollectionButton()

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posted on every destroy, so listeners may also get this event after closeBook,
        // removeBook, readBook or onBackClick have already posted it.
        EventBus.getDefault().post(FragmentClosedEvent())
    }

    private fun checkAccess() : Boolean {
        // Without a network connection a notice dialog is shown and true is returned
        if(TalrenixApp.getInstance()!!.isNetworkConnected()) {
            return false
        } else {
            requireActivity().let { DialogHelper.show(it, fragmentManager) }
            return true
        }
    }

    fun onEventMainThread(event: EventMessage) {
        throw NullPointerException()
    }

    override fun onResume() {
        super.onResume()

        val app = TalrenixApp.getInstance()
        app!!.trackScreen(requireActivity(),"PopUp-Libro-Descargado")
        LogUtil.i("onResume BookDetailDownloadedPopupFragment")
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check guards against a repeated register, which EventBus rejects with
        // an exception; onStop undoes it, so events arrive only while the fragment is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Positive-button handler of the finish confirmation: it logs the event with the reading
     * progress, then closes the book.
     */
    fun onFinishClick(view: View?) {
        TalrenixApp.trackEvent("Book", "Finish", parcelableBook.isbn, parcelableBook.progress)
        closeBook()
    }

    fun onDeleteClick(view: View?) {
        TalrenixApp.trackEvent("Book", "Delete", parcelableBook.isbn, parcelableBook.progress)
        removeBook(parcelableBook)
    }

    /**
     * Only RESULT_OK changes anything; collectionName is null when the result carries no extra,
     * and parcelableBook.collectionId is left unchanged.
     */
    fun onAddToCollectionResult(result: ActivityResult){
        if(result.resultCode == Activity.RESULT_OK ){
            val collectionName = result.data?.getStringExtra("BOOK_ADD_TO_COLLECTION")
            Message.make(activity, getString(R.string.detail_book_add_collection,collectionName), Message.Length.LONG).show()
            setDeleteFromCollectionState()
        }
    }

    fun onResumeClick(view: View?) {
        showSummary()
    }

    /**
     * Triggered by a tap on the background; it slides the fragment out and tells listeners it
     * closed.
     */
    fun onBackClick(view: View?) {
        requireActivity().supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            .remove(this)
            .commit()
        EventBus.getDefault().post(FragmentClosedEvent())
    }

    /**
     * The book is looked up again by ISBN and passed to finishBook with !!, so an ISBN missing
     * from the library throws before the fragment is removed.
     */
    private fun closeBook() {
        LogUtil.i("Closing book by user " + parcelableBook.isbn)
        dialog!!.dismiss()

        val app = TalrenixApp.getInstance()!!
        val book = app.getLibraryManager()!!.findBookByIsbn(parcelableBook.isbn)
        BookStore.getInstance()!!.finishBook(book!!)
        // Removal is skipped once the fragment is detached, since requireActivity would throw; the
        // closed event is posted either way.
        if (activity != null) {
            requireActivity().supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right)
                .remove(this)
                .commit()
        }
        EventBus.getDefault().post(FragmentClosedEvent())
    }

    /**
     * Deletes both the library book and the current book, then posts ResetCollectionEvent after
     * the closed event so that collection views are rebuilt.
     */
    private fun removeBook(book: ParcelableBook) {
        dialog?.dismiss()
        LogUtil.i("Removing book by user " + book.isbn)

        val libraryBook = TalrenixApp.getInstance()!!.getLibraryManager()!!.findBookByIsbn(book.isbn)
        TalrenixApp.getInstance()!!.deleteBook(libraryBook)
        TalrenixApp.getInstance()!!.deleteCurrentBook()
        if (activity != null) {
            requireActivity().supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right)
                .remove(this)
                .commit()
        }
        EventBus.getDefault().post(FragmentClosedEvent())
        EventBus.getDefault().post(ResetCollectionEvent())
    }

    fun onReadClick(view: View?) {
        readBook()
    }

    fun onRemoveClick(view: View?) {
        requestRemove()
    }

    fun onFinishRequestClick(view: View?) {
        requestFinish()
    }

    fun onSummaryClick(view: View?) {
        showSummary()
    }

    fun onIndexClick(view: View?) {
        showIndex()
    }

    /**
     * Sends the book to CollectionActivity under the key declared by
     * BookDetailNotDownloadedFragment, and the result comes back through activityLauncher.
     */
    fun onCollectionClick(view: View?){
        val intent = Intent(activity, CollectionActivity::class.java).apply {
            putExtra(BookDetailNotDownloadedFragment.bookInfoKey,parcelableBook)
        }
        activityLauncher.launch(intent)
    }

    /**
     * Does nothing if the book is not in the library. Otherwise it sets collectionId to 0, which
     * updateCollectionButton treats as no collection, saves the book, and posts the previous id so
     * that listeners know which collection lost a book.
     */
    fun onCollectionDeleteClick(view:View?){
        val book = libraryManager?.findBookByIsbn(parcelableBook.isbn)
        val idCollection = book?.collectionId
        book?.apply {
            collectionId = 0
            libraryManager?.updateBook(this)
            setAddToCollectionState()
            EventBus.getDefault().post(UpdateBooksCollectionEvent(idCollection))
        }
    }

    /**
     * The ViewSwitcher has two pages, so showNext here moves from the empty index back to the
     * summary.
     */
    fun onEmptyChapterDialogBack(dialog: DialogHelper, view: View?) {
        viewSwitcher.showNext()
        dialog.dismiss()
    }

    /**
     * Only finishing is gated on network access; requestRemove opens its dialog with no such
     * check.
     */
    private fun requestFinish() {
        //Check if the user has network access. In case of no access notify the user through a dialog
        if(checkAccess()) return

        TalrenixApp.trackEvent("Book", "FinishRequest", parcelableBook.isbn, parcelableBook.progress)

        // Confirming goes to onFinishClick and then closeBook, which dismisses this same dialog
        // through the field.
        dialog = DialogHelper()
            .setType(2)
            .setTitle(getString(R.string.close_book_title))
            .setText(getString(R.string.close_book_text))
            .setPositiveButton(getString(R.string.accept_button))
            .setNegativeButton(getString(R.string.cancel_button))
            .setPositiveClickListener { v -> onFinishClick(v) }

        dialog!!.show(requireFragmentManager(), "closeBookDialog")
    }

    private fun requestRemove() {
        dialog = DialogHelper()
            .setType(2)
            .setTitle(getString(R.string.remove_book_title))
            .setText(getString(R.string.remove_book_text))
            .setPositiveButton(getString(R.string.accept_button))
            .setNegativeButton(getString(R.string.cancel_button))
            .setPositiveClickListener { v -> onDeleteClick(v) }
        TalrenixApp.trackEvent("Book", "DeleteRequest", parcelableBook.isbn, parcelableBook.progress)
        dialog!!.show(requireFragmentManager(), "removeBookDialog")
    }

    /**
     * Acts only while the index page is showing; after switching it re-fills the details and
     * re-attaches every listener, because showIndex re-pointed resumeButton.
     */
    private fun showSummary() {
        if (viewSwitcher.getCurrentView().getId() == R.id.indexView) {
            LogUtil.i("Summary button click " + parcelableBook.isbn)
            viewSwitcher.showNext()
            showBook(parcelableBook)
            setClickListeners()
        }
    }

    /**
     * Acts only while the summary page is showing. After switching, the resumeButton field points
     * at the copy inside the index page, whose click returns through onResumeClick.
     */
    private fun showIndex() {
        if (viewSwitcher.getCurrentView().getId() == R.id.resumeView) {
            TalrenixApp.trackEvent("Book", "Resumen", parcelableBook.isbn)
            LogUtil.i("Index button click " + parcelableBook.isbn)
            viewSwitcher.showNext()
            bindResumeButton(viewSwitcher.getCurrentView())
            // The empty-table dialog opens, yet the list below is still given an adapter, which is
            // empty here.
            if (book!!.capitulos!!.size == 0) {
                //This dialog shows up when the book's content table is empty.
                //The user accepts the dialog, and is redirected to the resume view.
                showEmptyChaptersDialog()
            }
            val listView = viewSwitcher.getCurrentView().findViewById<ListView>(R.id.chapterList)
            // A new ChapterAdapter is created on each visit to the index page.
            val adapter = ChapterAdapter(getActivity())
            listView.setAdapter(adapter)
            adapter.setChapters(book!!.capitulos)
        }
    }

    /**
     * Maps each button to its handler; tapping the background acts as back.
     */
    private fun setClickListeners() {
        backgroundView?.setOnClickListener(View.OnClickListener { v -> onBackClick(v) })
        readButton.setOnClickListener(View.OnClickListener { v -> onReadClick(v) })
        removeButton.setOnClickListener(View.OnClickListener { v -> onRemoveClick(v) })
        closeButton.setOnClickListener(View.OnClickListener { v -> onFinishRequestClick(v) })
        resumeButton.setOnClickListener(View.OnClickListener { v -> onSummaryClick(v) })
        indexButton.setOnClickListener(View.OnClickListener { v -> onIndexClick(v) })
    }

    private fun bindViews(parentView: View) {
        titleView = parentView.findViewById(R.id.txtTitulo)
        viewSwitcher = parentView.findViewById(R.id.viewSwitcher)
        publisherView = parentView.findViewById(R.id.txtEditorial)
        authorView = parentView.findViewById(R.id.txtAutor)
        coverView = parentView.findViewById(R.id.imgBookCover)
        backgroundView = parentView.findViewById(R.id.rlBackground)
        closeButton = parentView.findViewById(R.id.closeBookButton)
        removeButton = parentView.findViewById(R.id.removeBookButton)
        readButton = parentView.findViewById(R.id.readButton)
        resumeButton = parentView.findViewById(R.id.darkResumeButton)
        indexButton = parentView.findViewById(R.id.darkIndexButton)
        bookTitleView = parentView.findViewById(R.id.bookTitleTextView)
        sizeView = parentView.findViewById(R.id.bookSizeText)
        bookTypeView = parentView.findViewById(R.id.bookTypeText)
        collectionButton = parentView.findViewById(R.id.btnCollection)
        collectionText = parentView.findViewById(R.id.collectionButtonText)
        collectionIcon = parentView.findViewById(R.id.collectionIcon)
    }

    /**
     * For example, collectionId 5 gives the delete state, while 0, a negative value or null gives
     * the add state.
     */
    private fun updateCollectionButton(){
        parcelableBook.collectionId?.let {
            if (it > 0L) setDeleteFromCollectionState() else setAddToCollectionState()
        } ?: setAddToCollectionState()
    }
    private fun setAddToCollectionState(){
        collectionText?.text = getString(R.string.add_book_to_collection).uppercase(Locale.ROOT)
        collectionIcon?.setImageResource(R.drawable.ic_collection_add)
        collectionButton?.setOnClickListener(View.OnClickListener { v -> onCollectionClick(v) })
    }

    private fun setDeleteFromCollectionState(){
        collectionText?.text = getString(R.string.delete_book_to_collection).uppercase(Locale.ROOT)
        collectionIcon?.setImageResource(R.drawable.ic_collection_delete)
        collectionButton?.setOnClickListener(View.OnClickListener { v -> onCollectionDeleteClick(v)})
    }

    /**
     * Publisher and year are joined with a space. A year string shorter than four characters is
     * dropped, so publisher "P" with year "85" shows "P ", and a null publisher leaves only the
     * year.
     */
    private fun showBook(book: ParcelableBook) {
        titleView.text = book.title

        val editorial = book.publisher
        val publisher = if(editorial == null) "" else book.publisher + " "

        val year = book.year
        val shownYear = year?.takeIf { it.length > 3 } ?: ""

        publisherView.text = publisher + shownYear

        if (book.isPdf) {
            bookTypeView.text = "PDF"
        } else {
            bookTypeView.text = "EPUB"
        }
        authorView.text = book.getAuthorName()
        sizeView.text = formatSize(book)

        // The cover comes from the bitmap cache keyed by ISBN; when it is missing, the placeholder
        // shows the title as text instead.
        val coverBitmap = BitmapFactoryCached.getBitmap(book.isbn)

        //Show a dark placholder with the title in case the book cover isn't available.
        if (coverBitmap != null) {
            coverView.setImageBitmap(coverBitmap)
        } else {
            coverView.setImageResource(R.drawable.book_no_cover_back)
            bookTitleView.text = book.title
        }
    }

    /**
     * The dialog cannot be cancelled, so the user has to press its back button, which flips the
     * switcher and dismisses the dialog.
     */
    private fun showEmptyChaptersDialog() {
        val dialog = DialogHelper()
        dialog.setType(1)
        dialog.setTitle(getString(R.string.empty_content_table_dialog_title))
        dialog.setText(getString(R.string.empty_content_table_dialog_text))
        dialog.setPositiveButton(getString(R.string.dialog_button_back))
        dialog.setCancelable(false)
        dialog.setPositiveClickListener { v -> onEmptyChapterDialogBack(dialog, v) }
        dialog.show(requireFragmentManager(), "emptychapterdialog")
    }

    private fun bindResumeButton(viewResume: View) {
        resumeButton = viewResume.findViewById(R.id.darkResumeButton)
        resumeButton.setOnClickListener(View.OnClickListener { v -> onResumeClick(v) })
    }

    /**
     * The fragment is removed without animation, and OpenBookEvent carries the looked-up book,
     * which can be null, with false as its second argument.
     */
    private fun readBook() {
        TalrenixApp.trackEvent("Book", "ReadRequest", parcelableBook.isbn, parcelableBook.progress)
        LogUtil.i("Read button click " + parcelableBook.isbn)

        val book : Book? = TalrenixApp.getInstance()!!.getLibraryManager()!!.findBookByIsbn(parcelableBook.isbn)

        requireActivity().supportFragmentManager
            .beginTransaction()
            .remove(this)
            .commit()
        EventBus.getDefault().post(FragmentClosedEvent())

        EventBus.getDefault().post(OpenBookEvent(book, false))
    }
}
