/*
 * Downloads a book's file through StreamingRestClient and updates the Book's download progress,
 * checking for job cancellation between steps. The file is written to outputPath plus a .pdf or
 * .zip extension, beside the outputPath directory rather than inside it: "/books/123" gives
 * "/books/123.pdf", while the temporary folder is "/books/123/tmp". downloadBook creates that
 * temporary folder, downloads, looks there for the PDF under three spellings and then deletes the
 * folder. It returns the download result. trackDownloadProgress only ever raises the reported
 * progress.
 */
package com.talrenix.utils

import com.birbit.android.jobqueue.Job
import com.talrenix.model.Book
import com.talrenix.rest.clients.StreamingRestClient
import java.io.File
import java.util.Locale
import org.apache.commons.io.FileUtils

class CDNPdfBookDownloader(
    private val restClient: StreamingRestClient
) : BookDownloader {

  /**
   * The response stream is copied over the whole target file; an exception inside the try is
   * logged and turns into false instead of propagating.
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
   * Throws from assertNotCancelled when the job was cancelled, which stops the download between
   * steps.
   */
  open fun checkJobStatus(job: Job) {
      job.assertNotCancelled()
  }

  override fun downloadBook(book: Book, outputPath: String, job: Job): Boolean {
    // A cancelled job throws here before any folder or network work starts.
    checkJobStatus(job)

    val outDir = File("$outputPath/tmp")
    if (!outDir.exists()) {
      outDir.mkdir()
    }

    LogUtil.i("Unzipping PDF ${book.ISBN}")
    trackDownloadProgress(book, 85.0)
    val result = downloadFile(book, outputPath, job)

    checkJobStatus(job)
    // The name is tried as given, then with ".pdf" replaced by ".PDF", then fully uppercased with
    // the default locale.
    var tmpPdf = File(outDir, book.pdfFileName)
    if (tmpPdf.exists().not()) {
      LogUtil.w("${book.pdfFileName} trying to read with .PDF extension")
      tmpPdf = File(
              outDir,
              book.pdfFileName.replace(".pdf", ".PDF")
      )
      if (tmpPdf.exists().not()) {
        LogUtil.w("${book.pdfFileName} trying to read with uppercase")
        tmpPdf = File(
                outDir,
                book.pdfFileName.uppercase(Locale.getDefault())
        )
      }
    }

    trackDownloadProgress(book, 95.0)
    checkJobStatus(job)
    trackDownloadProgress(book, 99.0)

    try {
      // Deletion errors are logged only, so a leftover folder never changes the returned result.
      FileUtils.forceDelete(outDir)
    } catch (e: Exception) {
      LogUtil.e(e)
    }

    return result
  }

  /**
   * Progress never goes backwards: a call with 85 after 90 leaves 90.
   */
  fun trackDownloadProgress(book: Book, progress: Double) {
    if (book.downloadProgress < progress) {
      book.downloadProgress = progress
    }
  }

  companion object
}
