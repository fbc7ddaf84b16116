/*
 * Wraps the Book passed to the constructor in a package-private field and returns it from
 * getDownloadedBook.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

public class BookInfoUpdatedEvent {
    Book downloadedBook;

    public BookInfoUpdatedEvent(Book book) {
        this.downloadedBook = book;
    }

    public Book getDownloadedBook() {
        return downloadedBook;
    }
}
