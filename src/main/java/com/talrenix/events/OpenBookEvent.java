/*
 * Carries the Book to open and a showIndice flag, both set by the constructor and read through
 * getters.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

public class OpenBookEvent {
    private final Book selectedBook;
    /**
     * Not final, but no method here changes it after construction.
     */
    private boolean showIndice;

    public OpenBookEvent(Book selectedBook, boolean showIndice) {
        this.selectedBook = selectedBook;
        this.showIndice = showIndice;
    }

    public Book getSelectedBook() {
        return selectedBook;
    }

    public boolean getShowIndice() {
        return showIndice;
    }

}
