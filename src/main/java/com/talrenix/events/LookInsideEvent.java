/*
 * Carries one isbn string as a public final field set by the constructor.
 */
package com.talrenix.events;

public class LookInsideEvent {
    public final String isbn;

    public LookInsideEvent(String isbn) {
        this.isbn = isbn;
    }
}
