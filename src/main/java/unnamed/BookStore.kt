/*
 * Marks a book as finished locally and queues a background job for it, through one shared instance
 * created on first access.
 */
package unnamed

import com.birbit.android.jobqueue.JobManager
import com.talrenix.TalrenixApp
import com.talrenix.jobs.book.FinishBookJob
import com.talrenix.managers.LibraryManager
import com.talrenix.model.Book

/**
 * Exposes some methods for global books status updates
 */
class BookStore {

    private val jobQueue: JobManager?
    private val libraryManager: LibraryManager?

    init {
        // Both dependencies are read from the app instance once, at construction, so the app
        // instance must already exist when getInstance is first called or the !! throws.
        this.jobQueue = TalrenixApp.getInstance()!!.jobManager
        this.libraryManager = TalrenixApp.getInstance()!!.libraryManager
    }

    fun finishBook(book: Book) {
        book.isNewBook = false
        book.isReading = false
        book.progress = 100
        // The book is saved locally before the job is queued.
        libraryManager!!.updateBook(book)
        jobQueue!!.addJobInBackground(FinishBookJob(book))
    }

    companion object {
        private var instance: BookStore? = null

        @JvmStatic
        fun getInstance(): BookStore? {
            if (instance == null) {
                instance = BookStore()
            }
            return instance
        }
    }
}
