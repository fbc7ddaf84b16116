/*
 * Pairs the BookItemView that was clicked with its Book, so a handler gets both the view and the
 * data; both are final and set by the constructor.
 */
package com.talrenix.events;

import com.talrenix.model.Book;
import com.talrenix.views.BookItemView;

public class BookshelfItemClickedEvent {
    private final BookItemView selectedBookItemView;
    private final Book selectedBook;

    /**
     * The constructor does not check that the view shows the given book.
     */
    public BookshelfItemClickedEvent(BookItemView selectedBookItemView, Book selectedBook) {
        this.selectedBookItemView = selectedBookItemView;
        this.selectedBook = selectedBook;
    }

    public Book getSelectedBook() {
        return selectedBook;
    }

    public BookItemView getSelectedBookItemView() {
        return selectedBookItemView;
    }
}
