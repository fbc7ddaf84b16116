/*
 * Groups app-wide helpers for an ebook reader: file reading and writing under one shared fair
 * read/write lock, deletion of a book's stored files, device and app information, and conversion
 * between server markup JSON and the reader's Readium highlights and bookmarks. File text comes in
 * through readFile and goes out through saveTextToFile. The JSON savers wrap server content in a
 * header/body envelope before writing it. Synced markups go through saveBookMarkupInfo into the
 * library manager, and the generate methods build outgoing JSON for one position, highlight, note
 * or bookmark. Most methods reach the app through TalrenixApp.instance, so it must be set before
 * they run.
 */
package com.talrenix.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import com.google.gson.Gson
import com.talrenix.TalrenixApp
import com.talrenix.asynctask.SyncMarkupsTask
import com.talrenix.model.Book
import com.talrenix.model.BookmarkDTO
import com.talrenix.model.BookmarkReadium
import com.talrenix.model.Chapter
import com.talrenix.model.HighlightDTO
import com.talrenix.model.HighlightReadium
import com.talrenix.model.Markup
import com.talrenix.model.NoteDTO
import com.talrenix.model.Position
import com.talrenix.rest.responses.MarkupsResponse
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.locks.ReentrantReadWriteLock
import org.apache.commons.io.FileUtils
import org.json.JSONException
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

/**
 * The only state held is the read/write lock below; every other member works on its arguments, the
 * device build values or the application instance.
 */
object Utils {

    // Utilities.
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        // Reports a connection only when an active default network exists and is connected; a null
        // activeNetworkInfo gives false.
        val cm = TalrenixApp.instance!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readFile(pathFile: String): String {
        // Takes the shared read lock, so reads can run together but never overlap a saveTextToFile
        // write; finally releases it even when opening the file fails.
        lockRead()
        var fin: FileInputStream? = null
        try {
            LogUtil.d("Reading file: $pathFile")
            fin = FileInputStream(pathFile)
            // Lines are joined with no separator, so line breaks are dropped: a file holding a,
            // newline, b comes back as ab.
            return convertStreamToString(fin, null, null)
        } catch (e: Exception) {
            // The error is logged and rethrown unchanged, so callers still see the original
            // FileNotFoundException or IOException.
            LogUtil.w("Error reading file: $pathFile", e)
            throw e
        } finally {
            close(fin)
            unlockRead()
        }
    }

    /**
     * Deletes all files linked to given [book].
     */
    @JvmStatic
    fun removeAllBookFiles(book: Book) {
        // forceDelete removes the directory recursively and throws if it is missing or cannot be
        // deleted; that failure is only logged so the single files below are still removed.
        try {
            val directory = book.directory
            FileUtils.forceDelete(File(directory))
        } catch (e: Exception) {
            LogUtil.e(e)
        }

        // Delete book type file
        File(book.bookTypeFilePath).delete()
        // Delete extended file
        File(book.extendedReaderFilePath).delete()
        // Delete summary
        File(book.summaryFilePath).delete()
        // Delete position file
        File(book.positionFilePath).delete()
        // Delete markups file
        File(book.markupsFilePath).delete()
        // Delete pending sync file
        val isbn = book.ISBN!!
        // The ISBN must be non-null: otherwise the !! above throws, and the pending sync, public
        // highlight, note, index and book file deletions are skipped. Each File.delete just
        // returns false for a file that is already absent.
        val pendingSyncFilePath = Book.getPendingSyncFilePath(isbn)
        File(pendingSyncFilePath).delete()
        // Delete public highlights file
        File(book.publicHighLightsFilePath).delete()
        // Delete public notes file
        File(book.publicNotesFilePath).delete()
        // Delete index
        File(book.tocFilePath).delete()
        // Delete the book file, which the downloaders write beside the directory
        File(book.directory + if (book.isPDF) ".pdf" else ".zip").delete()
    }

    /* Gets the application version code. */
    @JvmStatic
    fun getAppVersionCode(): Int {
        // Falls back to 0, after logging, when the package lookup fails.
        try {
            val context = TalrenixApp.instance!!
            return context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.e(e)
        }
        return 0
    }

    /** Property form of getAppVersionCode(), as some callers read it. */
    @get:JvmName("appVersionCodeValue")
    val appVersionCode: Int
        get() = getAppVersionCode()

    @JvmStatic
    fun getAppVersionName(): String {
        // Falls back to an empty string, after logging, when the package lookup fails.
        try {
            val context = TalrenixApp.instance!!
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.e(e)
        }
        return ""
    }

    @JvmStatic
    fun getTimestamp(): String {
        // Formats the current time in the default time zone as fourteen fixed-width digits, year
        // first down to seconds, so strings from one zone sort in time order.
        val c = Calendar.getInstance()
        val df = SimpleDateFormat("yyyyMMddHHmmss")
        return df.format(c.time)
    }

    @JvmStatic
    fun isManufacturer(company: String?): Boolean {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // The match is case-sensitive and by substring, in either MANUFACTURER or MODEL: company
        // ABC matches model ABC-10 but not abc-10. A null company throws at the !!.
        return if (manufacturer.contains(company!!)) {
            true
        } else model.contains(company)
    }

    /**
     * Safely closes a [Closeable] [object][c].
     *
     * @param c A [Closeable] object or null.
     */
    @JvmStatic
    fun close(c: Closeable?) {
        // Null is accepted, so callers can pass a stream that was never opened because its
        // constructor threw.
        if (c == null)
            return
        try {
            c.close()
        } catch (ignored: Throwable) {
            // Any Throwable from close is logged and swallowed, so a failing close never replaces
            // an exception already leaving the caller's try block.
            LogUtil.w(ignored)
        }
    }

    // Read write lock.
    private val rwLock = ReentrantReadWriteLock(true) // Fair
    /**
     * One lock guards file access made through this object: readFile and checkAccessFileSystem
     * take the read side and saveTextToFile the write side. Because the lock is fair, waiting
     * threads get it roughly in arrival order, so a stream of readers does not starve a writer.
     */
    private val readLock = rwLock.readLock()
    private val writeLock = rwLock.writeLock()

    private fun lockRead() {
        readLock.lock()
    }

    private fun unlockRead() {
        readLock.unlock()
    }

    @JvmStatic
    fun lockWrite() {
        // Public so callers can hold the write lock across several steps. The lock is reentrant,
        // so saveTextToFile may still be called while holding it. A thread holding only the read
        // lock blocks forever here, because the read lock cannot be upgraded.
        writeLock.lock()
    }

    @JvmStatic
    fun unlockWrite() {
        // Throws IllegalMonitorStateException if the calling thread does not hold the write lock;
        // each lockWrite needs exactly one matching call.
        writeLock.unlock()
    }

    /**
     * Checks if you have access to the file system, i.e. if you can read and write data in it.
     *
     * @return true if you can read/write, false otherwise.
     */
    @JvmStatic
    fun checkAccessFileSystem(): Boolean {
        // Only check the working directory.
        // This also check the Permission.
        lockRead()
        // Only the working directory is tested, and canRead and canWrite reflect the process's
        // permissions on that directory, not on the files inside it.
        val f = File(TalrenixApp.workingDirectory)
        val success: Boolean
        if (f.canRead() && f.canWrite()) {
            success = true
        } else {
            // A new exception is built only so the log entry carries a stack trace; nothing is
            // thrown.
            LogUtil.e(f.toString(), RuntimeException("Can't access to file system"))
            // Cannot access.
            success = false
        }
        unlockRead()
        return success
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun saveTextToFile(pathFile: String?, data: String?) {
        // Null path or data is logged and skipped without throwing and without taking the lock.
        if (data == null || pathFile == null) {
            LogUtil.w(Exception("Null params. Skip saved."))
            return
        }
        // The write side is exclusive: no readFile or other save on any thread runs until finally
        // releases it.
        lockWrite()
        LogUtil.d("Writing file: $pathFile")
        var fos: FileOutputStream? = null
        var osw: OutputStreamWriter? = null
        try {
            val file = File(pathFile)
            if (!file.exists())
                file.createNewFile()
            // FileOutputStream without append truncates an existing file, so data replaces the old
            // contents entirely.
            fos = FileOutputStream(file)
            osw = OutputStreamWriter(fos, StandardCharsets.UTF_8)
            osw.append(data)
        } catch (e: IOException) {
            LogUtil.e("Error writing file: $pathFile", e)
            throw e
        } finally {
            // The writer is closed before the stream so its buffered UTF-8 bytes are flushed into
            // fos first.
            close(osw)
            close(fos)
            unlockWrite()
        }
    }

    /**
     * This method validate session.
     */
    @JvmStatic
    fun validStatusSessionInJsonResponse(json: JSONObject): Boolean {
        try {
            // A missing header or code throws and is logged, giving false; only a code whose
            // string value is 200 passes.
            val header = json.getJSONObject("header")
            if ("200" == header.getString("code")) {
                return true
            }
            return false
        } catch (e: Exception) {
            LogUtil.e(e)
            return false
        }

    }

    private fun deleteFile(file: File) {
        // Rename the file first and then delete it.
        val dir = File(file.absolutePath + System.currentTimeMillis())
        if (file.renameTo(dir)) {
            // Rename succeed.
            dir.delete()
        } else {
            file.delete()
        }
    }

    /**
     * Converts a stream to a string.
     * @param stream         A stream to read from.
     * @param crlf           Separator appended after each line, or null to join lines without separator.
     * @param charsetName    The charset used for the data from the stream or null for UTF-8.
     * @return The string with lines delimited with crlf.
     * @throws IOException If reading from the stream fails.
     */
    @Throws(IOException::class)
    fun convertStreamToString(stream: InputStream, crlf: String?, charsetName: String? = null): String {
        val sb = StringBuilder()
        var reader: BufferedReader? = null
        try {
            val charset = charsetName ?: "UTF-8"
            // readLine strips each line terminator, so crlf alone separates lines and also follows
            // the last one: with crlf set to newline, input a, CRLF, b becomes a, newline, b,
            // newline. An unknown charset name throws UnsupportedEncodingException, an
            // IOException, before anything is read.
            reader = BufferedReader(InputStreamReader(stream, charset))
            if (crlf == null)
                while (true) {
                    val line = reader.readLine() ?: break
                    sb.append(line)
                }
            else
                while (true) {
                    val line = reader.readLine() ?: break
                    sb.append(line).append(crlf)
                }
        } finally {
            // Closing the BufferedReader also closes the given stream, so the caller cannot read
            // from it afterwards.
            close(reader)
        }
        return sb.toString()
    }

    /**
     * Removes non printable characters from an input string.
     *
     * @param input The string supposedly having non-printable characters.
     */
    @JvmStatic
    fun removeNonPrintableCharacters(input: String): String {
        // Every character outside the regex Print class is dropped, including line breaks and
        // tabs; the Regex is compiled again on each call.
        return Regex("[^\\p{Print}]").replace(input, "")
    }

    fun parseChapters(book: Book, jSection: JSONObject) {
        try {
            // A missing or null sections key leaves book.capitulos as it was.
            if (!jSection.isNull("sections")) {
                val jCapitulos = jSection.getJSONArray("sections")
                val capitulos = ArrayList<Chapter>()
                val nCapitulos = jCapitulos.length()
                for (i in 0 until nCapitulos) {
                    val chapter = Chapter()
                    val jCapitulo = jCapitulos.getJSONObject(i)
                    chapter.position = jCapitulo.getInt("position")
                    chapter.title = jCapitulo.getString("title")
                    capitulos.add(chapter)
                }
                // The list is assigned only after the whole array is parsed, so a JSONException on
                // any entry, such as one without a title, is logged and the previous chapters
                // stay.
                book.capitulos = capitulos
            }
        } catch (e: JSONException) {
            LogUtil.w(e)
        }

    }

    @Throws(FileNotFoundException::class, JSONException::class)
    fun saveBookReviewInfo(book: Book, jsonObject: JSONObject) {
        // A missing or non-object body throws JSONException to the caller; a body without content
        // saves nothing.
        val bodyObject = jsonObject.getJSONObject("body")
        if (bodyObject.has("content")) {
            val jSection = bodyObject.getJSONObject("content")
            // Read chapters.
            parseChapters(book, jSection)

            // Save book index.
            val content = jSection.toString()
            // The saved index uses the same header/body envelope as a server response, so it can
            // later be parsed like one.
            val dummyString = wrapInResponse(content)
            saveTextToFile(book.tocFilePath, dummyString)
        }
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun saveFileSummary(resumen: String?, rutaFichero: String?) {
        var resumen = resumen
        // Nothing is written if either argument is null.
        if (resumen != null && rutaFichero != null) {

            // Any text before the first "<libro" is dropped; without the tag the text is kept whole.
            if (!resumen.startsWith("<libro")) {
                val indice = resumen.indexOf("<libro")
                resumen = resumen.substring(maxOf(indice, 0))
            }

            // The summary is quoted as a JSON string.
            val dummyString = "{" +
                    "\"header\":{" +
                    "\"message\": \"\"," +
                    "\"code\":200" +
                    "}," +
                    "\"body\":{" +
                    "\"body\":" + JSONObject.quote(resumen) +
                    "}" + "}"
            // JSONObject.quote escapes quotes, backslashes and control characters, so any summary
            // text yields valid JSON.
            saveTextToFile(rutaFichero, dummyString)
        }
    }

    @JvmStatic
    fun saveBookMarkupInfo(markups: List<Markup>, book: Book) {
        // Get markupHolderList for current Book.
        val resultList = ArrayList<Markup>()
        // Only the first markup whose ISBN equals the book's is used; later ones for the same book
        // are ignored.
        for (mak in markups) {
            if (mak.isbn == book.ISBN) {
                resultList.add(mak)
            }
        }

        // With no matching markup, the book and its stored marks are left untouched.
        if (resultList.isEmpty() || resultList[0].isbn != book.ISBN) {
            return
        }
        // Read and save position.
        if (resultList[0].position != null) {
            // The server position replaces the reading locator. Without a position the old locator
            // stays, but updateBook still runs.
            book.locator = resultList[0].position.startLocation
        }
        TalrenixApp.instance!!.libraryManager!!.updateBook(book)

        // Stored highlights and bookmarks are deleted before the new ones are parsed, so the
        // server set replaces the local one, and empty lists simply clear it. Notes are stored as
        // highlights, so deleteHighlights removes them too.
        var highlightsList: MutableList<HighlightReadium>
        // Delete stored highlights.
        TalrenixApp.instance!!.libraryManager!!.deleteHighlights(book.ISBN!!)
        // Delete stored bookmarks.
        TalrenixApp.instance!!.libraryManager!!.deleteBookmarks(book.ISBN!!)

        if (!resultList[0].highlights.isEmpty()) {
            highlightsList = ArrayList()

            for (highlightDTO in resultList[0].highlights) {
                try {
                    // A null startLocation gives a null object, for which Locator.fromJSON returns
                    // null, so the entry is skipped. Bad JSON, a bad color or any other exception
                    // is logged and skips only that entry.
                    val locatorJson = highlightDTO
                            .startLocation?.let { JSONObject(it) }

                    val locator = Locator.fromJSON(locatorJson)

                    if (locator != null) {
                        // The color is the server's hex text with # prepended: FFEB3B becomes
                        // #FFEB3B, which parseColor reads as RGB with full alpha. The locator is
                        // kept as its raw JSON string, with empty text.
                        val highlight = HighlightReadium(
                                book.ISBN!!,
                                Color.parseColor("#" + highlightDTO.color),
                                highlightDTO.startLocation,
                                "",
                                highlightDTO.markTimestamp.toLong())
                        highlightsList.add(highlight)
                    }
                } catch (ex: Exception) {
                    LogUtil.e(ex)
                }

            }//end For

            // Save highlights
            TalrenixApp.instance!!.libraryManager!!.saveHighlights(highlightsList)
        }

        if (!resultList[0].notes.isEmpty()) {
            highlightsList = ArrayList()

            for (noteDTO in resultList[0].notes) {
                try {
                    val locatorJson = noteDTO
                            .startLocation?.let { JSONObject(it) }

                    val locator = Locator.fromJSON(locatorJson)

                    if (locator != null) {
                        // Notes become highlights with a fixed grey color and the note text as
                        // their text.
                        val highlight = HighlightReadium(
                                book.ISBN!!,
                                Color.parseColor("#8f8f90"),
                                noteDTO.startLocation,
                                noteDTO.text,
                                noteDTO.markTimestamp.toLong())
                        highlightsList.add(highlight)
                    }
                } catch (ex: Exception) {
                    LogUtil.e(ex)
                }

            }//end For

            // Save notes as highlights
            TalrenixApp.instance!!.libraryManager!!.saveHighlights(highlightsList)
        }

        if (!resultList[0].bookmarks.isEmpty()) {
            val bookmarkList = ArrayList<BookmarkReadium>()

            for (bkDTO in resultList[0].bookmarks) {
                try {
                    val locatorJson = bkDTO
                            .startLocation?.let { JSONObject(it) }
                    val locator = Locator.fromJSON(locatorJson)

                    if (locator != null) {
                        // Bookmarks keep the parsed Locator object, while highlights keep the JSON
                        // string.
                        val bookmark = BookmarkReadium(
                                book.ISBN!!,
                                locator,
                                bkDTO.title,
                                bkDTO.markTimestamp.toLong())
                        bookmarkList.add(bookmark)
                    }
                } catch (ex: Exception) {
                    LogUtil.e(ex)
                }

            }//end For

            // Save bookmarks
            TalrenixApp.instance!!.libraryManager!!.saveBookmarks(bookmarkList)
        }


    }

    fun deleteDirectoryFiles(inputFile: File) {
        // Children go first because File.delete fails on a directory that is not empty. listFiles
        // is null for a plain file or an unlistable directory, and the entry itself is still
        // deleted.
        if (inputFile.exists()) {
            val files = inputFile.listFiles()
            if (files != null) {
                for (f in files) {
                    if (f.isDirectory) {
                        deleteDirectoryFiles(f)
                    } else {
                        deleteFile(f)
                    }
                }
            }
            deleteFile(inputFile)
        }
    }

    fun deleteDirectoryFilesCache() {
        val directory = File(TalrenixApp.cacheDirectory + "/files")
        val carpetaLibrosOK = directory.exists()
        if (carpetaLibrosOK) {
            LogUtil.i("READIUM - delete ebooks ${TalrenixApp.cacheDirectory}/files")
            deleteDirectoryFiles(directory)
        } else {
            LogUtil.i("READIUM - folder not exist ${TalrenixApp.cacheDirectory}/files")
        }
    }

    fun generateLocation(book: Book): String {
        // Builds one markup holding only the book's current locator as a reader-created UPDATE
        // position, stamped in epoch milliseconds, and serialises it with Gson.
        val position = Position()
        position.startLocation = book.locator
        position.operationType = "UPDATE"
        position.markTimestamp = Date().time
        position.creator = "READER"
        position.isConverted = false

        val markups = Markup()
        markups.isbn = book.ISBN
        markups.position = position

        val listMarkup = ArrayList<Markup>()
        listMarkup.add(markups)
        val sync = MarkupsResponse()
        sync.markups = listMarkup
        return Gson().toJson(sync, MarkupsResponse::class.java)
    }

    fun generateHighlightDataFromInput(bookISBN: String, locatorJson: String, color: Int, optType: String): String {

        val gson = Gson()
        val locator = gson.fromJson(locatorJson, Locator::class.java)

        val highlightDto = HighlightDTO()
        highlightDto.markTimestamp = Date().time
        // The same JSON string serves as start and end location, and the quote comes from the
        // locator's text.highlight.
        highlightDto.startLocation = locatorJson
        highlightDto.endLocation = locatorJson
        highlightDto.quote = locator.text.highlight
        // Masking keeps the low 24 bits and drops alpha: 0xFFFFEB3B gives FFEB3B and 0xFF0000FF
        // gives 0000FF, always six upper-case digits. saveBookMarkupInfo reads this form back by
        // prepending #.
        highlightDto.color = String.format("%06X", color and 0xffffff)
        highlightDto.isPublicAccess = false
        highlightDto.operationType = optType
        highlightDto.creator = "READER"

        val highlights = ArrayList<HighlightDTO>()
        highlights.add(highlightDto)

        val markup = Markup()
        markup.isbn = bookISBN
        markup.highlights = highlights

        val markupList = ArrayList<Markup>()
        markupList.add(markup)

        val holder = SyncMarkupsTask.MarkupHolder()
        holder.markups = markupList

        // The output is the request from SyncMarkupsTask.buildRequest serialised, not the bare
        // markup.
        return gson.toJson(SyncMarkupsTask.buildRequest(holder))
    }

    fun generateNoteDataFromInput(bookISBN: String, locatorJson: String, annotation: String, optType: String): String {

        val gson = Gson()
        val locator = gson.fromJson(locatorJson, Locator::class.java)

        // Same shape as the highlight payload, but the mark goes in notes with the annotation as
        // its text and no color.
        val noteDto = NoteDTO()
        noteDto.markTimestamp = Date().time
        noteDto.startLocation = locatorJson
        noteDto.quote = locator.text.highlight
        noteDto.endLocation = locatorJson
        noteDto.text = annotation
        noteDto.isPublicAccess = false
        noteDto.operationType = optType
        noteDto.creator = "READER"

        val noteList = ArrayList<NoteDTO>()
        noteList.add(noteDto)

        val markup = Markup()
        markup.isbn = bookISBN
        markup.notes = noteList

        val listaMark = ArrayList<Markup>()
        listaMark.add(markup)

        val holder = SyncMarkupsTask.MarkupHolder()
        holder.markups = listaMark

        return gson.toJson(SyncMarkupsTask.buildRequest(holder))
    }

    fun generateBookmarkDataFromInput(bookISBN: String, locatorJson: Locator, optType: String): String {

        val bookmark = BookmarkDTO()
        bookmark.markTimestamp = Date().time
        // The Locator is serialised with its own toJSON, the form that saveBookMarkupInfo reads
        // back with Locator.fromJSON.
        bookmark.startLocation = locatorJson.toJSON().toString()
        bookmark.operationType = optType
        bookmark.title = "Marcador"
        bookmark.creator = "READER"
        bookmark.isConverted = false

        val bookmarkList = ArrayList<BookmarkDTO>()
        bookmarkList.add(bookmark)

        val markup = Markup()
        markup.isbn = bookISBN
        markup.bookmarks = bookmarkList

        val listaMark = ArrayList<Markup>()
        listaMark.add(markup)

        val sync = SyncMarkupsTask.MarkupHolder()
        sync.markups = listaMark

        return Gson().toJson(SyncMarkupsTask.buildRequest(sync))
    }

    /**
     * Wraps [dummyString] in a REST response JSON string.
     */
    private fun wrapInResponse(dummyString: String): String {
        // dummyString is inserted unescaped, so it must already be a JSON value for the result to
        // be valid JSON.
        return "{" +
                "  \"header\":{" +
                "  \"message\": \"OK\"," +
                "  \"code\": 200 ," +
                "  \"bodyType\": \"Content\"" +
                "}," +
                "\"body\": " + dummyString +
                "}"
    }

    /**
     * Gets current method name.
     */
    fun getMethodName(methodClass: Any): String {
        // enclosingMethod is set only for a local or anonymous class declared inside a method; for
        // any other class it is null and the result is the text null.
        val enclosingMethod = methodClass.javaClass.enclosingMethod
        return enclosingMethod?.name.toString()
    }

    /**
     * Remove callback method and bracket (callback([object])
     */
    @JvmStatic
    fun cleanCallBack(jsonResponse: String): String {
        var jsonResponse = jsonResponse
        jsonResponse = jsonResponse.replace("xxxcallbackxxx", "")
        // After the marker is removed, the text between the first ( and the last ) is kept:
        // cb({"a":1}) becomes {"a":1}. Without a closing ) the end index is -1 and substring
        // throws StringIndexOutOfBoundsException.
        val indexInitialJson = jsonResponse.indexOf("(")
        val indexFinalJson = jsonResponse.lastIndexOf(")")
        jsonResponse = jsonResponse.substring(indexInitialJson + 1,
                indexFinalJson)
        // Escaped slashes are unescaped; other escapes are kept, so the JSON stays valid.
        jsonResponse = jsonResponse.replace("\\/", "/")
        return jsonResponse
    }

    /**
     * True only when Build.FINGERPRINT is null; it is read again on each access.
     */
    @JvmStatic
    val isUnderTest: Boolean
        get() = Build.FINGERPRINT == null
}
