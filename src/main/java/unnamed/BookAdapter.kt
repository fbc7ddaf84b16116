/*
 * Base list adapter over an optional list of Book, left for subclasses to render; setBooks swaps
 * the list, a null list counts as empty, and getItem returns null at or past the end.
 */
package unnamed

import android.content.Context
import android.widget.BaseAdapter

import com.talrenix.model.Book

abstract class BookAdapter(private val context: Context) : BaseAdapter() {
    private var books: List<Book>? = null

    override fun getItem(pos:Int): Book? {
        return if(books == null || books!!.isEmpty() || books!!.size <= pos) null else books!!.get(pos)
    }

    override fun getItemId(pos: Int):Long {
        return 0L
    }

    fun setBooks(books: List<Book>?) {
        this.books = books
    }

    override fun getCount(): Int {
        return if(books == null) 0 else books!!.size
    }
}
