/*
 * Holds the Book selected by a long click in a final field returned by getSelectedBook.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

public class BookshelfItemLongClickedEvent {

    private final Book selectedBook;

    public BookshelfItemLongClickedEvent(Book selectedBook) {
        this.selectedBook = selectedBook;
    }

    public Book getSelectedBook() {
        return selectedBook;
    }
}
