/*
 * Holds only an isbn string in a public final field set by the constructor.
 */
package com.talrenix.events;

public class BookInfoTypeAndSizeDownloadEndedEvent {
    public final String isbn;

    public BookInfoTypeAndSizeDownloadEndedEvent(String isbn) {
        this.isbn = isbn;
    }
}
