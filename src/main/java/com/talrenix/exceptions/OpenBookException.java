/*
 * Checked exception whose message is the caller's text followed by a line describing the
 * application's cached book. Building one also logs that text with the book's ISBN, or "null" when
 * no book is cached.
 */
package com.talrenix.exceptions;

import com.talrenix.TalrenixApp;
import com.talrenix.model.Book;
import com.talrenix.utils.LogUtil;

public class OpenBookException extends Exception {

    public OpenBookException(String message) {
        super(message + describeBook(TalrenixApp.Companion.getInstance().getCachedBook()));
        LogUtil.logErrorOpenBook(message, TalrenixApp.Companion.getInstance().getCachedBook() != null ? TalrenixApp.Companion.getInstance().getCachedBook().getISBN() : "null" );
    }

    /**
     * Returns "\nBook: 978000 Title" for a book with ISBN 978000 and title Title, and "\nBook:
     * null" for a null book.
     */
    public static String describeBook(Book book) {
        if (book != null) {
            return "\nBook: " + book.getISBN() + " " + book.getTitulo();
        } else {
            return "\nBook: null";
        }
    }
}
