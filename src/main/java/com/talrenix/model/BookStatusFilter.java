package com.talrenix.model;

import com.talrenix.reader.R;

/** The status filters the bookshelf can apply to the library, each with its display name. */
public enum BookStatusFilter {
    /**
     * Each constant carries a string resource id for its label; values() returns them in this
     * order.
     */
    READING(R.string.filter_name_reading),
    READED(R.string.filter_name_readed),
    NOT_READED(R.string.filter_name_not_readed),
    NEW(R.string.filter_name_new),
    DOWNLOADED(R.string.filter_name_downloaded),
    ONLINE(R.string.filter_name_online),
    COLLECTIONS(R.string.filter_name_collections);

    private final int nameResourceId;

    BookStatusFilter(int nameResourceId) {
        this.nameResourceId = nameResourceId;
    }

    public int getNameResourceId() {
        return nameResourceId;
    }
}
