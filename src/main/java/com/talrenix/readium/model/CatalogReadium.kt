package com.talrenix.readium.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A catalog (feed) entry, one row of the CATALOG table created by BookDatabase_Impl; no DAO
 * method reads or writes it yet.
 */
@Entity(tableName = CatalogReadium.TABLE_NAME)
data class CatalogReadium(
    @PrimaryKey
    @ColumnInfo(name = ID)
    val id: Long? = null,
    @ColumnInfo(name = TITLE)
    val title: String,
    @ColumnInfo(name = HREF)
    val href: String,
    @ColumnInfo(name = TYPE)
    val type: Int
) {
    companion object {
        /**
         * These names are the stored schema; renaming any table or column needs a Room migration.
         */
        const val TABLE_NAME = "CATALOG"
        const val ID = "ID"
        const val TITLE = "TITLE"
        const val HREF = "HREF"
        const val TYPE = "TYPE"
    }
}
