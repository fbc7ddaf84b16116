package com.talrenix.events;

/**
 * Posted when the user submits a search; an empty query clears the search.
 */
public class SearchEvent {

    /**
     * Stored as given; the library passes it straight to searchBooks.
     */
    private final String query;

    public SearchEvent(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
