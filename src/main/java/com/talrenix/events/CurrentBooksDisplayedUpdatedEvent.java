/*
 * Holds a Vector of books; the reference is stored and returned as is, so changes to that Vector
 * show through getBooks.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

import java.util.Vector;

public class CurrentBooksDisplayedUpdatedEvent {

    private final Vector<Book> books;

    public CurrentBooksDisplayedUpdatedEvent(Vector<Book> books) {
        this.books = books;
    }

    public Vector<Book> getBooks() {
        return books;
    }
}
