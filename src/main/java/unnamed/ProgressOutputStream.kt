/*
 * Wraps an output stream so that every byte written is counted, credited to the RequestProgress of
 * the request being written, and reported in steps to the batch's OnProgressCallback instances.
 * Callers choose which request is credited with setCurrentRequest. The write overloads feed
 * addProgress, which calls notifyListeners once the count passes the SDK threshold or reaches
 * maxProgress. Reports go through the batch's callback handler when it has one, and otherwise run
 * on the writing thread. close marks every request complete and sends a last report.
 */
package unnamed

import com.facebook.GraphRequest
import com.facebook.GraphRequestBatch
import com.facebook.GraphRequestBatch.OnProgressCallback
import com.facebook.RequestOutputStream
import com.facebook.RequestProgress
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream

internal class ProgressOutputStream(
        out: OutputStream,
        private val requests: GraphRequestBatch,
        private val progressMap: Map<GraphRequest, RequestProgress>,
        val maxProgress: Long
) : FilterOutputStream(out), RequestOutputStream {
    var bytesWritten: Long = 0
    /**
     * Byte count at the last report; notifyListeners returns early when nothing has been written
     * since then.
     */
    private var lastReportedBytes: Long = 0
    private var currentListener: RequestProgress? = null
    private val callbackThreshold = com.facebook.FacebookSdk.getOnProgressThreshold()
    fun addProgress(size: Long) {
        if (currentListener != null) {
            currentListener!!.addProgress(size)
        }
        bytesWritten += size
        // With a threshold of 8192 and the last report at 8192, the next report fires when
        // bytesWritten reaches 16384, or earlier if it reaches maxProgress.
        if (bytesWritten >= lastReportedBytes + callbackThreshold ||
                bytesWritten >= maxProgress) {
            notifyListeners()
        }
    }

    @Throws(IOException::class)
    override fun close() {
        super.close()
        for (listener in progressMap.values) {
            listener.complete()
        }
        notifyListeners()
    }

    private fun notifyListeners() {
        if (bytesWritten <= lastReportedBytes) {
            return
        }
        for (batchCallback in requests.callbacks) {
            if (batchCallback is OnProgressCallback) {
                val handler = requests.callbackHandler
                if (handler != null) {
                    // The posted task reads bytesWritten when it runs, so it can report a count
                    // newer than this call saw. Throwables from the callback go to
                    // CrashShieldHandler instead of propagating.
                    handler.post(
                            object : Runnable {
                                override fun run() {
                                    if (CrashShieldHandler.isObjectCrashing(this)) {
                                        return
                                    }
                                    try {
                                        batchCallback.onProgress(
                                                requests,
                                                bytesWritten,
                                                maxProgress)
                                    } catch (throwable: Throwable) {
                                        CrashShieldHandler.handleThrowable(throwable, this)
                                    }
                                }
                            })
                } else {
                    batchCallback.onProgress(requests, bytesWritten, maxProgress)
                }
            }
        }
        lastReportedBytes = bytesWritten
    }

    @Throws(IOException::class)
    override fun write(buffer: ByteArray) {
        out.write(buffer)
        addProgress(buffer.size.toLong())
    }

    @Throws(IOException::class)
    override fun write(buffer: ByteArray, offset: Int, length: Int) {
        out.write(buffer, offset, length)
        addProgress(length.toLong())
    }

    @Throws(IOException::class)
    override fun write(oneByte: Int) {
        out.write(oneByte)
        addProgress(1)
    }

    override fun setCurrentRequest(request: GraphRequest?) {
        // A request missing from progressMap also yields null, so its bytes still count toward the
        // total but update no per-request progress.
        currentListener = if (request != null) progressMap[request] else null
    }
}
