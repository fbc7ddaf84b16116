/*
 * Reports the outcome of opening a book with two independent flags, error and exists, plus the
 * book itself.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

public class OpenBookFinishedEvent {
    private final Book selectedBook;
    private boolean error;
    private boolean exists;

    /**
     * The constructor accepts any combination of error and exists; neither flag is derived from
     * the other.
     */
    public OpenBookFinishedEvent(Book selectedBook, boolean error, boolean exists) {
        this.selectedBook = selectedBook;
        this.error = error;
        this.exists = exists;
    }

    public boolean exists() {
        return this.exists;
    }
    public Book getSelectedBook() {
        return selectedBook;
    }

    public boolean isError() {
        return error;
    }
}
