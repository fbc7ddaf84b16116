/*
 * Saves the bookshelf filters as a set of enum names and the sort as a single enum name in a
 * private preferences file. Loading matches the stored names against the current enum values.
 * Saving uses apply, so the write to disk happens in the background.
 */
package unnamed

import android.content.Context
import com.talrenix.managers.LibraryManager
import com.talrenix.model.BookStatusFilter

/** The bookshelf's filters and sort, kept across starts in the app's preferences. */
object LibraryPreferences {
    private const val PREFERENCES = "LIBRARY_PREFERENCES"
    private const val KEY_FILTERS = "filters"
    private const val KEY_SORT = "sort"

    /**
     * An empty set is stored as an empty string set, which loads back as no filters, the same
     * result as when nothing was ever saved.
     */
    fun saveFilters(context: Context, filters: Set<BookStatusFilter>) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putStringSet(KEY_FILTERS, filters.map { it.name }.toSet())
            .apply()
    }

    fun saveSort(context: Context, sort: LibraryManager.Sort) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(KEY_SORT, sort.name)
            .apply()
    }

    /** Names no longer known are skipped. */
    fun loadFilters(context: Context): Set<BookStatusFilter> {
        val names = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .getStringSet(KEY_FILTERS, null) ?: return emptySet()
        // Looping over the declared values instead of the stored names drops any stored name with
        // no matching entry.
        return BookStatusFilter.values().filter { names.contains(it.name) }.toSet()
    }

    /** TITLE when nothing was saved. */
    fun loadSort(context: Context): LibraryManager.Sort {
        val name = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .getString(KEY_SORT, null)
        // A null or unknown name matches no value, so TITLE is returned.
        return LibraryManager.Sort.values().firstOrNull { it.name == name } ?: LibraryManager.Sort.TITLE
    }
}
