package com.talrenix.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.talrenix.events.BookshelfItemClickedEvent
import com.talrenix.events.BookshelfItemLongClickedEvent
import com.talrenix.events.CollectionItemLongClickedEvent
import com.talrenix.model.Book
import com.talrenix.reader.R
import de.greenrobot.event.EventBus

/**
 * One row of the bookshelf list: cover, title, author, reading progress and, while a book is being
 * downloaded, its download progress. A tap posts BookshelfItemClickedEvent and a long press
 * BookshelfItemLongClickedEvent for the book shown (CollectionItemLongClickedEvent for a collection).
 */
class BookItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val coverView: ImageView
    private val titleView: TextView
    private val authorView: TextView
    private val statusView: TextView
    private val downloadProgress: ProgressBar
    private val selectionView: ImageView
    /**
     * Set only by showBook. The click listeners read it when tapped, so they post whatever book
     * the row shows at that moment.
     */
    var book: Book? = null
        private set

    init {
        View.inflate(context, R.layout.book_item_view, this)
        coverView = findViewById(R.id.bookItemCover)
        titleView = findViewById(R.id.bookItemTitle)
        authorView = findViewById(R.id.bookItemAuthor)
        statusView = findViewById(R.id.bookItemStatus)
        downloadProgress = findViewById(R.id.bookItemDownloadProgress)
        selectionView = findViewById(R.id.bookItemSelection)
        // A tap before any showBook posts nothing.
        setOnClickListener { book?.let { EventBus.getDefault().post(BookshelfItemClickedEvent(this, it)) } }
        // Returns true even with no book, so the long press is consumed and no click follows.
        setOnLongClickListener {
            book?.let {
                // A collection posts its own long-click event; every other item, the store entry
                // included, posts BookshelfItemLongClickedEvent.
                EventBus.getDefault().post(if (it.isCollection) CollectionItemLongClickedEvent(it) else BookshelfItemLongClickedEvent(it))
            }
            true
        }
    }

    /** Shows the book's cover and title; collections show their name and icon. */
    fun showBook(book: Book) {
        this.book = book
        if (book.isCollection) {
            titleView.text = book.titleCollection
            coverView.setImageResource(R.drawable.icon_collection)
        } else {
            // The store entry (isBookVoid) always gets the fallback cover, as does a book with no
            // bitmap.
            titleView.text = Book.getTituloFiltrado(book.titulo)
            val cover = if (book.isBookVoid()) null else book.coverBitmap
            if (cover != null) coverView.setImageBitmap(cover) else coverView.setImageResource(R.drawable.book_no_cover_back)
        }
        // Runs after this.book is set, so the identity check in updateSelection matches this book.
        updateSelection(book)
    }

    /** Author and reading progress; collections and the store entry have none. */
    fun showDetails(book: Book) {
        // Both texts are set to empty rather than left alone, so no earlier book's text stays in
        // the row.
        if (book.isCollection || book.isBookVoid()) {
            authorView.text = ""
            statusView.text = ""
            return
        }
        authorView.text = book.autor ?: ""
        // Progress shows only for downloaded books; book.progress is formatted into
        // book_item_progress.
        statusView.text = if (book.isDownloaded) context.getString(R.string.book_item_progress, book.progress) else ""
    }

    /** Download progress while downloading; otherwise the cover's opacity tells downloaded books apart. */
    fun applyStatus() {
        val book = book ?: return
        if (book.isDownloading) {
            downloadProgress.visibility = View.VISIBLE
            // toInt drops any fraction; it does not round.
            downloadProgress.progress = book.downloadProgress.toInt()
            // This replaces the status text. Nothing here restores it when the download ends;
            // showDetails sets it again.
            statusView.setText(R.string.book_is_downloading)
        } else {
            downloadProgress.visibility = View.GONE
        }
        // Opacity is updated whether or not the book is downloading.
        setDownloadedTransparency()
    }

    /** Downloaded books, collections and the store entry are opaque; others are faded. */
    fun setDownloadedTransparency() {
        val book = book ?: return
        coverView.alpha = if (book.isDownloaded || book.isCollection || book.isBookVoid()) 1f else 0.5f
    }

    /** Shows the tick of a book marked for download; unmarked books show the empty tick only after a toggle. */
    fun updateSelection(book: Book) {
        // Three cases. A marked book shows the filled tick. The book this row already shows,
        // unmarked while its tick is visible, switches to the empty tick. Anything else hides the
        // tick.
        if (book.isSelectedForDownload) {
            selectionView.setImageResource(R.drawable.ic_tick_selected)
            selectionView.visibility = View.VISIBLE
        } else if (book === this.book && selectionView.visibility == View.VISIBLE) {
            selectionView.setImageResource(R.drawable.ic_tick_unselected)
        } else {
            selectionView.visibility = View.GONE
        }
    }

    /** Clears the download progress and selection marks. */
    fun reset() {
        // Cover, title, author and the bound book are left unchanged; only download and selection
        // state is cleared.
        downloadProgress.visibility = View.GONE
        downloadProgress.progress = 0
        selectionView.visibility = View.GONE
        statusView.text = ""
    }

    fun refreshLayout() {
        requestLayout()
        invalidate()
    }

    /** Shows the book again in full. */
    fun refresh(book: Book?) {
        // Null does nothing. showBook must run first: it sets this.book, which applyStatus reads.
        book ?: return
        showBook(book)
        showDetails(book)
        applyStatus()
    }
}
