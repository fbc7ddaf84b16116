/*
 * Shows the bookshelf as a list: onAttach builds a BookshelfAdapter from the activity, and
 * createContentView inflates the list layout, keeps its ListView and hands it that adapter. The
 * options menu adds the bookshelf menu entries after the superclass's own.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.talrenix.library.fragments.BookshelfFragment
import com.talrenix.reader.R

class BookshelfListFragment : BookshelfFragment() {
    private var listView: ListView? = null

    public override fun createContentView(inflater: LayoutInflater, container: ViewGroup?,
                                          savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bookshelf_list_fragment, container, false)
        setListView(view.findViewById(R.id.bookshelfListView))
        // The adapter is the one created in onAttach. The ListView is read back through
        // getListView, so if the layout has no bookshelfListView the null-safe call skips setting
        // the adapter.
        getListView()?.setAdapter(adapter)

        return view
    }

    public override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        adapter = BookshelfAdapter(activity)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.bookshelfgridfragment_menu, menu)
    }

    override fun getListView(): ListView? {
        return this.listView
    }

    fun setListView(listView: ListView?) {
        this.listView = listView
    }
}
