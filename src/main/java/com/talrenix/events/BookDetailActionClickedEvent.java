/*
 * Pairs a clicked action button with the book it applies to; both values are set once in the
 * constructor and read through getters.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

public class BookDetailActionClickedEvent {
    private ButtonClicked buttonClicked;

    private Book book;

    public BookDetailActionClickedEvent(ButtonClicked buttonClicked, Book book) {
        this.buttonClicked = buttonClicked;
        this.book = book;
    }

    public Book getBook() {
        return book;
    }

    public ButtonClicked getButtonClicked() {
        return buttonClicked;
    }

    /**
     * Has a single constant, DOWNLOAD_BOOK_BUTTON, so every event built here names that button or
     * null.
     */
    public enum ButtonClicked {
        DOWNLOAD_BOOK_BUTTON
    }
}
