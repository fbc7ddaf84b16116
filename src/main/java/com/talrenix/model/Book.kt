/*
 * Holds one book's catalogue metadata, reading state and download state, and maps the book to
 * files under the app's working directory. Almost every path is built from the working directory,
 * the ISBN and a fixed suffix, so ISBN must be set before any path getter is read; directory and
 * imagePathURI are cached on first read. An instance is built from a Product or filled field by
 * field, then merged with other copies through update, updateFromSyncedBook and
 * updateWithBookInfo. Setting downloadProgress posts a DownloadingProgressChanged event on the
 * default EventBus, and the companion supplies BOOKS table names, void-book helpers and list
 * comparators.
 */
package com.talrenix.model

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.URLUtil
import com.talrenix.TalrenixApp
import com.talrenix.events.DownloadingProgressChanged
import com.talrenix.rest.responses.BookInfoResponse
import com.talrenix.rest.responses.ResponseRest
import com.talrenix.utils.LogUtil
import com.talrenix.utils.Utils
import com.talrenix.utils.bitmapcache.BitmapFactoryCached
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import de.greenrobot.event.EventBus

/**
 * The no-arg constructor leaves every field at its default; until ISBN is set, string
 * concatenation in the path getters inserts the text null in its place.
 */
class Book() : Serializable {

    /**
     * A value of -1 marks the void book: createVoidBook sets it, isBookVoid checks it, and both
     * comparators sort such a book after other plain books.
     */
    var bookId: Long? = null
    // Java-style getISBN()/getCapitulos() are called from Kotlin too: the functions below serve both.
    @get:JvmName("isbnValue")
    var ISBN: String? = null
    /**
     * Has no storage of its own, so reading or writing it reads or writes ISBN.
     */
    var isbn: String?
        get() = ISBN
        set(value) { ISBN = value }
    var titulo: String? = null
    var titleCollection: String? = null
    var autor: String? = null
    var locator: String? = null
    /**
     * Non-null, starting as an empty string; update, updateFromSyncedBook and the no-arg
     * constructor are the only places shown that change it.
     */
    var pathDownload: String = ""
    var editorial: String? = null
    var sinopsis: String? = null
    var year: String? = null
    @get:JvmName("capitulosValue")
    var capitulos: ArrayList<Chapter>? = null
    var images: ArrayList<String>? = null
    /**
     * Only update changes it, by copying from another Book.
     */
    var offset: Int = 0
        private set
    var chunkNumber: Int = 0
        private set
    /**
     * Only update and updateFromSyncedBook change it, each copying it from the other book.
     */
    var lastReadDate: String? = null
        private set
    var bytesSize: Int = 0
    private var mDownloaded: Boolean = false
    var isReading: Boolean = false
    var isNewBook: Boolean = false
    var isPDF: Boolean = false
    /**
     * isReaded treats exactly 100 as finished; update copies only a positive value, so an incoming
     * 0 never overwrites local progress.
     */
    var progress: Int = 0
    var isImagePreferred: Boolean = false
    private var mReflowMode: Boolean = false
    private var mImageMode: Boolean = false
    var coverUrl: String? = null
        private set
    var url: String? = null
    /**
     * Set only in updateFromSyncedBook and read only by toString.
     */
    private var lastUpdatePosition: Long = 0
    var isDownloading: Boolean = false
    var isSelectedForDownload: Boolean = false
    var isCollection: Boolean = false
    var collectionId: Long? = null
    /**
     * Read and written through geteK and seteK, and copied by both update methods.
     */
    private var encryptionKey: String? = null
    var downloadToken: String? = null
    var password: String? = null
    /**
     * The Product constructor overwrites this default with the product's sourceId.
     */
    var idSource: String = "3001"
    var totalPositions: Int = 0
    /**
     * Filled on the first read of imagePathURI and reused after that.
     */
    private var cachedImagePathURI: String? = null
    /**
     * The isDownloaded setter resets this to 0 directly, so that reset posts no event.
     */
    private var mDownloadProgress: Double = 0.0

    /**
     * Download progress value between 0 (start) and 100 (completed).
     */
    var downloadProgress: Double
        get() = mDownloadProgress
        set(value) {
            // toInt truncates, so 99.7 is logged as 99 %.
            LogUtil.d("Download progress:" + value.toInt() + " %. Book:" + ISBN)
            // The value is stored before the event is posted, so a subscriber reading
            // downloadProgress from the event's book sees the new value; every assignment posts,
            // even one that repeats the old value.
            mDownloadProgress = value
            EventBus.getDefault().post(DownloadingProgressChanged(this))
        }

    /**
     * Both titulo and titleCollection take the product title. coverUrl is the covers entry under
     * mediumImage, and images gets every valid URL among all cover values. sourceId is asserted
     * non-null, so a product without one throws NullPointerException.
     */
    constructor(productInfo: Product) : this() {
        ISBN = productInfo.isbn
        bookId = productInfo.id?.toLong()
        titulo = productInfo.title
        titleCollection = productInfo.title

        coverUrl = productInfo.covers?.get("mediumImage")

        idSource = productInfo.sourceId!!

        val images = productInfo.covers
        if (images != null) {
            setImages(images!!)
        }
    }

    /**
     * Two collection entries are equal only by collectionId. Any other pair is equal when the
     * ISBNs match or the bookIds match (a missing one matches nothing), so two books with different
     * ISBNs but the same id compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other == null) {
            return false
        }
        if (other.javaClass != javaClass) {
            return false
        }
        val b = other as Book
        // Only when both are collections; a collection compared with a plain book falls through to
        // the ISBN or id check.
        if (b.isCollection && this.isCollection) {
            return b.collectionId == this.collectionId
        }
        // Example: ISBNs "A" and "B" with both bookIds 7 give true; if this book has null ISBN and
        // null bookId it equals nothing but itself.
        return (ISBN != null && b.ISBN == this.ISBN) || (bookId != null && b.bookId == this.bookId)
    }

    /**
     * equals can hold on ISBN alone or on bookId alone, so neither can feed the hash: every book
     * hashes alike.
     */
    override fun hashCode(): Int {
        return 0
    }

    /**
     * Returns directory/ISBN.zip and creates an empty file there if none exists, so reading this
     * also creates the book directory on first use.
     */
    val pdfFile: String
        get() {
            val pdfFileName = directory + File.separator + ISBN + ".zip"
            createFileIfNeeded(pdfFileName)
            return pdfFileName
        }

    /**
     * Nothing is caught here; read or parse errors reach the caller as IOException or
     * JSONException.
     */
    @get:Throws(IOException::class, JSONException::class)
    val positionFileContent: JSONObject
        get() {
            val content = Utils.readFile(positionFilePath)
            return JSONObject(content)
        }

    private var cachedDirectory: String? = null
    /**
     * Resolved once per instance and cached. If ISBN changes later, the path still points at the
     * old ISBN's folder. A failed mkdirs is only logged, and the path is returned anyway.
     */
    val directory: String
        get() {
            if (cachedDirectory == null) {
                // File joins the parent and child paths itself, so the leading separator on the
                // child does not leave a doubled separator in the result.
                val directory = File(TalrenixApp.workingDirectory, File.separator + ISBN)
                if (!directory.exists() && !directory.mkdirs()) {
                    LogUtil.w("Error creating dir: " + directory.absolutePath)
                }
                cachedDirectory = directory.path
            }
            return cachedDirectory!!
        }

    /**
     * Reads the bookType stored in the file.
     * @return The book type, or null if it can't be read.
     */
    fun readBookTypeFromFile(): String? {
        // Expects the layout written by updateBookTypeAndSaveToFile: a response object whose body
        // holds bookType. A missing file yields null silently; any read or parse failure,
        // including a missing body or key, is logged with the raw data and also yields null.
        var result: String? = null
        if (File(bookTypeFilePath).exists()) {
            var data: String? = null
            try {
                data = Utils.readFile(bookTypeFilePath)
                val json = JSONObject(data!!)
                result = json.getJSONObject("body").getString("bookType")
            } catch (exception: Exception) {
                LogUtil.e("Data file: " + data, exception)
                result = null
            }

        }
        return result
    }

    /**
     * titulo and autor are matched case-insensitively with the default locale; the ISBN is matched
     * against the lowercased query as stored.
     */
    fun searchString(str: String): Boolean {
        val s = str.lowercase(Locale.getDefault())
        val b = titulo != null && titulo!!.lowercase(Locale.getDefault()).contains(s)
        if (b) {
            return true
        }
        if (autor != null && autor!!.lowercase(Locale.getDefault()).contains(s)) {
            return true
        }
        return if (ISBN != null && ISBN!!.contains(s)) {
            true
        } else false
    }

    /**
     * Merges another copy into this one. Identity, text and flag fields are overwritten even with
     * null, while sinopsis, capitulos, images, bytesSize and progress keep their old values unless
     * the incoming one is non-null, non-empty or positive.
     */
    fun update(aBook: Book) {
        bookId = aBook.bookId
        ISBN = aBook.ISBN
        titulo = aBook.titulo
        titleCollection = aBook.titleCollection
        autor = aBook.autor
        editorial = aBook.editorial
        collectionId = aBook.collectionId
        if (aBook.sinopsis != null) {
            sinopsis = aBook.sinopsis
        }

        try {
            // year is copied only when it parses to an integer above 0: "2015" is copied, while
            // "0" keeps the old year and "n/d" throws, gets logged and also keeps it.
            if (aBook.year != null && aBook.year!!.length > 0 && Integer.parseInt(aBook.year) > 0) {
                year = aBook.year
            }
        } catch (e: Exception) {
            LogUtil.w(e.message)
        }

        encryptionKey = aBook.geteK()
        if (aBook.capitulos != null && aBook.capitulos!!.size > 0) {
            capitulos = aBook.capitulos
        }
        if (aBook.images != null && aBook.images!!.size > 0) {
            images = aBook.images
        }

        offset = aBook.offset
        chunkNumber = aBook.chunkNumber
        lastReadDate = aBook.lastReadDate
        if (aBook.bytesSize > 0) {
            bytesSize = aBook.bytesSize
        }

        // The type change is logged with a new exception to carry a stack trace, and the incoming
        // isPDF is applied on the next line regardless.
        if (isPDF != aBook.isPDF) {
            LogUtil.e(Exception("Chaging book type to " + if (aBook.isPDF) "PDF" else "EPUB"))
        }
        isPDF = aBook.isPDF
        downloadToken = aBook.downloadToken
        pathDownload = aBook.pathDownload
        if (aBook.progress > 0) {
            progress = aBook.progress
        }

        isImagePreferred = aBook.isImagePreferred
        mReflowMode = aBook.mReflowMode
        mImageMode = aBook.mImageMode

        isReading = aBook.isReading
        isNewBook = aBook.isNewBook
        // Writes the field directly rather than through isDownloaded, so mDownloadProgress keeps
        // its current value.
        mDownloaded = aBook.isDownloaded

        locator = aBook.locator
        pathDownload = aBook.pathDownload
    }

    /**
     * Takes the bookType from the web service response and saves all the data to a file.
     * @param bookType The web service response containing the book type.
     */
    @Throws(FileNotFoundException::class)
    fun updateBookTypeAndSaveToFile(bookType: ResponseRest<String>?) {
        // A null response leaves both isPDF and the file untouched.
        if (bookType == null) {
            return
        }
        // Any body other than pdf, in any letter case, makes isPDF false.
        isPDF = "pdf".equals(bookType!!.body, ignoreCase = true)
        val jsonObject = bookType!!.jsonResponse()
        // The response body is replaced by this object, whose bookType is the raw response body
        // that readBookTypeFromFile reads back; the reflow flags are fixed strings, not this
        // book's mode fields.
        val data = "{ \"reflowData\": {\"imagePreferred\": \"true\",\"reflow\": \"false\",\"image\": \"true\", \"isbn\":\"" + ISBN + "\" }, \"foundReflowInfo\":true, \"bookType\":\"" + bookType.body + "\" }"
        jsonObject.put("body", JSONObject(data))
        Utils.saveTextToFile(bookTypeFilePath, jsonObject.toString())
    }

    /**
     * Copies local state (download flag, reading flags, token, key, position, progress) from
     * oldBook onto this instance, plus titulo, titleCollection and collectionId; autor, sinopsis,
     * editorial and the other catalogue fields keep this instance's values. Unlike update,
     * progress is copied even when it is 0.
     */
    fun updateFromSyncedBook(oldBook: Book) {
        mDownloaded = oldBook.isDownloaded
        isReading = oldBook.isReading
        isNewBook = oldBook.isNewBook
        downloadToken = oldBook.downloadToken
        encryptionKey = oldBook.geteK()
        isPDF = oldBook.isPDF
        collectionId = oldBook.collectionId
        titulo = oldBook.titulo
        titleCollection = oldBook.titleCollection
        lastReadDate = oldBook.lastReadDate
        lastUpdatePosition = oldBook.lastUpdatePosition
        progress = oldBook.progress
        locator = oldBook.locator
        pathDownload = oldBook.pathDownload
    }

    /**
     * synopsis, year, url, editorial and coverUrl are overwritten even with null; autor changes
     * only when at least one author exists, and then takes the first.
     */
    fun updateWithBookInfo(bookInfo: BookInfoResponse) {
        sinopsis = bookInfo.synopsis
        year = bookInfo.year
        if (bookInfo.authors != null && bookInfo.authors.size > 0) {
            autor = bookInfo.authors[0].name
        }
        url = bookInfo.url
        editorial = bookInfo.publisher.name
        coverUrl = bookInfo.coverMid
    }

    /**
     * Looked up in BitmapFactoryCached by ISBN on every read; the bitmap is not stored on the
     * book.
     */
    val coverBitmap: Bitmap?
        get() = BitmapFactoryCached.getBitmap(ISBN)

    fun hasCoverDownloaded(): Boolean {
        return BitmapFactoryCached.getBitmap(ISBN) != null
    }

    /**
     * Replaces images with a new list built from the map's values only; keys are ignored and
     * values failing URLUtil.isValidUrl are dropped.
     */
    private fun setImages(images: Map<String, String>) {
        this.images = ArrayList()

        for (imageUrl in images.values) {
            if (URLUtil.isValidUrl(imageUrl)) {
                this.images!!.add(imageUrl)
            }
        }
    }

    /**
     * A collection entry itself never belongs to a collection; a plain book belongs when
     * collectionId is set and is not 0.
     */
    fun belongsToCollection(): Boolean {
        return !isCollection && collectionId != null && collectionId != 0L
    }

    /**
     * These paths sit directly in the working directory, not in the per-book folder, and are
     * recomputed from the current ISBN on every read.
     */
    val bookTypeFilePath: String
        get() = TalrenixApp.workingDirectory + File.separator + ISBN + ".bookType"

    val extendedReaderFilePath: String
        get() = TalrenixApp.workingDirectory + File.separator + ISBN + ".dameLectorExtendido"

    /**
     * Builds a file URI string of the book folder once and reuses it on later reads.
     */
    val imagePathURI: String
        get() {
            if (cachedImagePathURI == null) {
                cachedImagePathURI = Uri.fromFile(File(directory)).toString()
            }
            return cachedImagePathURI!!
        }

    val jsonFileName: String
        get() = ISBN + ".json"

    val markupsFilePath: String
        get() = getMarkupsFilePath(ISBN)

    val parcelableBook: ParcelableBook
        get() = ParcelableBook(this)

    /**
     * A bare file name with no directory, unlike pdfFile, which is a full path ending in .zip.
     */
    val pdfFileName: String
        get() = ISBN + ".pdf"

    val positionFilePath: String
        get() = TalrenixApp.workingDirectory + File.separator + ISBN + ".locatePositionTrack"

    val publicHighLightsFilePath: String
        get() = TalrenixApp.workingDirectory + File.separator + ISBN + ".publicHighlights"

    val publicNotesFilePath: String
        get() = TalrenixApp.workingDirectory + File.separator + ISBN + ".publicNotes"

    val summaryFilePath: String
        get() = TalrenixApp.workingDirectory + File.separator + ISBN + ".dameResumen"

    val tocFilePath: String
        get() = TalrenixApp.workingDirectory + File.separator + ISBN + ".toc"

    val zipFileName: String
        get() = ISBN + ".zip"

    fun getISBN(): String? = ISBN

    fun getCapitulos(): ArrayList<Chapter>? = capitulos

    fun geteK(): String? {
        return encryptionKey
    }

    fun seteK(eK: String?) {
        encryptionKey = eK
    }

    fun hasImageMode(): Boolean {
        return mImageMode
    }

    fun setImageMode(mImageMode: Boolean) {
        this.mImageMode = mImageMode
    }

    fun hasReflowMode(): Boolean {
        return mReflowMode
    }

    fun setReflowMode(mReflowMode: Boolean) {
        this.mReflowMode = mReflowMode
    }

    /**
     * Either marker alone is enough: bookId -1, or ISBN "-1" even with a valid id.
     */
    fun isBookVoid(): Boolean {
        return bookId != null && bookId!!.toInt() == -1 || ISBN == "-1"
    }

    fun isReaded(): Boolean {
        return progress == 100 && !isNewBook
    }

    /**
     * && binds tighter than ||, so this is true when autor, sinopsis and editorial are all null,
     * or when bytesSize is 0 whatever the text fields hold.
     */
    fun needsToBeUpdated(): Boolean {
        return autor == null && sinopsis == null && editorial == null || bytesSize == 0
    }

    /**
     * trimIndent strips the shared indentation, giving one field per line; encryptionKey,
     * downloadToken and password are left out.
     */
    override fun toString(): String {
        return ("""
            ${Book::class.java.name}[id=$bookId,
            isbn=$ISBN,
            titulo=$titulo,
            titleCollection=$titleCollection            ,
            autor=$autor,
            locator=$locator,
            pathDownload=$pathDownload,
            editorial=$editorial,
            sinopsis=$sinopsis,
            year=$year,
            capitulos=$capitulos,
            images=$images,
            offset=$offset,
            ChunkNumber=$chunkNumber,
            LastReadDate=$lastReadDate,
            BytesSize=$bytesSize,
            Downloaded=$mDownloaded,
            Reading=$isReading,
            NewBook=$isNewBook,
            PDF=$isPDF,
            progress=$progress,
            ImagePreferred=$isImagePreferred,
            ReflowMode=$mReflowMode,
            ImageMode=$mImageMode,
            coverUrl=$coverUrl,
            url=$url,
            lastUpdatePosition=$lastUpdatePosition,
            downloading=$isDownloading,
            SelectedForDownload=$isSelectedForDownload,
            collectionId = $collectionId,
            """.trimIndent() + "]")
    }

    /**
     * Any assignment, true or false, also resets the download progress to 0 without posting a
     * DownloadingProgressChanged event.
     */
    var isDownloaded: Boolean
        get() = mDownloaded
        set(downloaded) {
            mDownloaded = downloaded
            mDownloadProgress = 0.0
        }

    companion object {

        /**
         * Names for the BOOKS table and its columns; only the names are declared here.
         */
        const val TABLE_NAME = "BOOKS"
        const val ID = "ID"
        const val IDENTIFIER = "IDENTIFIER"
        const val TITLE = "TITLE"
        const val AUTHOR = "AUTHOR"
        const val HREF = "HREF"
        const val PROGRESSION = "PROGRESSION"
        const val EXTENSION = "EXTENSION"
        const val CREATION_DATE = "CREATION_DATE"
        const val LOCATOR = "LOCATOR"
        const val PATHDOWNLOAD = "PATHDOWNLOAD"

        @JvmStatic
        fun getTituloFiltrado(titulo: String?): String {
            if (titulo == null) {
                return ""
            }
            return titulo.replace("(ebook)", "").replace("( ebook )", "").replace("(ebook )", "")
                    .replace("( ebook)", "").replace("(EBOOK)", "").replace("( EBOOK )", "")
                    .replace("(EBOOK )", "").replace("( EBOOK)", "")
        }

        @JvmStatic
        fun createVoidBook(): Book {
            val book = Book()
            book.ISBN = "-1"
            book.bookId = (-1).toLong()
            book.coverBitmap

            return book
        }

        /**
         * Creates an empty file only when none exists; a failure is logged and not rethrown, so
         * callers still receive the path.
         */
        private fun createFileIfNeeded(filePath: String) {
            val fileObject = File(filePath)
            val exists = fileObject.exists()

            if (!exists) {
                try {
                    fileObject.createNewFile()
                } catch (e: Exception) {
                    LogUtil.w("Error creating file: " + filePath, e)
                }

            }
        }

        @JvmStatic
        fun getPendingSyncFilePath(isbn: String): String {
            val filePath = TalrenixApp.workingDirectory + File.separator + isbn + ".pendingSync"
            createFileIfNeeded(filePath)
            return filePath
        }

        @JvmStatic
        fun getMarkupsFilePath(isbn: String?): String {
            return TalrenixApp.workingDirectory + File.separator + isbn + ".markups"
        }

        private const val POSITION_UPDATE_INTERVAL = 180000

        //order by author
        @JvmStatic
        val comparatorByAutor: Comparator<Book>
            get() = Comparator { book1, book2 ->
                if (book1.isCollection && book2.isCollection)
                    // Collections sort before plain books and tie with each other, so their order
                    // among themselves comes from the sorting algorithm, not from author.
                    return@Comparator 0
                if (book1.isCollection && !book2.isCollection) {
                    return@Comparator -1
                } else if (!book1.isCollection && book2.isCollection) {
                    return@Comparator 1
                }
                // A void book (id -1) goes after the other book; this check runs before author, so
                // author never decides its place.
                if (book1.bookId != null && book1.bookId!!.toInt() == -1) {
                    return@Comparator 1
                }
                if (book2.bookId != null && book2.bookId!!.toInt() == -1) {
                    return@Comparator -1
                }

                // A null autor sorts before any named author, and two null authors tie.
                if (book1.autor == null) {
                    return@Comparator if (book2.autor == null) 0 else -1
                }
                if (book2.autor == null) {
                    return@Comparator 1
                }

                // Case-insensitive, so "ana" sorts before "Bruno" and returns a negative value.
                book1.autor!!.compareTo(book2.autor!!, ignoreCase = true)
            }

        //order by title
        @JvmStatic
        val comparatorByTitle: Comparator<Book>
            get() = Comparator { book1, book2 ->
                if (book1.isCollection && book2.isCollection)
                    // Same collection-first rule as comparatorByAutor: collections tie with each
                    // other and precede plain books.
                    return@Comparator 0
                if (book1.isCollection && !book2.isCollection) {
                    return@Comparator -1
                } else if (!book1.isCollection && book2.isCollection) {
                    return@Comparator 1
                }
                // A void book goes after the other book whatever the titles.
                if (book1.bookId != null && book1.bookId!!.toInt() == -1) {
                    return@Comparator 1
                }
                // A null titulo compares as an empty string, so untitled books sort before titled
                // ones.
                val title1 = if (book1.titulo == null) "" else book1.titulo
                val title2 = if (book2.titulo == null) "" else book2.titulo
                if (book2.bookId != null && book2.bookId!!.toInt() == -1) {
                    return@Comparator -1
                }

                // Case-insensitive, so "el libro" and "El Libro" compare as equal.
                title1!!.compareTo(title2!!, ignoreCase = true)
            }
    }
}
