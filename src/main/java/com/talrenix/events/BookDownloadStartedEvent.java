/*
 * Wraps the book whose download has begun in a final field exposed by getBook.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

public class BookDownloadStartedEvent {
    private final Book book;

    public BookDownloadStartedEvent(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return book;
    }
}
