/*
 * Wraps a Book in a package-private, non-final field, unlike the final field in
 * ShowNotDownloadedBookDetailPopupEvent.
 */
package com.talrenix.events;

import com.talrenix.model.Book;

public class ShowDownloadedBookDetailPopupEvent {
	Book selectedBook;
	
	public ShowDownloadedBookDetailPopupEvent(Book selectedBook) {
        this.selectedBook = selectedBook;
	}

    public Book getSelectedBook() {
        return selectedBook;
    }

}
