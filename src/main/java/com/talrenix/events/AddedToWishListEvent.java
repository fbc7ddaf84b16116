/*
 * Reports a single success flag, fixed at construction in a public final field.
 */
package com.talrenix.events;

public class AddedToWishListEvent {
    public final boolean success;

    public AddedToWishListEvent(boolean success) {
        this.success = success;
    }
}
