package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.talrenix.views.BookItemView

/**
 * Adapter of the list bookshelf: each row is a BookItemView showing one book.
 */
class BookshelfAdapter(private val context: Context) : BookAdapter(context) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused only when it is a BookItemView; any other view is replaced.
        val view = convertView as? BookItemView ?: BookItemView(context)
        view.reset()
        view.refresh(getItem(position))
        return view
    }
}
