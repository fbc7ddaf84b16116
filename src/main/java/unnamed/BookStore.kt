package unnamed

import com.talrenix.TalrenixApp
import com.talrenix.jobs.book.FinishBookJob
import com.talrenix.managers.LibraryManager
import com.talrenix.model.Book

/**
 * Exposes some methods for global books status updates
 */
class BookStore {

    private val jobQueue: JobQueue?
    private val libraryManager: LibraryManager?

    init {
        // Throws if the app instance is not available when the store is constructed.
        this.jobQueue = TalrenixApp.getInstance()!!.jobManager
        this.libraryManager = TalrenixApp.getInstance()!!.libraryManager
    }

    /**
     * Persists the finished state before the job is queued. Throws if either dependency is null.
     */
    fun finishBook(book: Book) {
        book.newBook = false
        book.reading = false
        book.progress = 100
        libraryManager!!.updateBook(book)
        jobQueue!!.addJob(FinishBookJob(book))
    }

    companion object {
        var instance: BookStore? = null
            get() {
                if (field == null) {
                    field = BookStore()
                }
                return field
            }
            private set
    }
}
