/*
 * Records bookmark actions in a book's pending-sync JSON file and schedules a job per ISBN to
 * handle that file. The file holds one object whose keys are action names, such as
 * "create_bookmark", and whose values are arrays of item ids. schedule first writes the id, then
 * adds the job in the background. The job uses the same duplicate-ISBN guard as the other book
 * jobs, in group "GROUP_BOOK_SYNC". Its onRun reads the pending file and may be retried once per
 * the retry settings.
 */
package com.talrenix.jobs.book

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.talrenix.TalrenixApp
import com.talrenix.model.Book
import com.talrenix.model.Bookmark
import com.talrenix.utils.LogUtil
import com.talrenix.utils.Utils
import java.util.concurrent.ConcurrentSkipListSet

/**
 * Built from an ISBN alone, so it can be scheduled from a bookmark without loading the book.
 */
class SyncReadItemsBookJob(private val isbn: String) : Job(Params(10)
        .addTags("TAG_CANCEL_ON_LOGOUT")
        .groupBy("GROUP_BOOK_SYNC")) {

    private val duplicate: Boolean

    init {
        if (activeIsbns.contains(isbn)) {
            this.duplicate = true
        } else {
            this.duplicate = false
            activeIsbns.add(isbn)
        }
    }

    @Throws(Throwable::class)
    override fun onRun() {

        if (duplicate) {
            LogUtil.w("JOB", javaClass.simpleName + ". Already run job: " + isbn + " .Canceled")
            return
        }

        LogUtil.d("JOB", javaClass.simpleName + ". Start run job: " + isbn)

        // An exception here skips the removal below and goes to shouldReRunOnThrowable.
        verifySyncFiles()

        activeIsbns.remove(isbn)
        LogUtil.d("JOB", javaClass.simpleName + ". Finish job: " + isbn)
    }

    override fun onCancel(reason: Int, throwable: Throwable?) {
        activeIsbns.remove(isbn)
        LogUtil.w("JOB", javaClass.simpleName + ". Canceled job: " + isbn, throwable)
    }

    override fun onAdded() {
        LogUtil.d("JOB", javaClass.simpleName + ". Added job: " + isbn)
    }

    /**
     * With a retry limit of 1, the first failure already has runCount equal to maxRunCount and
     * cancels.
     */
    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        return if (runCount == maxRunCount) {
            RetryConstraint.CANCEL
        } else {
            RetryConstraint.RETRY
        }
    }

    // The pending sync file is read, but its content is not processed here
    private fun verifySyncFiles() {
        val markupsFilePath = Book.getMarkupsFilePath(isbn)
        Utils.readFile(Book.getPendingSyncFilePath(isbn)).length
    }

    override fun getRetryLimit(): Int {
        return 1
    }

    companion object {
        private val activeIsbns = ConcurrentSkipListSet<String>()

        /**
         * Records the bookmark in the book's pending-sync file and queues the job that processes
         * it.
         */
        fun schedule(bookmark: Bookmark) {
            queueBookmarkCreation(bookmark)
            // The file is written before the job is queued. If the app instance or job manager is
            // null, the id stays in the file with no job queued.
            TalrenixApp.instance?.jobManager?.addJobInBackground(SyncReadItemsBookJob(bookmark.isbn!!))
        }

        /**
         * Kept public so a bookmark creation can be recorded without scheduling a job.
         */
        fun queueBookmarkCreation(bookmark: Bookmark) {
            queueSyncAction(bookmark.isbn, bookmark.id!!, "create_bookmark")
        }

        /**
         * A whole-file read-modify-write: the object is loaded, one id is added, and the full
         * object is written back. Errors from adding or saving are logged and not rethrown, so
         * callers never see a failure.
         */
        private fun queueSyncAction(isbn: String?, itemId: Long, key: String) {
            val pathFileSync = Book.getPendingSyncFilePath(isbn!!)
            val jsonObject = loadSyncObject(pathFileSync)

            try {
                addItemToSyncArray(itemId, key, jsonObject)
                Utils.saveTextToFile(pathFileSync, jsonObject.toString())
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        }

        /**
         * An empty, unreadable or unparsable file yields a new empty object. Saving that object
         * replaces the earlier file content.
         */
        private fun loadSyncObject(pathFileSync: String): JsonObject {
            var readObject: JsonObject?

            try {
                readObject = Utils.readFile(pathFileSync).let {
                    if (0 != it.length) {
                        JsonParser().parse(it).asJsonObject
                    } else {
                        null
                    }
                }
            } catch (e: Exception) {
                LogUtil.e(e)
                readObject = null
            }

            return readObject ?: JsonObject()
        }

        /**
         * Ids stay unique per key. Given {"create_bookmark":[5]}, adding 5 is skipped and adding 7
         * gives [5,7]. With no such key, adding 7 gives {"create_bookmark":[7]}. A non-numeric
         * entry makes asLong throw, and queueSyncAction logs it.
         */
        private fun addItemToSyncArray(itemId: Long, syncKey: String, jsonObject: JsonObject) {
            if (jsonObject.has(syncKey)) {
                val jsonArray = jsonObject.getAsJsonArray(syncKey)
                val it = jsonArray.iterator()

                while (it.hasNext()) {
                    if (it.next().asLong == itemId) {
                        LogUtil.w("Item already exists. Skip saving " + itemId + " on " + syncKey)
                        return
                    }
                }

                jsonArray.add(itemId)
            } else {
                val jsonArray = JsonArray()
                jsonArray.add(itemId)
                jsonObject.add(syncKey, jsonArray)
            }
        }
    }
}
