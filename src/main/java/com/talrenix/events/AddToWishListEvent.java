/*
 * Carries the id of a product as one public final field, set once when the object is built.
 */
package com.talrenix.events;

public class AddToWishListEvent {
    public final Long productId;

    public AddToWishListEvent(Long productId) {
        this.productId = productId;
    }
}
