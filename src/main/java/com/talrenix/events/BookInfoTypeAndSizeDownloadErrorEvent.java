/*
 * Pairs an isbn string with the Throwable reported for it; both are public final fields assigned
 * once in the constructor.
 */
package com.talrenix.events;

public class BookInfoTypeAndSizeDownloadErrorEvent {
    public final String isbn;
    public final Throwable exception;

    public BookInfoTypeAndSizeDownloadErrorEvent(String isbn, Throwable exception) {
        this.isbn = isbn;
        this.exception = exception;
    }
}
