package com.talrenix.managers

import com.talrenix.model.Book

/** List holding a single book, passed to the local database.
 */

class UpdateCollectionCollections (element: Book) : ArrayList<Book>() {

    /**
     * Wraps one collection so the database update call receives a list.
     */
    init {
        add(element)
    }

}
