/*
 * Wraps a map from string keys to book statuses, returned as the live field rather than a copy.
 */
package com.talrenix.rest.responses;

import com.talrenix.model.BookStatus;

import java.util.HashMap;

public class BookStatusResponse {

    private HashMap<String, BookStatus> bookStatusMap;

    public HashMap<String, BookStatus> getBookStatuses() {
        return bookStatusMap;
    }
}
