/*
 * Feeds a list view one simple_list_item_1 row per chapter, showing its title. setChapters
 * replaces the whole list and asks the view to redraw. getView then reads each row back through
 * getItem by position.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.talrenix.model.Chapter

/**
 * List of a book's chapter titles for the index view.
 */
class ChapterAdapter(private val context: Context?) : BaseAdapter() {
    private var chapters: List<Chapter> = emptyList()

    /**
     * A null list is stored as empty, so getCount gives 0 and the list shows no rows.
     */
    fun setChapters(chapters: List<Chapter>?) {
        this.chapters = chapters ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = chapters.size

    override fun getItem(position: Int): Chapter = chapters[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Reuses convertView when one is given; otherwise it inflates a row with the adapter's context
     * or, when that is null, with the parent's context.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context ?: parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        (view.findViewById<TextView>(android.R.id.text1)).text = getItem(position).title
        return view
    }
}
