/*
 * Keeps the reading library (books, their tables of contents, collections and highlights) in an
 * SQLite database, and hands out one shared helper per process through the companion object. Every
 * public read or write calls openDatabase, runs its queries on the shared connection, then closes
 * its cursor and calls closeDatabase in a finally block, so nested calls reuse one connection.
 * Rows become Book, Chapter, HighlightReadium and Bookmark objects through the cursorTo* helpers,
 * which read columns by position rather than by name. Errors are logged and swallowed, so callers
 * get an empty list, null or an unchanged object instead of an exception.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import com.talrenix.TalrenixApp
import com.talrenix.model.Book
import com.talrenix.model.Bookmark
import com.talrenix.model.Chapter
import com.talrenix.model.HighlightReadium
import com.talrenix.utils.LogUtil
import java.security.InvalidParameterException
import java.util.Vector

/**
 * Schema version 12: when the stored version is lower, SQLiteOpenHelper runs onUpgrade on first
 * open. Instances are made only by the companion's getDatabase.
 */
class LibraryDatabase private constructor(context: Context, databaseName: String?) : SQLiteOpenHelper(context, databaseName, null, 12) {

    /**
     * Number of callers currently inside an open/close pair; guarded by the synchronized open and
     * close methods.
     */
    private var openCount = 0
    /**
     * Non-null only while openCount is above zero; every query goes through it with ?. and so does
     * nothing while it is null.
     */
    private var database: SQLiteDatabase? = null

    /**
     * Runs once, on a device with no database file. Column order in books here is the positional
     * layout cursorToBook depends on.
     */
    override fun onCreate(db: SQLiteDatabase) {
        val createTableToc = "CREATE TABLE toc (idToc INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , idBook INTEGER NOT NULL , position INTEGER NOT NULL , title TEXT)"
        db.execSQL(createTableToc)
        val createTableBooks = "CREATE TABLE books (idBook INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , ISBN TEXT NOT NULL , Title TEXT, Author TEXT, Editorial TEXT, Summary TEXT, Year INTEGER, Size INTEGER, Downloaded BOOL, Reading BOOL, New BOOL, Progress INTEGER DEFAULT 0, Pdf BOOL, DownloadToken TEXT, ImagePreferred BOOL, ReflowMode BOOL, ImageMode BOOL, ek TEXT, idSource TEXT DEFAULT '3001', CollectionId INTEGER, TitleCollection TEXT NOT NULL, Locator TEXT, PathDownload TEXT)"
        db.execSQL(createTableBooks)
        val createTableHighlights = "CREATE TABLE highlightsReadium (idHighlight INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , isbnBook TEXT NOT NULL, creation INTEGER, style TEXT, tint INTEGER, href TEXT,type TEXT,title TEXT, totalProgression INTEGER NOT NULL , locations TEXT, text TEXT, annotation TEXT)"
        db.execSQL(createTableHighlights)
        val createTableCollections = "CREATE TABLE collections (idCollection INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE, name TEXT NOT NULL)"
        db.execSQL(createTableCollections)
        // Default "Buy a book" entry
        val addBuyABook = "INSERT INTO books VALUES (-1, '-1', 'Comprar un libro', '', '', '', -1, 0, 1, 0, 0, 0, 1, '', '', 0, 0, '', 3001, '', '', '', '')"
        // The 23 values fill all 23 books columns in order; id -1 marks this entry, and
        // deleteBooks always keeps it.
        db.execSQL(addBuyABook)
    }

    /**
     * Each step adds only the columns older versions lack, and the steps add up. For example, from
     * version 10 the <11 and <12 steps run, adding TitleCollection, Locator and PathDownload.
     * Columns are appended in the same order onCreate declares them, so upgraded and fresh tables
     * share positions 18 to 22.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        LogUtil.d("Database", "Upgrading database from version $oldVersion to $newVersion, which will destroy all old data")
        if (oldVersion < 9) {
            db.execSQL("ALTER TABLE books ADD COLUMN idSource TEXT DEFAULT '3001'")
        }
        if (oldVersion < 10) {
            db.execSQL("ALTER TABLE books ADD COLUMN CollectionId INTEGER")
        }
        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE books ADD COLUMN TitleCollection TEXT DEFAULT ''")
            db.execSQL("ALTER TABLE books ADD COLUMN Locator TEXT DEFAULT ''")
        }
        if (oldVersion < 12) {
            db.execSQL("ALTER TABLE books ADD COLUMN PathDownload TEXT DEFAULT ''")
        }
    }

    /**
     * Reference-counted open: only the first of any nested calls fetches the writable database,
     * and later ones reuse it.
     */
    @Synchronized
    private fun openDatabase() {
        openCount++
        if (openCount == 1) {
            database = writableDatabase
        }
    }

    /**
     * Only the call that brings the count back to zero closes the helper, so an outer caller's
     * connection stays open while inner calls finish.
     */
    @Synchronized
    private fun closeDatabase() {
        openCount--
        if (openCount == 0) {
            close()
            database = null
        }
    }

    /**
     * With update=true, idBook is left out because the row is chosen by the WHERE clause. On
     * insert it is included, so the row keeps the caller's id. The literal text 'null' with its
     * quotes, in any letter case, is stored as SQL NULL for the text fields.
     */
    private fun bookToContentValues(b: Book, update: Boolean): ContentValues {
        val values = ContentValues()
        if (!update) values.put("idBook", b.bookId)
        values.put("Pdf", if (b.isPDF) 1 else 0)
        values.put("ISBN", b.ISBN)
        values.put("Title", if (!"'null'".equals(b.titulo, ignoreCase = true)) b.titulo else null)
        values.put("Author", if (!"'null'".equals(b.autor, ignoreCase = true)) b.autor else null)
        values.put("Editorial", if (!"'null'".equals(b.editorial, ignoreCase = true)) b.editorial else null)
        values.put("Summary", if (!"'null'".equals(b.sinopsis, ignoreCase = true)) b.sinopsis else null)
        values.put("Year", b.year)
        values.put("Size", b.bytesSize)
        values.put(
            "DownloadToken",
            if (!"'null'"
                    .equals(b.downloadToken, ignoreCase = true)
            )
                b.downloadToken
            else
                null
        )
        values.put("ImagePreferred", if (b.isImagePreferred) 1 else 0)
        values.put("ReflowMode", if (b.hasReflowMode()) 1 else 0)
        values.put("ImageMode", if (b.hasImageMode()) 1 else 0)
        values.put("Downloaded", if (b.isDownloaded) 1 else 0)
        values.put("Reading", if (b.isReading) 1 else 0)
        values.put("New", if (b.isNewBook) 1 else 0)
        values.put("Progress", b.progress)
        values.put("ek", b.geteK())
        values.put("idSource", b.idSource)
        values.put("TitleCollection", b.titleCollection)
        values.put("Locator", b.locator)
        values.put("PathDownload", b.pathDownload)
        // Left out when null, so an update keeps the stored CollectionId instead of clearing it.
        if (b.collectionId != null) values.put("CollectionId", b.collectionId)
        return values
    }

    /**
     * Reads by position, in the books column order: idBook 0 through PathDownload 22. With a null
     * cursor, every flag comparison becomes null != 0 and so is true.
     */
    fun cursorToBook(cursor: Cursor?): Book {
        val book = Book()
        book.bookId = cursor?.getLong(0)
        book.ISBN = cursor?.getString(1)
        book.titulo = cursor?.getString(2)
        book.autor = cursor?.getString(3)
        book.editorial = cursor?.getString(4)
        book.sinopsis = cursor?.getString(5)
        book.year = cursor?.getString(6)
        book.bytesSize = cursor?.getInt(7) ?: 0
        book.isDownloaded = cursor?.getInt(8) != 0
        book.isReading = cursor?.getInt(9) != 0
        book.isNewBook = cursor?.getInt(10) != 0
        book.progress = cursor?.getInt(11) ?: 0
        book.isPDF = cursor?.getInt(12) != 0
        book.downloadToken = cursor?.getString(13)
        book.isImagePreferred = cursor?.getInt(14) != 0
        book.setReflowMode(cursor?.getInt(15) != 0)
        book.setImageMode(cursor?.getInt(16) != 0)
        book.seteK(cursor?.getString(17))
        book.coverBitmap // result unused; only the getter call is needed
        book.idSource = cursor?.getString(18) ?: ""
        book.collectionId = cursor?.getLong(19)
        book.titleCollection = cursor?.getString(20)
        book.locator = cursor?.getString(21)
        book.pathDownload = cursor?.getString(22) ?: ""
        return book
    }

    /**
     * Only the id (column 0) and ISBN (column 1) are filled; the other highlight columns are not
     * read.
     */
    fun cursorToHighlight(cursor: Cursor?): HighlightReadium {
        val highlight = HighlightReadium()
        highlight.id = cursor?.getLong(0) ?: 0L
        highlight.isbnBook = cursor?.getString(1) ?: ""
        return highlight
    }

    private fun collectionToContentValues(c: Book): ContentValues {
        val values = ContentValues()
        values.put("name", c.titleCollection)
        return values
    }

    /**
     * A collection is stored as a Book with isCollection set, so lists of books and collections
     * share one type.
     */
    private fun cursorToCollection(cursor: Cursor?): Book {
        val book = Book()
        book.collectionId = cursor?.getLong(0)
        book.titleCollection = cursor?.getString(1)
        book.isCollection = true
        return book
    }

    /**
     * Column 0 is skipped; the id, ISBN and locator come from positions 1, 2 and 3 of the bookmark
     * row.
     */
    private fun cursorToBookmark(cursor: Cursor): Bookmark {
        val bookmark = Bookmark()
        bookmark.id = cursor.getLong(1)
        bookmark.isbn = cursor.getString(2)
        bookmark.locator = cursor.getString(3)
        return bookmark
    }

    /**
     * Accepts null and already-closed cursors, so loops can call it before each new query.
     */
    fun closeCursor(cursor: Cursor?) {
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
        }
    }

    /**
     * Includes the -1 "buy a book" entry created in onCreate. Any error gives whatever rows were
     * read before it.
     */
    val allBooks: Vector<Book>
        get() {
            val books = Vector<Book>()
            var cursor: Cursor? = null
            try {
                openDatabase()
                cursor = database?.rawQuery("SELECT * FROM books", null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val book = cursorToBook(cursor)
                        books.add(book)
                    } while (cursor.moveToNext())
                }
            } catch (ex: Exception) {
                LogUtil.e("Database", ex.message, ex)
            } finally {
                closeCursor(cursor)
                closeDatabase()
            }
            LogUtil.d("Database", "Read " + books.size + " books")
            return books
        }

    val allCollections: Vector<Book>
        get() {
            val collections = Vector<Book>()
            var cursor: Cursor? = null
            try {
                openDatabase()
                cursor = database?.rawQuery("SELECT * FROM collections", null)

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val bookCollection = cursorToCollection(cursor)
                        collections.add(bookCollection)
                    } while (cursor.moveToNext())
                }
            } catch (ex: Exception) {
                LogUtil.e("Database", ex.message, ex)
            } finally {
                closeCursor(cursor)
                closeDatabase()
            }
            LogUtil.d("Database", "Read " + collections.size + " collections")
            return collections
        }

    /**
     * Each entry carries only the id and ISBN, as filled by cursorToHighlight.
     */
    val allHighlights: Vector<HighlightReadium>
        get() {
            val highlights = Vector<HighlightReadium>()
            var cursor: Cursor? = null
            try {
                openDatabase()
                cursor = database?.rawQuery("SELECT * FROM highlightsReadium", null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val highlight = cursorToHighlight(cursor)
                        highlights.add(highlight)
                    } while (cursor.moveToNext())
                }
            } catch (ex: Exception) {
                LogUtil.e("Database", ex.message, ex)
            } finally {
                closeCursor(cursor)
                closeDatabase()
            }
            LogUtil.d("Database", "Read " + highlights.size + " highlights")
            return highlights
        }

    /**
     * Table bookmark is not created by onCreate here; if the query fails, the error is logged and
     * an empty list is returned. Rows with id -1 are left out.
     */
    fun getBookmarksToDelete(): List<Bookmark> {
        val bookmarks: MutableList<Bookmark> = ArrayList()
        var cursor: Cursor? = null
        try {
            openDatabase()
            cursor = database?.rawQuery(
                "SELECT * FROM bookmark where markToDelete = 1 and id <> -1",
                null
            )

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val bookmark = cursorToBookmark(cursor)
                    bookmarks.add(bookmark)
                } while (cursor.moveToNext())
            }
        } catch (ex: Exception) {
            LogUtil.e("Database", ex.message, ex)
        } finally {
            closeCursor(cursor)
            closeDatabase()
        }
        return bookmarks
    }

    /**
     * Same read as getBookmarksToDelete, filtered by markToSave and without the id -1 filter.
     */
    fun getBookmarksToSave(): List<Bookmark> {
        val bookmarks: MutableList<Bookmark> = ArrayList()
        var cursor: Cursor? = null
        try {
            openDatabase()
            cursor = database?.rawQuery("SELECT * FROM bookmark where markToSave = 1", null)

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val bookmark = cursorToBookmark(cursor)
                    bookmarks.add(bookmark)
                } while (cursor.moveToNext())
            }
        } catch (ex: Exception) {
            LogUtil.e("Database", ex.message, ex)
        } finally {
            closeCursor(cursor)
            closeDatabase()
        }
        return bookmarks
    }

    /**
     * Upsert by id: each book is looked up by bookId and then updated or inserted. No transaction
     * wraps the loop, so rows written before an exception stay written, and the remaining books
     * are skipped.
     */
    fun saveBooks(books: ArrayList<Book>?) {
        if (books == null) {
            LogUtil.w("Database", "books null", InvalidParameterException())
            return
        }

        if (books.isEmpty()) return

        var cursor: Cursor? = null
        try {
            openDatabase()
            for (book in books) {
                // Closes the previous iteration's cursor before its variable is overwritten.
                closeCursor(cursor)
                cursor = database?.rawQuery(
                    "SELECT * FROM books WHERE idBook = " + book.bookId, null
                )
                if (cursor!!.count > 0) {
                    database?.update(
                        "books", bookToContentValues(book, true),
                        "idBook=?", arrayOf(book.bookId.toString())
                    )
                } else {
                    database?.insert("books", null, bookToContentValues(book, false))
                }
                // Replace the stored table of contents
                if (book.capitulos != null && book.capitulos?.isEmpty() == false) {
                    // Old chapters are deleted only when new ones are given, so a book saved with
                    // null or empty capitulos keeps its stored table of contents.
                    database?.execSQL("DELETE FROM toc WHERE idBook=" + book.bookId)
                    for (chapter in book.capitulos!!) {
                        val vals = ContentValues()
                        vals.put("idBook", book.bookId)
                        vals.put("position", chapter.position)
                        vals.put("title", chapter.title)
                        database?.insert("toc", null, vals)
                    }
                }
            }
        } catch (ex: Exception) {
            LogUtil.e("Database", ex.message, ex)
        } finally {
            closeCursor(cursor)
            closeDatabase()
        }
    }

    /**
     * The ids given are the ones kept. The statement deletes every book whose id is neither -1 nor
     * in the list. For example, with stored ids -1, 5, 7, 9 and a list of 5 and 9, only row 7 is
     * deleted. An empty list returns early and deletes nothing.
     */
    fun deleteBooks(books: ArrayList<Book>?) {
        if (books == null) {
            LogUtil.w("Database", "books null", InvalidParameterException())
            return
        }

        if (books.isEmpty()) return

        // Entries without an id (collections) are left out: a NULL in NOT IN would match no row.
        val ids = books.mapNotNull { it.bookId }
        // One ? placeholder is appended per id, and the ids are bound as the execSQL argument
        // array in the same order.
        var sqlDelete = "DELETE FROM books WHERE idBook IN (SELECT idBook FROM books WHERE idBook NOT IN (-1"
        for (id in ids) {
            sqlDelete += ",?"
        }
        sqlDelete += "))"

        try {
            openDatabase()
            database?.execSQL(sqlDelete, ids.toTypedArray())
        } catch (ex: Exception) {
            LogUtil.e("Database", ex.message, ex)
        } finally {
            closeDatabase()
        }
    }

    /**
     * Only renames collections whose idCollection already exists; entries with unknown ids are
     * skipped, not inserted.
     */
    fun updateCollections(collections: ArrayList<Book>?) {
        if (collections == null) {
            LogUtil.w("Database", "collections null", InvalidParameterException())
            return
        }

        if (collections.isEmpty()) return

        var cursor: Cursor? = null
        try {
            openDatabase()
            for (collection in collections) {
                val values = ContentValues()
                values.put("name", collection.titleCollection)
                closeCursor(cursor)
                cursor = database?.rawQuery(
                    "SELECT * FROM collections WHERE idCollection = '" + collection.collectionId + "'",
                    null
                )
                if (cursor!!.count > 0) {
                    database?.update(
                        "collections", values, "idCollection = ?", arrayOf(collection.collectionId.toString())
                    )
                }
            }
        } catch (ex: Exception) {
            LogUtil.e("Database", ex.message, ex)
        } finally {
            closeCursor(cursor)
            closeDatabase()
        }
    }

    /**
     * Inserts a collection only when no row has its name, so names stay unique. A name repeated in
     * the input is inserted once, because the later lookup finds the row just added. Ids come from
     * AUTOINCREMENT, not from the Book.
     */
    fun insertCollections(collections: ArrayList<Book>?) {
        if (collections == null) {
            LogUtil.w("Database", "collections null", InvalidParameterException())
            return
        }

        if (collections.isEmpty()) return

        var cursor: Cursor? = null
        try {
            openDatabase()
            for (collection in collections) {
                closeCursor(cursor)
                cursor = database?.rawQuery(
                    "SELECT * FROM collections WHERE name = ?",
                    arrayOf("${collection.titleCollection}")
                )
                if (cursor!!.count == 0) {
                    database?.insert("collections", null, collectionToContentValues(collection))
                }
            }
        } catch (ex: Exception) {
            LogUtil.e("Database", ex.message, ex)
        } finally {
            closeCursor(cursor)
            closeDatabase()
        }
    }

    /**
     * Matches by name, not id, so every row with that name is removed.
     */
    fun deleteCollections(collections: ArrayList<Book>?) {
        if (collections == null) {
            LogUtil.w("Database", "collections null", InvalidParameterException())
            return
        }

        if (collections.isEmpty()) return

        var cursor: Cursor? = null
        try {
            openDatabase()
            for (collection in collections) {
                closeCursor(cursor)
                cursor = database?.rawQuery(
                    "SELECT * FROM collections WHERE name = ?",
                    arrayOf("${collection.titleCollection}")
                )
                if (cursor!!.count > 0) {
                    database?.delete(
                        "collections", "name=?",
                        arrayOf(collection.titleCollection)
                    )
                }
            }
        } catch (ex: Exception) {
            LogUtil.e("Database", ex.message, ex)
        } finally {
            closeCursor(cursor)
            closeDatabase()
        }
    }

    /**
     * Drops the bookmark table outright; IF EXISTS makes a repeat call do nothing.
     */
    fun deleteBookmarkTable() {
        try {
            openDatabase()
            database?.execSQL("DROP TABLE IF EXISTS bookmark")
        } catch (ex: Exception) {
            LogUtil.e(ex)
        } finally {
            closeDatabase()
        }
    }

    /**
     * Replaces book.capitulos with the stored chapters, as an empty list when there are none. On
     * an exception the old list is kept. Position and title are read from columns 2 and 3 of toc.
     */
    fun loadChapters(book: Book?) {
        if (book == null) {
            LogUtil.w("Database", "book null", InvalidParameterException())
            return
        }

        val capitulos = ArrayList<Chapter>()
        var cursor: Cursor? = null
        try {
            openDatabase()
            cursor = database?.rawQuery("SELECT * FROM toc WHERE idBook=" + book.bookId, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val chapter = Chapter()
                    chapter.position = cursor.getInt(2)
                    chapter.title = cursor.getString(3)
                    capitulos.add(chapter)
                } while (cursor.moveToNext())
            }
            book.capitulos = capitulos
        } catch (ex: Exception) {
            LogUtil.e("Database", ex.message, ex)
        } finally {
            closeCursor(cursor)
            closeDatabase()
        }
    }

    /**
     * Returns the first row with that ISBN, or null when none matches or the query fails.
     */
    fun findBookByIsbn(isbn: String): Book? {
        var b: Book? = null
        var cursor: Cursor? = null
        try {
            openDatabase()
            cursor = database?.rawQuery("SELECT * FROM books WHERE ISBN = ?", arrayOf(isbn))
            cursor!!.moveToFirst()
            if (cursor.count > 0) b = cursorToBook(cursor)
        } catch (ex: Exception) {
            LogUtil.e("Database", ex.message, ex)
        } finally {
            closeCursor(cursor)
            closeDatabase()
        }
        return b
    }

    companion object {
        /**
         * Name the current instance was built with; setDatabaseName compares against it and
         * deleteDatabase uses it.
         */
        private var databaseName: String? = null

        private var instance: LibraryDatabase? = null

        @Synchronized
        fun getDatabase(databaseName: String?): LibraryDatabase? {
            if (databaseName.isNullOrEmpty()) {
                LogUtil.e(Exception("Create database without user name!"))
            }
            if (instance == null) {
                instance = LibraryDatabase(
                    TalrenixApp.context?.applicationContext!!,
                    databaseName
                )
                LibraryDatabase.databaseName = databaseName
            }
            return instance
        }

        /**
         * Passes "default.db", which takes effect only if no per-user database was opened first.
         */
        @JvmStatic
        @Synchronized
        fun getDefaultDatabase(): LibraryDatabase? = getDatabase("default.db")

        /** The open database: the per-user one once its name is set, else "default.db". */
        @JvmStatic
        fun getInstance(): LibraryDatabase? = getDefaultDatabase()

        /**
         * Names the per-user database the next getDatabase opens; a helper already open under
         * another name is closed first.
         */
        @JvmStatic
        @Synchronized
        fun setDatabaseName(name: String?) {
            // Closing and dropping the instance forces the next getDatabase to build a helper for
            // the new name. A repeated call with the same name keeps the current one.
            if (instance != null && name != databaseName) {
                instance!!.close()
                instance = null
            }
            getDatabase(name)
        }

        /**
         * Deletes the file under the stored name and clears both fields, so the next getDatabase
         * builds a fresh helper. The old instance is not closed here.
         */
        fun deleteDatabase() {
            try {
                LogUtil.i("Delete database")
                val context = TalrenixApp.context
                context?.applicationContext?.deleteDatabase(
                    databaseName
                )
                instance = null
                databaseName = null
            } catch (ex: SQLiteException) {
                LogUtil.e("Database", "Error deleting the database", ex)
            }
        }
    }
}
