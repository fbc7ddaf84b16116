/*
 * Carries a ParcelableBook in a public final field, unlike the sibling events that use Book.
 */
package com.talrenix.events;

import com.talrenix.model.ParcelableBook;

public class BookInfoUpdatedNeeded {
    public final ParcelableBook book;

    public BookInfoUpdatedNeeded(ParcelableBook book) {
        this.book = book;
    }
}
