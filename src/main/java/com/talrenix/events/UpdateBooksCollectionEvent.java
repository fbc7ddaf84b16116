/*
 * Carries a boxed Long collection id, so callers can pass null; getIdCollection returns it
 * unchanged.
 */
package com.talrenix.events;

public class UpdateBooksCollectionEvent {
    private final Long idCollection;

    public UpdateBooksCollectionEvent(Long idCollection) {
        this.idCollection = idCollection;
    }

    public Long getIdCollection() {
        return idCollection;
    }
}
