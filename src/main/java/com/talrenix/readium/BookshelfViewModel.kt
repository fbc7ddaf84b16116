package com.talrenix.readium

import androidx.lifecycle.ViewModel

/**
 * ViewModel of the bookshelf screen (BookshelfFragment); the fragment keeps its state itself and
 * uses no member of it yet.
 */
class BookshelfViewModel : ViewModel()
