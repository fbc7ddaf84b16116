/*
 * Holds the selected Book in a final field assigned once by the constructor and returned by
 * getSelectedBook.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

public class ShowNotDownloadedBookDetailPopupEvent {
    private final Book selectedBook;

    public ShowNotDownloadedBookDetailPopupEvent(Book selectedBook) {
        this.selectedBook = selectedBook;
    }

    public Book getSelectedBook() {
        return selectedBook;
    }
}
