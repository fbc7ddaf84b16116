/*
 * Room database storing books, bookmarks, highlights, catalog entries and markup sync rows, all
 * reached through one DAO. Callers get it from a lazily built, process-wide singleton.
 */
package com.talrenix.readium.model

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.talrenix.model.BookmarkReadium
import com.talrenix.model.HighlightConverters
import com.talrenix.model.HighlightReadium
import unnamed.MarkupsSyncEntity

/**
 * Schema version 2. Because the builder falls back to destructive migration, any version change
 * without a migration drops and recreates all five tables.
 */
@Database(
  entities = [BookReadium::class, BookmarkReadium::class, HighlightReadium::class, CatalogReadium::class, MarkupsSyncEntity::class],
  version = 2,
  exportSchema = false
)
@TypeConverters(Converters::class, HighlightConverters::class)
abstract class BookDatabase: RoomDatabase() {
  abstract fun booksDao(): BooksReadiumDao

  companion object {

    @Volatile
    private var INSTANCE: BookDatabase? = null

    fun getDatabase(context: Context): BookDatabase {
      return INSTANCE ?: synchronized(this) {
       // Checks again inside the lock so that two racing callers cannot build two databases.
       INSTANCE ?: Room.databaseBuilder(
          context.applicationContext,
          BookDatabase::class.java,
          "books_database"
        )
          .fallbackToDestructiveMigration()
          .build()
          .also { INSTANCE = it }
      }
    }
  }
}
