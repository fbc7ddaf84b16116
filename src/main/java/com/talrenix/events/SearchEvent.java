package com.talrenix.events;

/**
 * Carries the text the user submitted in the library's search view.
 */
public class SearchEvent {

    private final String query;

    public SearchEvent(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
