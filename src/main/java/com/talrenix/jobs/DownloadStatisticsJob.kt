/*
 * Fetches a user's statistics and two chart images as a background job that only one instance runs
 * at a time. Each new instance takes an id from the shared counter and adds it to the shared set.
 * If the set already held another id, onRun logs and exits. Otherwise onRun caches the statistics
 * from the streaming client, reads two image URLs from the services client's document and streams
 * each image into the working directory. The duplicate exit, a finished run and onCancel each
 * remove the id.
 */
package com.talrenix.jobs

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.talrenix.TalrenixApp
import com.talrenix.model.User
import com.talrenix.rest.clients.ServicesRestClient
import com.talrenix.rest.clients.StreamingRestClient
import com.talrenix.utils.CacheUtils
import com.talrenix.utils.LogUtil
import java.io.File
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Response
import okio.BufferedSink
import okio.Okio

/**
 * Priority 10. The job is persisted so it can outlive the process, and it is tagged so the queue
 * can cancel it by tag.
 */
class DownloadStatisticsJob(val user: User) : Job(Params(10).persist().addTags("TAG_CANCEL_ON_LOGOUT")) {

    private val servicesClient: ServicesRestClient? get() = TalrenixApp.getInstance()!!.servicesClient
    private val streamingClient: StreamingRestClient? get() = TalrenixApp.getInstance()!!.streamingClient
    private val jobId: Int
    private val isDuplicate: Boolean

    init {
        jobId = instanceCounter.incrementAndGet()
        activeJobIds.add(jobId)
        // This is decided once, at construction. For example, with ids {1, 2} in the set when job
        // 2 is built, the result is true and job 2 will skip its work.
        isDuplicate = activeJobIds.size > 1
    }

    @Throws(Throwable::class)
    override fun onAdded() {
        LogUtil.d("JOB", DownloadStatisticsJob::class.java.simpleName + ". Added id: " + jobId)
    }

    @Throws(Throwable::class)
    override fun onRun() {
        if (isDuplicate) {
            LogUtil.w("JOB", DownloadStatisticsJob::class.java.simpleName + ". Already run another task. Cancel current id: " + jobId)
            activeJobIds.remove(jobId)
            return
        }

        LogUtil.d("JOB", DownloadStatisticsJob::class.java.simpleName + ". Start run id: " + jobId)


        val statistics = streamingClient!!.getUserStatistics(user)
        CacheUtils.saveStatisticsToCache(statistics, TalrenixApp.getInstance()!!.applicationContext)

        downloadReadingCharts()

        LogUtil.d("JOB", DownloadStatisticsJob::class.java.simpleName + ". Finish run id: " + jobId)

        activeJobIds.remove(jobId)
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
        LogUtil.w("JOB", DownloadStatisticsJob::class.java.simpleName + ". Canceled id: " + jobId, throwable)
        activeJobIds.remove(jobId)
    }

    /**
     * With maxRunCount 3, runCount 2 logs an error as the last retry but still returns RETRY,
     * while runCount 3 returns CANCEL. Lower counts log a warning and retry.
     */
    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        if (runCount == maxRunCount - 1) {
            LogUtil.e("JOB", DownloadStatisticsJob::class.java.simpleName + ". Failed. Last retry: " + (maxRunCount - 1), throwable)
        } else
            LogUtil.w("JOB", DownloadStatisticsJob::class.java.simpleName + ". Failed. Retry: " + runCount + ". " + throwable.message)

        val retryConstraint: RetryConstraint
        if (runCount == maxRunCount) {
            retryConstraint = RetryConstraint.CANCEL
        } else {
            retryConstraint = RetryConstraint.RETRY
        }
        return retryConstraint
    }

    override fun getRetryLimit(): Int {
        return 3
    }

    private fun downloadReadingCharts() {
        val document = servicesClient!!.getXMLDocumentLectorExtendido(user.userId)
        if (document != null) {
            // Only the first element of each tag is read, and its text is taken as the image URL.
            val readingChartURL = document.getElementsByTagName("graficaleidos").item(0).textContent
            val usageChartURL = document.getElementsByTagName("horarioslectura").item(0).textContent

            downloadImage(readingChartURL, "totalLeido.jpg")
            downloadImage(usageChartURL, "tusHorarios.jpg")
        }
    }

    private fun downloadImage(url: String?, filename: String) {
        if (url == null) {
            return
        }
        // Skip default value very common
        if (url.contains("https://image.shop.example/visor/img/stats.jpg")) {
            return
        }

        var imageToWrite: BufferedSink? = null
        var response: Response? = null
        try {
            val filePath = TalrenixApp.workingDirectory + File.separator + filename
            response = streamingClient!!.performRequest(url, false)
            // On a failed status nothing is written, so any image saved by an earlier run stays.
            if (response.isSuccessful) {
                imageToWrite = Okio.buffer(Okio.sink(File(filePath)))
                imageToWrite!!.writeAll(response.body()!!.source())
            }
        } finally {
            // Both are closed whether the write succeeded, was skipped or threw. Closing the sink
            // flushes the buffered bytes to the file.
            imageToWrite?.close()
            response?.close()
        }
    }

    companion object {
        /**
         * The counter is shared by all instances and only grows, so ids stay unique for the
         * process lifetime.
         */
        private val instanceCounter = AtomicInteger(0)
        // Use a concurrent non repeated element Set
        private val activeJobIds = ConcurrentSkipListSet<Int>()
    }
}
