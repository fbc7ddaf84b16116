/*
 * Downloads an EPUB book's archive through StreamingRestClient to outputPath plus a .zip
 * extension, or .pdf for PDF books. downloadBook raises the Book's progress from 85 to 99 in
 * steps, checking for job cancellation between them, and returns whether the download succeeded.
 * The session user is read once when the object is built.
 */
package com.talrenix.utils

import com.birbit.android.jobqueue.Job
import com.talrenix.model.Book
import com.talrenix.model.User
import com.talrenix.rest.clients.StreamingRestClient
import java.io.File
import org.apache.commons.io.FileUtils

class EpubBookDownloader(
        private val restClient: StreamingRestClient,
        private val sessionManager: SessionManager,
        private val deviceId: String
) : BookDownloader {

  private val user: User = sessionManager.user

  /**
   * The response stream is copied over the target file; an exception inside the try is logged and
   * makes the result false instead of propagating.
   */
  private fun downloadFile(book: Book, outputPath: String, job: Job) : Boolean{
    var extension = "zip"
    if (book.isPDF) {
      extension = "pdf"
    }
    var file = File("$outputPath.$extension")

    LogUtil.i("READIUM - Book downloading successfully "+book.ISBN)
    LogUtil.i("READIUM - Path $outputPath.$extension")

    try {
      restClient.bookFile(book.ISBN!!, book.isPDF).use { response ->
        if (!file.exists()) {
          LogUtil.i("READIUM - file not exists")
          file.createNewFile()
        }
        FileUtils.copyInputStreamToFile(response!!.byteStream(), file)

        LogUtil.i("READIUM - Finish copyInputStreamToFile")
      }
      checkJobStatus(job)
      return true
    } catch (e: Exception) {
      LogUtil.i("READIUM - Book downloaded ERROR ${book.ISBN} $e")
      e.printStackTrace()
      return false
    }
  }

  /**
   * Throws from assertNotCancelled once the job is cancelled, so a cancelled job leaves
   * downloadBook before the next progress step.
   */
  open fun checkJobStatus(job: Job) {
      job.assertNotCancelled()
  }

  override fun downloadBook(book: Book, outputPath: String, job: Job): Boolean {
    LogUtil.i("Starting Epub Download ${book.ISBN} ${book.titulo}")

    // 85%
    trackDownloadProgress(book, 85.0)

    // A false result does not stop the later progress updates; it is only returned at the end.
    val result = downloadFile(book, outputPath, job)
    checkJobStatus(job)

    // 90%
    LogUtil.i("Configuring zip ${book.ISBN}")
    checkJobStatus(job)
    trackDownloadProgress(book, 90.0)

    LogUtil.i("Unzipping book ${book.ISBN}")
    checkJobStatus(job)

    // 95%
    trackDownloadProgress(book, 95.0)
    LogUtil.i("Processing file ${book.ISBN}")
    // 99%
    trackDownloadProgress(book, 99.0)

    return result
  }

  /**
   * Only raises progress: a lower value than the current one is ignored.
   */
  fun trackDownloadProgress(book: Book, progress: Double) {
    if (book.downloadProgress < progress) {
      book.downloadProgress = progress
    }
  }
}
