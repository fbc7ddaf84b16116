package com.talrenix.ui.collection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.talrenix.TalrenixApp
import com.talrenix.managers.LibraryManager
import com.talrenix.model.Book
import com.talrenix.model.ParcelableBook
import com.talrenix.ui.base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import unnamed.BookDetailNotDownloadedFragment

@HiltViewModel
class CollectionViewModel @Inject constructor() : BaseViewModel() {

    private lateinit var listOfCollections: List<Book>
    private lateinit var activity: CollectionActivity
    var libraryManager: LibraryManager? = null
        private set
    var book: ParcelableBook? = null
        private set
    private val _showCreateDialog = MutableLiveData(false)
    private val _collectionList = MutableLiveData<List<Book>>()
    private val _addResult = MutableLiveData(AddBookColection())

    val showCreateDialog: LiveData<Boolean> get() = _showCreateDialog
    val collectionList: LiveData<List<Book>> get() = _collectionList
    val addResult: LiveData<AddBookColection> get() = _addResult

    /**
     * Must be called before hasCollection or createCollection, because both read
     * listOfCollections, which only loadCollections sets.
     */
    fun attach(activity: CollectionActivity) {
        this.activity = activity
        libraryManager = TalrenixApp.getInstance()?.getLibraryManager()
        book = activity.intent.getParcelableExtra(
            (BookDetailNotDownloadedFragment.bookInfoKey)
        )
        loadCollections()
    }

    /**
     * Asigna la coleccion elegida al libro actual y avisa a la ui
     */
    fun onCollectionSelected(selected: Book?) {
        // If there is no book in the intent, or no stored book with that ISBN, nothing is updated
        // and no result is posted.
        val updatedBook = libraryManager?.findBookByIsbn(book?.isbn)
                ?.apply { collectionId = selected?.collectionId }

        updatedBook?.let {
            libraryManager?.updateBook(it)
            // A null selection still posts success, with a null name, after the collection id is
            // cleared.
            _addResult.value = AddBookColection(selected?.titleCollection,true)
        }
    }

    /**
     * Crea una colecciones
     */
    private fun createCollectionBook(name: String): Book =
        Book().apply {
            // The new id is the last collection's id plus one. For example, if the last id is 4,
            // the new id is 5. An empty list starts at 1. A null last id gives a null id.
            collectionId = if (listOfCollections.isNotEmpty()) {
                listOfCollections[listOfCollections.size - 1].collectionId?.plus(1)
            } else {
                1L
            }
            titleCollection = name
            isCollection = true
        }.also {
            libraryManager?.addOrUpdateCollection(it)
        }


    /**
     * Obtiene las Colecciones de la BD
     */
    fun loadCollections() = viewModelScope.launch {
        // With no library manager, this falls back to an empty list.
        listOfCollections = libraryManager?.collections ?: mutableListOf()
        _collectionList.value = listOfCollections
    }

    fun requestCreateDialog() {
        _showCreateDialog.value = true
        // Shown once: an observer of a recreated screen must not open it again.
        _showCreateDialog.value = false
    }

    /**
     * Crea una coleccion y con ella un libro generico con el nuevo id;
     * ese libro generico se usa para asignar el valor y se manda a la ui si se gurdo
     */
    fun createCollection(name: String) = viewModelScope.launch {
        val originalBook = libraryManager?.findBookByIsbn(book?.isbn)
        // The collection is stored even when the original book is not found. The result is posted
        // only when the book exists.
        val newCollectionBook = createCollectionBook(name)

        originalBook?.let { book ->
            book.collectionId = newCollectionBook.collectionId
            libraryManager?.updateBook(book)

            _addResult.value = AddBookColection(newCollectionBook.titleCollection, true)
        }
    }

    /**
     * Comprobamos si la coleccion existe
     */
    fun hasCollection(name: String): Boolean = listOfCollections.any { it.titleCollection == name }


    /**
     * The defaults, a null name and success = false, mean no action has completed yet.
     */
    data class AddBookColection(
        val name: String? = null,
        val success: Boolean = false
    )
}
