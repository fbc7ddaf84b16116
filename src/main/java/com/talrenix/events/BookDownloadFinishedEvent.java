/*
 * Reports the end of a download for a book, with an error flag and a message; the three values are
 * fixed by the constructor and read through getters.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

public class BookDownloadFinishedEvent {
    private final Book book;
    private boolean error;
    private final String errorMessage;

    /**
     * errorMessage is stored as passed regardless of the error flag; nothing here checks that the
     * two agree.
     */
    public BookDownloadFinishedEvent(Book book, boolean error, String errorMessage) {
        this.book = book;
        this.error = error;
        this.errorMessage = errorMessage;
    }

    public Book getBook() {
        return book;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public boolean isError() {
        return error;
    }
}
