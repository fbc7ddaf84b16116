package com.talrenix.readium.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A book opened in the reader, one row of the BOOKS table; every column is nullable here, as
 * BooksReadiumDao_Impl binds and reads it. [progression] holds the last locator as JSON.
 */
@Entity(tableName = BookReadium.TABLE_NAME)
data class BookReadium(
    @PrimaryKey
    @ColumnInfo(name = ID)
    val id: Long? = null,
    @ColumnInfo(name = CREATION_DATE, defaultValue = "CURRENT_TIMESTAMP")
    val creation: Long? = null,
    @ColumnInfo(name = HREF)
    val href: String? = null,
    @ColumnInfo(name = TITLE)
    val title: String? = null,
    @ColumnInfo(name = AUTHOR)
    val author: String? = null,
    @ColumnInfo(name = IDENTIFIER)
    val identifier: String? = null,
    @ColumnInfo(name = PROGRESSION)
    val progression: String? = null,
    @ColumnInfo(name = EXTENSION)
    val ext: String? = null
) {
    companion object {
        /**
         * These names are the stored schema; renaming any table or column needs a Room migration.
         */
        const val TABLE_NAME = "BOOKS"
        const val ID = "ID"
        const val CREATION_DATE = "CREATION_DATE"
        const val HREF = "HREF"
        const val TITLE = "TITLE"
        const val AUTHOR = "AUTHOR"
        const val IDENTIFIER = "IDENTIFIER"
        const val PROGRESSION = "PROGRESSION"
        const val EXTENSION = "EXTENSION"
    }
}
