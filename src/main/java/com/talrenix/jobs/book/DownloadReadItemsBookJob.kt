/*
 * Refreshes a book's review and markups through the streaming client as a low-priority job in
 * group "GROUP_BOOK_SYNC", so it runs one at a time with SyncReadItemsBookJob. It uses the same
 * duplicate-ISBN guard as the download job, with its own set of ISBNs. It never retries: any
 * exception cancels it at once, and onCancel frees the ISBN.
 */
package com.talrenix.jobs.book

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.talrenix.TalrenixApp
import com.talrenix.model.Book
import com.talrenix.utils.LogUtil
import java.util.concurrent.ConcurrentSkipListSet

class DownloadReadItemsBookJob(private val book: Book) : Job(Params(10)
        .addTags("TAG_CANCEL_ON_LOGOUT")
        .groupBy("GROUP_BOOK_SYNC")) {

    private val duplicate: Boolean

    /**
     * Claims the ISBN at construction; a second job for the same book is a duplicate until this
     * one ends.
     */
    init {
        if (activeIsbns.contains(book.isbn)) {
            this.duplicate = true
        } else {
            this.duplicate = false
            activeIsbns.add(book.isbn)
        }
    }

    @Throws(Throwable::class)
    override fun onRun() {

        if (duplicate) {
            LogUtil.d("JOB", javaClass.simpleName + ". Already run isbn: " + book.isbn + " .Canceled")
            return
        }

        LogUtil.d("JOB", javaClass.simpleName + ". Start run isbn: " + book.isbn)

        // Descargar review
        TalrenixApp.getInstance()!!.streamingClient!!.downloadBookReview(book)

        // Descargar markups
        TalrenixApp.getInstance()!!.streamingClient!!.getMarkupsForSync(book)

        LogUtil.d("JOB", javaClass.simpleName + ". Finish run isbn: " + book.isbn)
        // Reached only when both calls succeed; if one throws, onCancel removes the ISBN instead.
        activeIsbns.remove(book.isbn)
    }

    override fun onCancel(reason: Int, throwable: Throwable?) {
        activeIsbns.remove(book.isbn)
        LogUtil.d("JOB", javaClass.simpleName + ". Canceled isbn: " + book.isbn)
    }

    override fun onAdded() {
        LogUtil.d("JOB", javaClass.simpleName + ". Added isbn: " + book.isbn)
    }

    /**
     * Always cancels, so one failure ends the job with no retry.
     */
    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        return RetryConstraint.CANCEL
    }

    override fun getRetryLimit(): Int {
        return 0
    }

    companion object {
        private val activeIsbns = ConcurrentSkipListSet<String>()
    }
}
