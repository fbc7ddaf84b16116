/*
 * Carries an isbn string and the Throwable raised for it, both as public final fields set at
 * construction.
 */
package com.talrenix.events;

public class BookInfoDownloadErrorEvent {
    public final String isbn;
    public final Throwable exception;

    public BookInfoDownloadErrorEvent(String isbn, Throwable exception) {
        this.isbn = isbn;
        this.exception = exception;
    }
}
