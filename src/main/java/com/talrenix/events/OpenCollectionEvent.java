/*
 * Holds a Book in a final field set at construction and returned by getSelectedCollection.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

/**
 * The selected collection to open
 */
public class OpenCollectionEvent {
    private final Book collection;

    public OpenCollectionEvent(Book collection) {
        this.collection = collection;
    }

    public Book getSelectedCollection() {
        return collection;
    }
}
