/*
 * Room database implementation over five tables. It builds an open helper whose delegate creates,
 * drops and validates the schema at version 2, keeps an invalidation tracker over the same five
 * tables, and lazily creates the single DAO. createAllTables stores an identity hash in
 * room_master_table, and RoomOpenHelper compares that hash with the one it is given on later opens
 * to detect a changed schema. onValidateSchema rebuilds the expected TableInfo for each table,
 * compares it with what SQLite reports and fails on the first mismatch. clearAllTables empties
 * every table in one transaction, then checkpoints the log and vacuums.
 */
package com.talrenix.readium.model;

import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class BookDatabase_Impl extends BookDatabase {
    /**
     * Volatile, so the unlocked first read in booksDao sees a DAO that another thread has fully
     * built.
     */
    private volatile BooksReadiumDao _booksReadiumDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
        // Delegate(2) sets schema version 2. RoomOpenHelper calls createAllTables and onCreate for
        // a new file, runs migrations or dropAllTables on a version change, and calls
        // onValidateSchema to confirm the result.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // BOOKS and CATALOG declare PRIMARY KEY(ID) on a nullable INTEGER column, so ID
                // becomes SQLite's rowid alias and gets a value when null is inserted; the
                // TableInfo for these tables expects notNull false with primary key position 1.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `BOOKS` (`ID` INTEGER, `CREATION_DATE` INTEGER DEFAULT CURRENT_TIMESTAMP, `HREF` TEXT NOT NULL, `TITLE` TEXT NOT NULL, `AUTHOR` TEXT, `IDENTIFIER` TEXT NOT NULL, `PROGRESSION` TEXT, `EXTENSION` TEXT NOT NULL, PRIMARY KEY(`ID`))");
                // onValidateSchema compares these defaults as literal SQL text. LOCATIONS defaults
                // to '{}' with its quotes and TITLE to NULL, so changing a default here also
                // requires changing the matching TableInfo.Column below.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarksReadium` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `CREATION_DATE` INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, `ISBN_BOOK` TEXT NOT NULL, `LOCATOR_TEXT` TEXT NOT NULL, `HREF` TEXT NOT NULL, `TYPE` TEXT NOT NULL, `TITLE` TEXT DEFAULT NULL, `LOCATIONS` TEXT NOT NULL DEFAULT '{}')");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `highlightsReadium` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `CREATION_DATE` INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, `ISBN_BOOK` TEXT NOT NULL, `STYLE` TEXT NOT NULL, `TINT` INTEGER NOT NULL DEFAULT 0, `ANNOTATION` TEXT NOT NULL DEFAULT '', `LOCATORJSON` TEXT NOT NULL DEFAULT '')");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CATALOG` (`ID` INTEGER, `TITLE` TEXT NOT NULL, `HREF` TEXT NOT NULL, `TYPE` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
                // Apart from the key, SYNCATTEMPTS is the only NOT NULL column, so every insert
                // must supply it.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `markups` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ISBN` TEXT, `OPERATION_ID` TEXT, `RAWJSON` TEXT, `TIMESTAMP` INTEGER DEFAULT CURRENT_TIMESTAMP, `SYNCATTEMPTS` INTEGER NOT NULL)");
                // The row with id 42 holds the schema identity hash; INSERT OR REPLACE keeps
                // exactly one such row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'edb0c50766c3bc3363863e273d5f12f4')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // room_master_table is left in place; after a destructive drop, createAllTables
                // runs again and rewrites the hash row.
                _db.execSQL("DROP TABLE IF EXISTS `BOOKS`");
                _db.execSQL("DROP TABLE IF EXISTS `bookmarksReadium`");
                _db.execSQL("DROP TABLE IF EXISTS `highlightsReadium`");
                _db.execSQL("DROP TABLE IF EXISTS `CATALOG`");
                _db.execSQL("DROP TABLE IF EXISTS `markups`");
                // mCallbacks is null when no callbacks were registered; otherwise each callback is
                // told about the destructive migration after the tables are gone.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored before the invalidation tracker is initialized, because
                // the tracker works on it; user callbacks run last, so they see a ready database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops the content-sync triggers of full-text tables before migrations run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Column arguments are the name, SQL type, notNull flag, primary key position (0
                // means not part of the key), default value as SQL text and a created-from marker.
                // Equality with TableInfo.read needs every column to match; CREATION_DATE here,
                // for example, must be a nullable INTEGER with the default CURRENT_TIMESTAMP.
                final HashMap<String, TableInfo.Column> _columnsBOOKS = new HashMap<String, TableInfo.Column>(8);
                _columnsBOOKS.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1, null, 1));
                _columnsBOOKS.put("CREATION_DATE", new TableInfo.Column("CREATION_DATE", "INTEGER", false, 0, "CURRENT_TIMESTAMP", 1));
                _columnsBOOKS.put("HREF", new TableInfo.Column("HREF", "TEXT", true, 0, null, 1));
                _columnsBOOKS.put("TITLE", new TableInfo.Column("TITLE", "TEXT", true, 0, null, 1));
                _columnsBOOKS.put("AUTHOR", new TableInfo.Column("AUTHOR", "TEXT", false, 0, null, 1));
                _columnsBOOKS.put("IDENTIFIER", new TableInfo.Column("IDENTIFIER", "TEXT", true, 0, null, 1));
                _columnsBOOKS.put("PROGRESSION", new TableInfo.Column("PROGRESSION", "TEXT", false, 0, null, 1));
                _columnsBOOKS.put("EXTENSION", new TableInfo.Column("EXTENSION", "TEXT", true, 0, null, 1));
                // Empty sets: this table declares no foreign keys or indices.
                final HashSet<TableInfo.ForeignKey> _foreignKeysBOOKS = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesBOOKS = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoBOOKS = new TableInfo("BOOKS", _columnsBOOKS, _foreignKeysBOOKS, _indicesBOOKS);
                final TableInfo _existingBOOKS = TableInfo.read(_db, "BOOKS");
                // On the first mismatch a failed result is returned with the expected and found
                // descriptions; RoomOpenHelper then throws and the database does not open.
                if (!_infoBOOKS.equals(_existingBOOKS)) {
                    return new RoomOpenHelper.ValidationResult(false, "BOOKS(com.talrenix.readium.model.BookReadium).\n"
                            + " Expected:\n" + _infoBOOKS + "\n"
                            + " Found:\n" + _existingBOOKS);
                }
                final HashMap<String, TableInfo.Column> _columnsbookmarksReadium = new HashMap<String, TableInfo.Column>(8);
                // Unlike in BOOKS, this ID is AUTOINCREMENT NOT NULL, so notNull is true here.
                _columnsbookmarksReadium.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, 1));
                _columnsbookmarksReadium.put("CREATION_DATE", new TableInfo.Column("CREATION_DATE", "INTEGER", true, 0, "CURRENT_TIMESTAMP", 1));
                _columnsbookmarksReadium.put("ISBN_BOOK", new TableInfo.Column("ISBN_BOOK", "TEXT", true, 0, null, 1));
                _columnsbookmarksReadium.put("LOCATOR_TEXT", new TableInfo.Column("LOCATOR_TEXT", "TEXT", true, 0, null, 1));
                _columnsbookmarksReadium.put("HREF", new TableInfo.Column("HREF", "TEXT", true, 0, null, 1));
                _columnsbookmarksReadium.put("TYPE", new TableInfo.Column("TYPE", "TEXT", true, 0, null, 1));
                _columnsbookmarksReadium.put("TITLE", new TableInfo.Column("TITLE", "TEXT", false, 0, "NULL", 1));
                // The default string keeps the quotes, "'{}'", because SQLite reports the default
                // exactly as it was written in the CREATE statement.
                _columnsbookmarksReadium.put("LOCATIONS", new TableInfo.Column("LOCATIONS", "TEXT", true, 0, "'{}'", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysbookmarksReadium = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesbookmarksReadium = new HashSet<TableInfo.Index>(0);
                final TableInfo _infobookmarksReadium = new TableInfo("bookmarksReadium", _columnsbookmarksReadium, _foreignKeysbookmarksReadium, _indicesbookmarksReadium);
                final TableInfo _existingbookmarksReadium = TableInfo.read(_db, "bookmarksReadium");
                if (!_infobookmarksReadium.equals(_existingbookmarksReadium)) {
                    return new RoomOpenHelper.ValidationResult(false, "bookmarksReadium(com.talrenix.model.BookmarkReadium).\n"
                            + " Expected:\n" + _infobookmarksReadium + "\n"
                            + " Found:\n" + _existingbookmarksReadium);
                }
                final HashMap<String, TableInfo.Column> _columnshighlightsReadium = new HashMap<String, TableInfo.Column>(7);
                _columnshighlightsReadium.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, 1));
                _columnshighlightsReadium.put("CREATION_DATE", new TableInfo.Column("CREATION_DATE", "INTEGER", true, 0, "CURRENT_TIMESTAMP", 1));
                _columnshighlightsReadium.put("ISBN_BOOK", new TableInfo.Column("ISBN_BOOK", "TEXT", true, 0, null, 1));
                _columnshighlightsReadium.put("STYLE", new TableInfo.Column("STYLE", "TEXT", true, 0, null, 1));
                // TINT and the two text defaults must match "0" and "''" from the CREATE statement
                // character for character.
                _columnshighlightsReadium.put("TINT", new TableInfo.Column("TINT", "INTEGER", true, 0, "0", 1));
                _columnshighlightsReadium.put("ANNOTATION", new TableInfo.Column("ANNOTATION", "TEXT", true, 0, "''", 1));
                _columnshighlightsReadium.put("LOCATORJSON", new TableInfo.Column("LOCATORJSON", "TEXT", true, 0, "''", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeyshighlightsReadium = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indiceshighlightsReadium = new HashSet<TableInfo.Index>(0);
                final TableInfo _infohighlightsReadium = new TableInfo("highlightsReadium", _columnshighlightsReadium, _foreignKeyshighlightsReadium, _indiceshighlightsReadium);
                final TableInfo _existinghighlightsReadium = TableInfo.read(_db, "highlightsReadium");
                if (!_infohighlightsReadium.equals(_existinghighlightsReadium)) {
                    return new RoomOpenHelper.ValidationResult(false, "highlightsReadium(com.talrenix.model.HighlightReadium).\n"
                            + " Expected:\n" + _infohighlightsReadium + "\n"
                            + " Found:\n" + _existinghighlightsReadium);
                }
                final HashMap<String, TableInfo.Column> _columnsCATALOG = new HashMap<String, TableInfo.Column>(4);
                // Nullable key at position 1, for the same reason as in BOOKS.
                _columnsCATALOG.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1, null, 1));
                _columnsCATALOG.put("TITLE", new TableInfo.Column("TITLE", "TEXT", true, 0, null, 1));
                _columnsCATALOG.put("HREF", new TableInfo.Column("HREF", "TEXT", true, 0, null, 1));
                _columnsCATALOG.put("TYPE", new TableInfo.Column("TYPE", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCATALOG = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCATALOG = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCATALOG = new TableInfo("CATALOG", _columnsCATALOG, _foreignKeysCATALOG, _indicesCATALOG);
                final TableInfo _existingCATALOG = TableInfo.read(_db, "CATALOG");
                if (!_infoCATALOG.equals(_existingCATALOG)) {
                    return new RoomOpenHelper.ValidationResult(false, "CATALOG(com.talrenix.readium.model.CatalogReadium).\n"
                            + " Expected:\n" + _infoCATALOG + "\n"
                            + " Found:\n" + _existingCATALOG);
                }
                final HashMap<String, TableInfo.Column> _columnsmarkups = new HashMap<String, TableInfo.Column>(6);
                _columnsmarkups.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, 1));
                _columnsmarkups.put("ISBN", new TableInfo.Column("ISBN", "TEXT", false, 0, null, 1));
                _columnsmarkups.put("OPERATION_ID", new TableInfo.Column("OPERATION_ID", "TEXT", false, 0, null, 1));
                _columnsmarkups.put("RAWJSON", new TableInfo.Column("RAWJSON", "TEXT", false, 0, null, 1));
                _columnsmarkups.put("TIMESTAMP", new TableInfo.Column("TIMESTAMP", "INTEGER", false, 0, "CURRENT_TIMESTAMP", 1));
                // SYNCATTEMPTS is the only non-key column that is expected to be NOT NULL.
                _columnsmarkups.put("SYNCATTEMPTS", new TableInfo.Column("SYNCATTEMPTS", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysmarkups = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesmarkups = new HashSet<TableInfo.Index>(0);
                final TableInfo _infomarkups = new TableInfo("markups", _columnsmarkups, _foreignKeysmarkups, _indicesmarkups);
                final TableInfo _existingmarkups = TableInfo.read(_db, "markups");
                if (!_infomarkups.equals(_existingmarkups)) {
                    return new RoomOpenHelper.ValidationResult(false, "markups(com.talrenix.asynctask.MarkupsSyncEntity).\n"
                            + " Expected:\n" + _infomarkups + "\n"
                            + " Found:\n" + _existingmarkups);
                }
                // All five tables matched, so the open goes ahead.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "edb0c50766c3bc3363863e273d5f12f4", "045e2e1c10054d6ee35d7355bf33979e");
        // Builds the low-level helper configuration from Room's configuration, using the same
        // context and file name and the RoomOpenHelper as callback; the configured factory then
        // creates the helper.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public androidx.room.InvalidationTracker createInvalidationTracker() {
        // With no full-text shadow tables and no views, both maps are empty. The names listed must
        // be the tables created above so that observers of those tables are notified of changes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "BOOKS","bookmarksReadium","highlightsReadium","CATALOG","markups");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the configuration allows main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes commit together; if one throws, endTransaction runs without
            // setTransactionSuccessful and none of them persist.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `BOOKS`");
            _db.execSQL("DELETE FROM `bookmarksReadium`");
            _db.execSQL("DELETE FROM `highlightsReadium`");
            _db.execSQL("DELETE FROM `CATALOG`");
            _db.execSQL("DELETE FROM `markups`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block runs even after a failure. The checkpoint copies the write-ahead
            // log into the main file, and its cursor is closed at once.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction
            if (!_db.inTransaction()) {
                // Skipped when an enclosing transaction is still open, for example when a caller
                // runs clearAllTables inside its own transaction.
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public BooksReadiumDao booksDao() {
        // Double-checked locking: the fast path reads without a lock, and the check repeated
        // inside synchronized stops two threads from each creating a DAO.
        if (_booksReadiumDao != null) {
            return _booksReadiumDao;
        } else {
            synchronized(this) {
                if(_booksReadiumDao == null) {
                    _booksReadiumDao = new BooksReadiumDao_Impl(this);
                }
                return _booksReadiumDao;
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Lists the converter classes the DAO needs, keyed by DAO class, so Room can check that
        // the converters it must be given were supplied.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(BooksReadiumDao.class, BooksReadiumDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
