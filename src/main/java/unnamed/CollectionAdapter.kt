/*
 * Shows a list of Book collections, each as a fixed icon with its collection title, and reports
 * taps on a row to the listener passed in. Assigning collections, directly or through submitList,
 * diffs the old list against the new one and dispatches only the changed positions to the
 * RecyclerView.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.talrenix.model.Book
import com.talrenix.reader.R
import kotlin.properties.Delegates

/**
 * RecyclerView adapter for a list of book collections.
 */
class CollectionAdapter(
   private val listener: (Book) -> Unit
) : RecyclerView.Adapter<CollectionAdapter.BookViewHolder>() {

   /**
    * The observable callback runs after the new list is stored, so getItemCount already sees the
    * new size when updates dispatch; the diff is computed on the calling thread.
    */
   var collections: List<Book> by Delegates.observable(emptyList()) { _, old, new ->
      DiffUtil.calculateDiff(BookDiffCallback(old, new)).dispatchUpdatesTo(this)
   }

   /**
    * ViewHolder item: bind Book to list item view.
    */
   class BookViewHolder(
      view: View,
      private val listener: (Book) -> Unit
   ) : RecyclerView.ViewHolder(view) {

      private val binding = ItemRecycleCollectionBinding.bind(view)

      fun bind(book: Book) {
         binding.image.setImageResource(R.drawable.icon_collection)
         binding.image.scaleType = ImageView.ScaleType.CENTER
         binding.title.text = book.titleCollection
         // Set again on every bind because holders are recycled, so a tap reports the book now
         // shown.
         binding.container.setOnClickListener { handleClick(book, it) }
      }

      private fun handleClick(book: Book, view: View) {
         listener(book)
      }

   }

   override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
      holder.bind(collections[position])
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
      val inflater = LayoutInflater.from(parent.context)
      // Passing parent with attachToRoot false gives the row its layout params while leaving
      // attachment to RecyclerView.
      val view = inflater.inflate(R.layout.item_recycle_collection, parent, false)
      return BookViewHolder(view, listener)
   }

   override fun getItemCount(): Int = collections.size

   fun submitList(list: List<Book>) {
      collections = list
   }

   private class BookDiffCallback(
      private val oldList: List<Book>,
      private val newList: List<Book>
   ) : DiffUtil.Callback() {

      override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
         // Rows count as the same item when collectionId matches; areContentsTheSame then uses
         // equals to decide whether a rebind is needed.
         return oldList[oldItemPosition].collectionId == newList[newItemPosition].collectionId
      }

      override fun getOldListSize(): Int = oldList.size

      override fun getNewListSize(): Int = newList.size

      override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
         return oldList[oldItemPosition] == newList[newItemPosition]
      }
   }
}
