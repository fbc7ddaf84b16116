/*
 * Holds one isbn string as a public final field fixed when constructed.
 */
package com.talrenix.events;

public class BookInfoTypeAndSizeDownloadStartedEvent {
    public final String isbn;

    public BookInfoTypeAndSizeDownloadStartedEvent(String isbn) {
        this.isbn = isbn;
    }
}
