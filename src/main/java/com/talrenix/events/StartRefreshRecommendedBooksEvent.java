/*
 * Defines no fields; an instance is a bare signal identified by its type.
 */
package com.talrenix.events;

public class StartRefreshRecommendedBooksEvent {

    public StartRefreshRecommendedBooksEvent() {
    }
}
