/*
 * Replaces the local library with the server's book list, enriched with reading status, while
 * holding the app locks. onRun first pushes local session changes, then lists the library ebooks,
 * turns each product into a Book merged with any stored copy and fetches status flags and
 * progress. Between these steps it stops if the job was cancelled. It reports the outcome with
 * LibrarySyncCompleteEvent: false after a full run, true from onCancel or on a thrown error. As in
 * the statistics job, a shared id set makes later instances skip while an earlier one is still
 * active.
 */
package com.talrenix.jobs

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.talrenix.TalrenixApp
import com.talrenix.events.LibrarySyncCompleteEvent
import com.talrenix.events.StartRefreshRecommendedBooksEvent
import com.talrenix.model.Book
import com.talrenix.model.Product
import com.talrenix.rest.utils.IdSource
import com.talrenix.utils.LogUtil
import com.talrenix.utils.SessionManager
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicInteger
import de.greenrobot.event.EventBus

class LibrarySyncJob : Job(Params(100).addTags("TAG_CANCEL_ON_LOGOUT")) {

    private val app = TalrenixApp.getInstance()
    private val libraryManager = app!!.libraryManager
    private val sessionManager = SessionManager.getInstance()
    private val jobId: Int
    private val hasOtherRunningJobs: Boolean

    init {
        jobId = instanceCounter.incrementAndGet()
        activeJobIds.add(jobId)
        // This is true when another instance's id was still in the set at construction. Such an
        // instance returns from onRun before taking the locks.
        hasOtherRunningJobs = activeJobIds.size > 1
    }

    @Throws(Throwable::class)
    override fun onAdded() {
        LogUtil.d("JOB", LibrarySyncJob::class.java.simpleName + ". Added id: " + jobId)
    }

    @Throws(Throwable::class)
    override fun onRun() {
        if (hasOtherRunningJobs) {
            LogUtil.w("JOB", LibrarySyncJob::class.java.simpleName + ". Already run another task. Cancel current id: " + jobId)
            activeJobIds.remove(jobId)
            return
        }

        LogUtil.d("JOB", LibrarySyncJob::class.java.simpleName + ". Start run id: " + jobId)
        // Every return from here on releases the locks. A thrown exception releases them in
        // shouldReRunOnThrowable instead.
        app!!.acquireLocks()

        // Send local changed data to the server
        if (sessionManager != null) {
            sessionManager!!.synchronizeDataSession()
        }

        // Check cancelled status
        if (isCancelled) {
            activeJobIds.remove(jobId)
            app.releaseLocks()
            return
        }

        // This is null when there is no session manager. In that case no conversion or status
        // update runs, and replaceBooks receives null.
        val books: List<Product>? = sessionManager?.let {
            app.servicesClient!!.listAllLibraryEbooks(it.authToken, IdSource.CDL).productList
        }

        // Check cancelled status
        if (isCancelled) {
            activeJobIds.remove(jobId)
            app.releaseLocks()
            return
        }

        var updateBooks: ArrayList<Book>? = null
        if (books != null) {
            updateBooks = convertProducts(books)
        }
        if (updateBooks != null) {
            updateBooks = updateBooksStatus(updateBooks)
        }

        // Check cancelled status
        if (isCancelled) {
            activeJobIds.remove(jobId)
            app.releaseLocks()
            return
        }

        // This is reached only after all three cancellation checks pass. The completion event with
        // false and the recommended-books refresh follow.
        libraryManager!!.replaceBooks(updateBooks)

        EventBus.getDefault().post(LibrarySyncCompleteEvent(false))
        EventBus.getDefault().post(StartRefreshRecommendedBooksEvent())

        LogUtil.d("JOB", LibrarySyncJob::class.java.simpleName + ". Finish run id: " + jobId)
        activeJobIds.remove(jobId)
        TalrenixApp.getInstance()!!.releaseLocks()
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
        EventBus.getDefault().post(LibrarySyncCompleteEvent(true))
        LogUtil.w("JOB", LibrarySyncJob::class.java.simpleName + ". Canceled id: " + jobId, throwable)
        activeJobIds.remove(jobId)
        TalrenixApp.getInstance()!!.releaseLocks()
    }

    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        LogUtil.e("JOB", LibrarySyncJob::class.java.simpleName + ". Failed. No retry.", throwable)
        EventBus.getDefault().post(LibrarySyncCompleteEvent(true))
        TalrenixApp.getInstance()!!.releaseLocks()

        val retryConstraint: RetryConstraint
        // Locks are released and the failure event is posted before either result is chosen. With
        // a retry limit of 1, a runCount equal to maxRunCount cancels.
        if (runCount == maxRunCount) {
            retryConstraint = RetryConstraint.CANCEL
        } else {
            retryConstraint = RetryConstraint.RETRY
        }
        return retryConstraint
    }

    override fun getRetryLimit(): Int {
        return 1
    }

    /**
     * Returns one Book per server product, in server order, followed by every collection from the
     * local library. For a product not yet in the library, a cover download is queued when the
     * network is up. For a known product, a download is queued only if the stored copy has no
     * cover, and the new Book takes state from the stored copy.
     */
    private fun convertProducts(books: List<Product>): ArrayList<Book> {
        val result = ArrayList<Book>()
        for (product in books) {
            val book = Book(product)
            if (libraryManager!!.isNotInLibrary(book)) {
                val appInstance = TalrenixApp.getInstance()!!
                if (appInstance.isNetworkConnected()) {
                    app!!.jobManager!!.addJobInBackground(ImageDownloadJob(book))
                }
            }
            else {
                val bookInLibrary = libraryManager.findBookByIsbn(book.isbn)
                if (!bookInLibrary!!.hasCoverDownloaded()) {
                    val appInstance = TalrenixApp.getInstance()!!
                    if (appInstance.isNetworkConnected()) {
                        LogUtil.d(bookInLibrary.isbn + " Cover not Found, Downloading")
                        app!!.jobManager!!.addJobInBackground(ImageDownloadJob(book))
                    }
                }
                book.updateFromSyncedBook(bookInLibrary)
            }
            result.add(book)
        }

        // Add the collections kept in the local library
        val appInstance = TalrenixApp.getInstance()!!
        val synchronizedBooks = appInstance.libraryManager!!.allBooks
        for (synchronizedBook in synchronizedBooks) {
            if (synchronizedBook.isCollection) {
                result.add(synchronizedBook)
            }
        }

        return result
    }

    /**
     * Allows up to four attempts, because attempts is incremented inside a loop that runs while
     * attempts is at most 3. A missing session manager makes the !! throw, which counts as a
     * failed attempt. Books absent from the status map, or with an unknown status type, keep their
     * flags. After four failures the list is returned as converted.
     */
    private fun updateBooksStatus(books: ArrayList<Book>): ArrayList<Book> {
        var attempts = 0
        var success = false
        while (!success && attempts <= 3) {
            try {
                attempts++
                val booksStatus = sessionManager?.let {
                    app!!.streamingClient!!.getBooksStatus(it.user, books)
                }!!

                for (book in books) {
                    val bookStatus = booksStatus[book.isbn]
                    if (bookStatus != null) {
                        when (bookStatus.statusType) {
                            "NON_STARTED" -> {
                                book.isNewBook = true
                                book.isReading = false
                            }
                            "STARTED" -> {
                                book.isNewBook = false
                                book.isReading = true
                            }
                            "FINISHED" -> {
                                book.isNewBook = false
                                book.isReading = false
                            }
                        }
                        book.progress = bookStatus.percentReaded
                    }
                }

                success = true
            } catch (e: Exception) {
                // Only the fourth failure, when attempts is 4, is logged as an error. Attempts 1
                // to 3 log warnings and loop again.
                if (attempts > 3)
                    LogUtil.e("Failed updating books status. Last retry: " + 3, e)
                else
                    LogUtil.w("Failed updating books status. Retry: " + attempts + ". " + e.message)
            }
        }

        return books
    }

    companion object {
        private val instanceCounter = AtomicInteger(0)
        // Use a concurrent non repeated element Set
        private val activeJobIds = ConcurrentSkipListSet<Int>()
    }
}
