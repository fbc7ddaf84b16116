/*
 * Holds the long-clicked collection; the collection is typed as Book, so collections and books
 * share the same model class here.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

public class CollectionItemLongClickedEvent {

    private final Book selectedCollection;

    public CollectionItemLongClickedEvent(Book selectedCollection) {
        this.selectedCollection = selectedCollection;
    }

    public Book getSelectedCollection() {
        return selectedCollection;
    }
}
