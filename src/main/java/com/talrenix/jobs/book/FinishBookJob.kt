/*
 * Tells the server that a book is finished, through streamingClient.finishBook, in a job that
 * persist() keeps in the queue's storage. It has no tag and no group, so it runs apart from the
 * download and sync groups. The same duplicate-ISBN guard applies, with its own set. Failures are
 * retried up to the limit of 3: with that limit, run 1 logs a warning and retries, run 2 logs an
 * error as the last retry, and run 3 returns CANCEL, after which onCancel frees the ISBN.
 */
package com.talrenix.jobs.book

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.talrenix.TalrenixApp
import com.talrenix.model.Book
import com.talrenix.utils.LogUtil
import java.util.concurrent.ConcurrentSkipListSet

class FinishBookJob(private val book: Book) : Job(Params(10)
        .persist()) {

    private val duplicate: Boolean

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
            LogUtil.w("JOB", javaClass.simpleName + ". Already run isbn: " + book.isbn + " .Canceled")
            return
        }

        LogUtil.d("JOB", javaClass.simpleName + ". Start run isbn: " + book.isbn)

        TalrenixApp.getInstance()!!.streamingClient!!.finishBook(book)

        LogUtil.d("JOB", javaClass.simpleName + ". Finish run isbn: " + book.isbn)
        // Skipped when finishBook throws; the ISBN then stays claimed until onCancel.
        activeIsbns.remove(book.isbn)
    }

    override fun onCancel(reason: Int, throwable: Throwable?) {
        activeIsbns.remove(book.isbn)
        LogUtil.w("JOB", javaClass.simpleName + ". Canceled isbn: " + book.isbn, throwable)
    }

    override fun onAdded() {
        LogUtil.d("JOB", javaClass.simpleName + ". Added isbn: " + book.isbn)
    }

    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {

        // With maxRunCount 3, this logs an error on run 2, the last run that still returns RETRY.
        if (runCount == maxRunCount - 1) {
            LogUtil.e("JOB", javaClass.simpleName + ". Failed isbn: " + book.isbn + ". Last retry: " + (maxRunCount - 1), throwable)
        } else {
            LogUtil.w("JOB", javaClass.simpleName + ". Failed isbn: " + book.isbn + ". Retry: " + runCount + ". " + throwable.message)
        }

        return if (runCount == maxRunCount) {
            RetryConstraint.CANCEL
        } else {
            RetryConstraint.RETRY
        }
    }

    override fun getRetryLimit(): Int {
        return 3
    }

    companion object {
        private val activeIsbns = ConcurrentSkipListSet<String>()
    }
}
