/*
 * Wraps only a Book reference, with no separate progress value, exposed by getBook.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

public class DownloadingProgressChanged {
    private Book book;
    public DownloadingProgressChanged(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return book;
    }

}
