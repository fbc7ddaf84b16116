/*
 * Downloads a book as a queued job: first its size, type, review, markups, summary and extended
 * reader file, then the book file itself through a downloader picked by BookDownloaderFactory. A
 * set of ISBNs in the companion object, shared by every instance, marks a job as duplicate when it
 * is built. A duplicate leaves the book untouched in onAdded, returns at once from onRun and does
 * nothing in onCancel. onRun raises book.downloadProgress through fixed steps from 1 to 100,
 * checks isCancelled before each stage and posts start and finish events on EventBus. A step that
 * throws goes to shouldReRunOnThrowable, which releases the locks and retries until the run count
 * reaches the limit; onCancel then resets the flags, posts a failure event and frees the ISBN.
 */
package com.talrenix.jobs.book

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.talrenix.TalrenixApp
import com.talrenix.events.BookDownloadFinishedEvent
import com.talrenix.events.BookDownloadStartedEvent
import com.talrenix.model.Book
import com.talrenix.reader.R
import com.talrenix.utils.BookDownloaderFactory
import com.talrenix.utils.LogUtil
import com.talrenix.utils.SessionManager
import com.talrenix.utils.Utils
import de.greenrobot.event.EventBus
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentSkipListSet

/**
 * Priority 50 and group "BOOK_DOWNLOAD": the job queue runs jobs that share a group one at a time,
 * so two book downloads never overlap.
 */
class DownloadBookJob(private val book: Book) : Job(
        Params(50)
                .addTags("TAG_CANCEL_ON_LOGOUT")
                .groupBy("BOOK_DOWNLOAD")
) {

    private val app: TalrenixApp? = TalrenixApp.getInstance()
    private val securityConfig = app!!.securityConfig
    private val streamingClient = app!!.streamingClient
    private val sessionManager: SessionManager? = SessionManager.getInstance()

    /**
     * Set only when the download info is CDN-routed, and read only by the tracking message in
     * onCancel; otherwise it stays empty.
     */
    private var downloadUrl = ""

    /**
     * Decided once, at construction, and never changed, so a duplicate stays a duplicate across
     * retries.
     */
    private val duplicate: Boolean

    /**
     * The first job built for an ISBN claims it; any job built for that ISBN before the claim is
     * removed becomes a duplicate. For example, two jobs for isbn "X": the first adds "X", the
     * second finds it and is a duplicate.
     */
    init {
        if (activeIsbns.contains(book.isbn)) {
            this.duplicate = true
        } else {
            this.duplicate = false
            activeIsbns.add(book.isbn)
        }
    }

    /**
     * Skipped when the file already exists, so it is fetched at most once per book; with no
     * session user, nothing is fetched and the step is silently passed.
     */
    private fun downloadExtendedReader() {
        if (isCancelled) return

        val extendedReaderFilePath = book.extendedReaderFilePath
        val file = File(extendedReaderFilePath)

        if (file.exists()) {
            LogUtil.i("Already exists .dameLectorExtendido " + book.isbn)
        } else {
            LogUtil.i("Downloading .dameLectorExtendido " + book.isbn)
            SessionManager.getInstance()?.user?.let {
                TalrenixApp.getInstance()!!.servicesClient!!.saveFileLectorExtendido(it.getUserId(), book.isbn!!)
            }
        }
    }

    /**
     * Unlike the summary and extended reader file, markups have no cached-file check and are
     * requested on every run.
     */
    private fun downloadMarkups() {
        if (isCancelled) return
        streamingClient!!.getMarkupsForSync(book)
    }

    /**
     * Writing the raw response to summaryFilePath makes the next run find the file and skip the
     * network call.
     */
    private fun downloadSummary() {
        if (isCancelled) return

        val summaryFilePath = book.summaryFilePath
        val file = File(summaryFilePath)

        if (file.exists()) {
            LogUtil.i("Already exists .dameResumen " + book.isbn)
        } else {
            LogUtil.i("Downloading .dameResumen " + book.isbn)
            // Descargar desde el client el response en string
            val bookInfo = app!!.servicesClient!!.getBookInfo(book.isbn!!)
            book.updateWithBookInfo(bookInfo!!)

            // Guardar dentro del archivo sin parsear
            Utils.saveFileSummary(bookInfo.plainResponse, book.summaryFilePath)
        }
    }

    /**
     * The book is shown as downloading as soon as the job is queued, not when it starts running; a
     * duplicate leaves the state to the job that owns the ISBN.
     */
    override fun onAdded() {
        LogUtil.i("JOB", javaClass.simpleName + ". Added isbn: " + book.isbn)
        if (!duplicate) {
            book.isDownloading = true
            book.isSelectedForDownload = false
        }
    }

    @Throws(Throwable::class)
    override fun onRun() {
        // Returning normally makes the queue treat the duplicate as done, so neither a retry nor
        // onCancel follows.
        if (duplicate) {
            LogUtil.w("JOB", javaClass.simpleName + ". Already run isbn: " + book.isbn + " .Canceled")
            return
        }

        LogUtil.i("JOB", javaClass.simpleName + ". Start run isbn: " + book.isbn)

        // Progress goes 1, 5, 10, 15, 20, 25, 30 and then 100 only on success; updateProgress
        // keeps these values from going back on a retry.
        updateProgress(1.0)

        // Paired with releaseLocks at the end of this method, or in shouldReRunOnThrowable when a
        // step throws before reaching it.
        TalrenixApp.getInstance()!!.acquireLocks()

        TalrenixApp.trackEvent("Download", "DownloadBook", book.isbn)
        EventBus.getDefault().post(BookDownloadStartedEvent(book))

        // Each stage returns early when the job is cancelled, but the updateProgress calls between
        // the stages still run.
        downloadBookSize()
        updateProgress(5.0)

        downloadBookType()

        updateProgress(10.0)

        // Descargar review
        streamingClient!!.downloadBookReview(book)

        downloadMarkups()

        updateProgress(15.0)

        downloadSummary()

        updateProgress(20.0)

        downloadExtendedReader()

        updateProgress(25.0)

        // When cancelled, the book file is not fetched, yet the locks are still released below.
        if (!isCancelled) {
            var useCdn = false
            try {
                LogUtil.i("Downloading book info " + book.isbn)
                val downloadInfo = streamingClient.getDownloadInfo(book)
                // The URL and password are taken only for CDN-routed info. Otherwise useCdn
                // stays false, and a failed lookup is logged rather than thrown.
                if (downloadInfo.isCdnRouted) {
                    useCdn = downloadInfo.isCdnRouted
                    downloadUrl = downloadInfo.url
                    book.password = downloadInfo.password
                }
            } catch (e: Exception) {
                LogUtil.w(e)
            }

            updateProgress(30.0)

            if (!isCancelled) {
                // The leading separator in the child still resolves under the working directory,
                // so isbn "123" gives the path workingDir/123.
                val bookDestinationPath = File(TalrenixApp.getWorkingDirectory(), File.separator + book.isbn).path

                LogUtil.i("Downloading book " + book.isbn)

                // This job is passed as the third argument, so the downloader gets it. A false
                // result is handled below as a failure without retry; an exception instead goes to
                // shouldReRunOnThrowable.
                val result = BookDownloaderFactory.getBookDownloaderForBook(book, sessionManager,
                        securityConfig!!.deviceId,
                        useCdn)
                        .downloadBook(book, bookDestinationPath, this)

                // Failure path: the job finishes normally, so the queue does not retry. It records
                // the token, clears both flags, posts a failure event and frees the ISBN so the
                // book can be queued again.
                if (!result) {
                    if (sessionManager != null) {
                        book.downloadToken = sessionManager.authToken
                    }
                    book.isDownloaded = false
                    book.isDownloading = false
                    EventBus.getDefault().post(BookDownloadFinishedEvent(book, true, "Error al descargar libro"))
                    removeActiveIsbn()
                } else {
                    // Only the success path records pathDownload and sets isDownloaded.
                    updateProgress(100.0)
                    LogUtil.i("Book downloaded successfully " + book.isbn)
                    if (sessionManager != null) {
                        book.downloadToken = sessionManager.authToken
                    }
                    book.pathDownload = bookDestinationPath
                    book.isDownloaded = true
                    book.isDownloading = false
                    EventBus.getDefault().post(BookDownloadFinishedEvent(book, false, null))
                    removeActiveIsbn()
                    LogUtil.i("JOB", javaClass.simpleName + ". Finish run isbn: " + book.isbn)
                    LogUtil.logDownloadBook(book.isbn)
                }
            }
        }

        // Reached after success, failure or cancellation, but not when a step throws.
        TalrenixApp.getInstance()!!.releaseLocks()
    }

    /**
     * The image-mode defaults are applied before the type is known. A cached type only updates
     * isPDF, which is true for "pdf" in any letter case. With no cached type, the type is fetched
     * and written to the file.
     */
    private fun downloadBookType() {
        if (isCancelled) return

        book.isImagePreferred = true
        book.setReflowMode(false)
        book.setImageMode(true)

        val bookTypeString = book.readBookTypeFromFile()
        if (bookTypeString == null) {
            LogUtil.i("Downloading .bookType " + book.isbn)
            val bookType = streamingClient!!.getBookType(book)
            book.updateBookTypeAndSaveToFile(bookType)
        } else {
            LogUtil.i("Already exists .bookType " + book.isbn)
            book.isPDF = bookTypeString.equals("pdf", ignoreCase = true)
        }
    }

    /**
     * A size of 0 means unknown. A failed lookup is logged and swallowed, so the size stays 0 and
     * the download goes on.
     */
    private fun downloadBookSize() {
        if (isCancelled) return
        if (book.bytesSize == 0) {
            LogUtil.i("Downloading book size " + book.isbn)
            try {
                book.bytesSize = streamingClient!!.getBookSize(book)
            } catch (e: Exception) {
                LogUtil.e(e)
            }
        } else {
            LogUtil.d("Already has byteSize: " + book.bytesSize)
        }
    }

    /**
     * Called by the queue after the last allowed run fails or the job is cancelled. It reports the
     * failure and gives back the ISBN and the locks.
     */
    override fun onCancel(reason: Int, e: Throwable?) {
        // A duplicate did nothing: the book and its ISBN belong to the job that runs it.
        if (duplicate) return
        book.isDownloaded = false
        book.isDownloading = false

        EventBus.getDefault().post(BookDownloadFinishedEvent(book, true, getErrorMessage(e)))

        // downloadUrl is empty here unless CDN-routed download info was received.
        TalrenixApp.trackEvent("Download", "DownloadError cause " + (e?.message ?: "null") + "; Last retry. ; " + "url: " + downloadUrl, book.isbn, book.bytesSize.toLong())
        LogUtil.logErrorDownload(e, book)

        LogUtil.e("JOB", javaClass.simpleName + ". Download canceled isbn: " + book.isbn)
        removeActiveIsbn()
        TalrenixApp.getInstance()!!.releaseLocks()
    }

    /**
     * Each thrown step is tracked and releases the locks taken in onRun. With a retry limit of 3,
     * runs 1 and 2 return RETRY and run 3 returns CANCEL, which leads to onCancel.
     */
    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {

        TalrenixApp.trackEvent("Download", "DownloadError Retrying " + throwable.message + "; Retry: " + runCount, book.isbn, book.bytesSize.toLong())
        LogUtil.w("JOB", javaClass.simpleName + ". Failed isbn: " + book.isbn + ". Retry: " + runCount + ". " + throwable.message)
        TalrenixApp.getInstance()!!.releaseLocks()

        return if (runCount == maxRunCount) RetryConstraint.CANCEL else RetryConstraint.RETRY
    }

    /**
     * ENOSPC is checked first, so an IOException whose message contains "ENOSPC" gets the
     * not-enough-space text. Any other IOException gets the connection message and the title; null
     * or any other error gets the generic message and the title.
     */
    private fun getErrorMessage(e: Throwable?): String {

        if (e != null) {
            if (e.message?.contains("ENOSPC") == true) {
                return app!!.applicationContext.getString(R.string.book_download_error_not_enough_space)
            } else if (e is IOException) {
                return app!!.applicationContext.getString(R.string.error_connection_download_book) + " " + book.titulo
            }
        }

        return app!!.applicationContext.getString(R.string.book_download_error) + " " + book.titulo
    }


    /**
     * Frees the ISBN so that a later job for the same book is not taken as a duplicate.
     */
    private fun removeActiveIsbn() {
        activeIsbns.remove(book.isbn)
    }

    // On retries the progress is only allowed to grow
    private fun updateProgress(progress: Double) {
        // On the first run any value is written. On run 2, with progress already at 30, calls with
        // 1 through 25 are ignored.
        if (currentRunCount <= 1 || book.downloadProgress < progress) {
            book.downloadProgress = progress
        }
    }

    override fun getRetryLimit(): Int {
        return 3
    }

    companion object {
        /**
         * Each job class keeps its own set, so a download and a sync job for the same ISBN don't
         * mark each other as duplicates.
         */
        private val activeIsbns = ConcurrentSkipListSet<String>()
    }
}
