/*
 * Reports how a multiple selection ended, CONFIRMED or DISMISSED, together with a Vector of books;
 * both are final and the Vector is stored without copying.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

import java.util.Vector;

public class MultipleSelectionEndEvent {

    private final EndResult endResult;
    private final Vector<Book> books;

    public MultipleSelectionEndEvent(EndResult endResult, Vector<Book> books) {
        this.endResult = endResult;
        this.books = books;
    }

    public Vector<Book> getBooks() {
        return books;
    }

    public EndResult getEndResult() {
        return endResult;
    }

    /**
     * The constructor accepts any books Vector for either result; nothing here empties it on
     * DISMISSED.
     */
    public enum EndResult {
        CONFIRMED,
        DISMISSED,
    }
}
