/*
 * Fills each placed widget with the recommended books' titles, one per line, and the cover of the
 * first book that has one. The list is read from RecommendedBooksFetcher once and cached in the
 * companion until invalidateData clears it. The system's onUpdate and updateWidgets both build the
 * views through the same path.
 */
package com.talrenix.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews
import com.talrenix.reader.R
import unnamed.RecommendedBook
import unnamed.RecommendedBooksFetcher

/** Home screen widget listing the recommended books RecommendedBookJob fetched. */
class RecommendedBooksProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (id in appWidgetIds) {
            appWidgetManager.updateAppWidget(id, buildViews(context))
        }
    }

    companion object {
        /**
         * Static, so shared by every widget instance in the process; null means the next build
         * reads the fetcher again.
         */
        private var data: List<RecommendedBook>? = null

        /** The next update reads the fetcher's books again. */
        @JvmStatic
        fun invalidateData() {
            data = null
        }

        @JvmStatic
        fun updateWidgets(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            val ids = manager.getAppWidgetIds(ComponentName(context, RecommendedBooksProvider::class.java))
            for (id in ids) {
                manager.updateAppWidget(id, buildViews(context))
            }
        }

        private fun buildViews(context: Context): RemoteViews {
            // Whatever list the fetcher returns is cached, an empty one included, so only
            // invalidateData makes a later build fetch again.
            val books = data ?: RecommendedBooksFetcher.getInstance().books.also { data = it }
            val views = RemoteViews(context.packageName, R.layout.widget_recommended_books)
            views.setTextViewText(
                R.id.recommendedBooksTitles,
                if (books.isEmpty()) context.getString(R.string.recommended_books_widget_empty)
                else books.joinToString("\n") { it.title ?: "" }
            )
            // If no book has a cover, no bitmap is set and the image view shows what the widget
            // layout gives it.
            books.firstOrNull { it.cover != null }?.let {
                views.setImageViewBitmap(R.id.recommendedBookCover, it.cover)
            }
            return views
        }
    }
}
