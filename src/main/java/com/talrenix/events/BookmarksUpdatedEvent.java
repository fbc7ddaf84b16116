package com.talrenix.events;

/**
 * Event that is sent when bookmarks change
 */
public class BookmarksUpdatedEvent {

    /**
     * Carries no data; receivers reload bookmarks themselves.
     */
    public BookmarksUpdatedEvent() {}
}
