package unnamed

import com.talrenix.model.Book

/**
 * Counts over the library's books (collection entries and the "buy a book" placeholder left out),
 * read when the view is made.
 */
class BooksView(books: List<Book>) {
    /**
     * The list is filtered once here, so later changes to it are not reflected.
     */
    private val realBooks = books.filter { !it.isCollection && !it.isBookVoid() }

    val total: Int = realBooks.size
    val downloaded: Int = realBooks.count { it.isDownloaded }
    val notDownloaded: Int = total - downloaded
    val readed: Int = realBooks.count { it.isReaded() }
    val reading: Int = realBooks.count { it.isReading }
    /**
     * Books being read count as unread. With 10 books and 3 read, this is 7.
     */
    val unread: Int = total - readed
    val newBooks: Int = realBooks.count { it.isNewBook }

    val totalBooks: Int get() = total
    val downloadedBooks: Int get() = downloaded
}
