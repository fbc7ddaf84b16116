package com.talrenix.managers

import com.talrenix.model.Book

/** List holding a single book, passed to the local database.
 */

class UpdateBookBooks (element: Book) : ArrayList<Book>() {

    /**
     * Wraps one book so the database save call receives a list.
     */
    init {
        add(element)
    }
}
