/*
 * Holds a boxed Boolean error flag, so unlike a primitive it can be null.
 */
package com.talrenix.events;

public class LibrarySyncCompleteEvent {

    public final Boolean error;

    public LibrarySyncCompleteEvent(Boolean error) {
        this.error = error;
    }
}
