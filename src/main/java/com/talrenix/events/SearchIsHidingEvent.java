/*
 * Holds nothing; its counterpart SearchIsShowingEvent carries a Menu instead.
 */
package com.talrenix.events;

public class SearchIsHidingEvent {

    public SearchIsHidingEvent() {
    }
}
