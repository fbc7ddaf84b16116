/*
 * Shows Book items in a RecyclerView through data binding, and forwards taps and long presses to
 * the two callbacks given at construction. ListAdapter diffs each new list with BookListDiff: it
 * matches rows by bookId and rebinds a row only when one of the displayed fields differs.
 */
package com.talrenix.readium

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talrenix.model.Book
import com.talrenix.reader.R
import com.talrenix.reader.databinding.ItemRecycleBookBinding

class BookshelfAdapter constructor(
    private val onBookClick: (Book) -> Unit,
    private val onBookLongClick: (Book) -> Unit
) : ListAdapter<Book, BookshelfAdapter.ViewHolder>(BookListDiff()) {

    inner class ViewHolder(private val binding: ItemRecycleBookBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Listeners are set again on every bind, so a recycled view reports the book it currently
         * shows.
         */
        fun bind(book: Book) {
            binding.book = book

            binding.root.singleClick {
                onBookClick(book)
            }

            binding.root.setOnLongClickListener {
                onBookLongClick(book)
                // Returning true consumes the long press, so a click is not also delivered for the
                // same touch.
                true
            }
        }
    }

    class BookListDiff : DiffUtil.ItemCallback<Book>() {

        override fun areItemsTheSame(oldItem: Book, newItem: Book): Boolean {
            return oldItem.bookId == newItem.bookId
        }

        /**
         * Only title, url, author, id and progress are compared, so a change to any other Book
         * field does not rebind the row.
         */
        override fun areContentsTheSame(oldItem: Book, newItem: Book): Boolean {
            return oldItem.titulo == newItem.titulo &&
                    oldItem.url == newItem.url &&
                    oldItem.autor == newItem.autor &&
                    oldItem.bookId == newItem.bookId &&
                    oldItem.progress == newItem.progress
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself.
        val binding: ItemRecycleBookBinding =
            DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.item_recycle_book, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = getItem(position)
        viewHolder.bind(item)
    }
}
