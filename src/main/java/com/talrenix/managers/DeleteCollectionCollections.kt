package com.talrenix.managers

import com.talrenix.model.Book

/** List holding a single book, passed to the local database.
 */

class DeleteCollectionCollections (element: Book) : ArrayList<Book>() {

    /**
     * Wraps one collection so the database delete call receives a list.
     */
    init {
        add(element)
    }
}
