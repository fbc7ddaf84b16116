/*
 * Holds the reading state of one open book, keyed by bookISBN and bookId, and keeps its
 * highlights, notes, bookmarks and reading position in a local database through BookRepository.
 * Each write method launches a coroutine in viewModelScope that changes the local store and sends
 * a payload built by Utils to the app's streaming client, tagged "UPDATE" or "DELETE". The stored
 * highlights are combined with activeHighlightId to produce navigator decorations, so changing
 * either one re-emits the whole decoration list. UI events go out through a buffered channel.
 */
package com.talrenix.readium

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.talrenix.TalrenixApp
import com.talrenix.model.BookmarkReadium
import com.talrenix.model.HighlightReadium
import com.talrenix.readium.model.BookDatabase
import com.talrenix.utils.Utils
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.ExperimentalDecorator
import org.readium.r2.shared.UserException
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

@ExperimentalDecorator
class ReaderViewModel(context: Context, arguments: ReaderContract.Input) : ViewModel() {
    /**
     * Builds the view model by reflection through its (Context, ReaderContract.Input) constructor,
     * passing the application context rather than the caller's context; a model class without that
     * constructor makes getDeclaredConstructor throw NoSuchMethodException.
     */
    class Factory(private val context: Context, private val arguments: ReaderContract.Input) :
        ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return modelClass.getDeclaredConstructor(Context::class.java, ReaderContract.Input::class.java)
                .newInstance(context.applicationContext, arguments)
        }
    }

    val publication: Publication = arguments.publication
    val initialLocation: Locator? = arguments.initialLocator
    val showIndice: Boolean = arguments.showIndice
    val channel: EventChannel<Event> = EventChannel(Channel(Channel.BUFFERED), viewModelScope)
    val bookId: Long = arguments.bookId
    val bookISBN: String = arguments.bookISBN

    private val repository: BookRepository =
        BookRepository(BookDatabase.getDatabase(context).booksDao())

    val bookmarksFlow = repository.bookmarksFlowForBook(bookISBN)

    val highlights: Flow<List<HighlightReadium>> = repository.highlightsForBook(bookISBN)

    /**
     * A highlight id here marks that highlight as active in highlightDecorations, and null marks
     * none as active.
     */
    var activeHighlightId = MutableStateFlow<Long?>(null)

    /**
     * Built once on first access. Each emission flattens every highlight's one or two decorations
     * into a single list: highlights 3 (empty annotation) and 5 (annotation "x") with active id 5
     * give "3-highlight", "5-highlight" (active) and "5-annotation".
     */
    val highlightDecorations: Flow<List<Decoration>> by lazy {
        highlights
            .combine(activeHighlightId) { highlights, activeId ->
                highlights.fold(mutableListOf<Decoration>()) { acc, highlight ->
                    acc.apply {
                        addAll(
                            highlight.toDecorations(
                                isActive = (highlight.id == activeId)
                            )
                        )
                    }
                }
            }
    }

    private fun HighlightReadium.toDecorations(isActive: Boolean): List<Decoration> {

        // The suffix keeps the highlight and annotation decorations of one highlight apart. The
        // extras carry the highlight id under "id", so a receiver of the decoration can map it
        // back to the stored row.
        fun createDecoration(idSuffix: String, style: Decoration.Style): Decoration {
            val decorationId = "${this.id}-$idSuffix"
            // locatorJson is parsed again for each decoration, so a highlight with a note parses
            // it twice.
            val locator = Gson().fromJson(this.locatorJson, Locator::class.java)
            val extras = Bundle().apply { putLong("id", this@toDecorations.id) }

            return Decoration(
                id = decorationId,
                locator = locator,
                style = style,
                extras = extras
            )
        }

        // listOfNotNull drops the annotation mark when the annotation is empty, so each highlight
        // yields exactly one or two decorations.
        return listOfNotNull(
            createDecoration("highlight", Decoration.Style.Highlight(tint = this.tint, isActive = isActive)),
            this.annotation.takeIf { it.isNotEmpty() }?.let {
                createDecoration("annotation", DecorationStyleAnnotationMark(this.tint))
            }
        )
    }

    /**
     * Stores the row first, then syncs a highlight payload built from the tint alone. The !! calls
     * throw inside the coroutine if the app instance or its streaming client is null, and by then
     * the local insert has already happened.
     */
    fun addHighlight(locatorJson: String, tint: Int, annotation: String = ""): Job =
        viewModelScope.launch {
            repository.addHighlight(bookISBN, tint, locatorJson, annotation)
            val highlightData =
                Utils.generateHighlightDataFromInput(bookISBN, locatorJson, tint, "UPDATE")
            TalrenixApp.getInstance()!!.streamingClient!!.sendMarkupsForSync(highlightData, bookISBN)
        }

    /**
     * Inserts the same kind of row as addHighlight, but the sync payload is a note built from the
     * annotation instead of the tint.
     */
    fun addNote(locatorJson: String, tint: Int, annotation: String = ""): Job =
        viewModelScope.launch {
            repository.addHighlight(bookISBN, tint, locatorJson, annotation)
            val highlightData =
                Utils.generateNoteDataFromInput(bookISBN, locatorJson, annotation, "UPDATE")
            TalrenixApp.getInstance()!!.streamingClient!!.sendMarkupsForSync(highlightData, bookISBN)
        }

    /**
     * Unlike insertBookmark, the sync payload is sent before the local row is removed.
     */
    fun deleteBookmark(bookmarkReadium: BookmarkReadium): Job =
        viewModelScope.launch {
            val bookmarkData =
                Utils.generateBookmarkDataFromInput(bookISBN, bookmarkReadium.locator, "DELETE")
            TalrenixApp.getInstance()!!.streamingClient!!.sendMarkupsForSync(bookmarkData, bookISBN)
            repository.deleteBookmark(bookmarkReadium.id)
        }

    /**
     * Returns LiveData from the repository, while bookmarksFlow exposes the same book's bookmarks
     * as a flow.
     */
    fun getBookmarks(): LiveData<List<BookmarkReadium>> {
        return repository.bookmarksForBook(bookISBN)
    }

    fun insertBookmark(locator: Locator): Job =
        viewModelScope.launch {
            repository.insertBookmark(bookISBN, locator)
            val bookmarkData = Utils.generateBookmarkDataFromInput(bookISBN, locator, "UPDATE")
            TalrenixApp.getInstance()!!.streamingClient!!.sendMarkupsForSync(bookmarkData, bookISBN)
        }

    /**
     * The locator string is written to the library's book record and then to the repository under
     * bookId. The location payload is built from that updated book, so it carries the new locator.
     */
    fun saveProgression(locator: String): Job =
        viewModelScope.launch {
            // Without a book with this ISBN in the library, nothing is saved.
            val book = TalrenixApp.getInstance()!!.libraryManager!!.findBookByIsbn(bookISBN) ?: return@launch
            book.locator = locator
            TalrenixApp.getInstance()!!.libraryManager!!.updateBook(book)
            repository.saveProgression(locator, bookId)
            val locationData = Utils.generateLocation(book)
            TalrenixApp.getInstance()!!.streamingClient!!.sendMarkupsForSync(locationData, bookISBN)
        }

    fun updateHighlightStyle(id: Long, tint: Int, annotation: String = "") : Job =
        viewModelScope.launch {
            // Updates the row first and then re-reads it to get locatorJson for the payload. If no
            // row has this id, nothing is sent.
            repository.updateHighlightStyle(id, tint)
            val highlight = repository.highlightById(id)
            if (highlight != null) {
                val highlightData = Utils.generateHighlightDataFromInput(
                    bookISBN,
                    highlight.locatorJson,
                    tint,
                    "UPDATE"
                )
                TalrenixApp.getInstance()!!.streamingClient!!.sendMarkupsForSync(highlightData, bookISBN)
            }
        }

    fun updateNote(id: Long, annotation: String) : Job =
        viewModelScope.launch {
            // The payload uses the annotation read back from the store after the update, not the
            // argument.
            repository.updateHighlightAnnotation(id, annotation)
            val highlight = repository.highlightById(id)
            if (highlight != null) {
                val highlightData = Utils.generateNoteDataFromInput(
                    bookISBN,
                    highlight.locatorJson,
                    highlight.annotation,
                    "UPDATE"
                )
                TalrenixApp.getInstance()!!.streamingClient!!.sendMarkupsForSync(highlightData, bookISBN)
            }
        }

    fun deleteHighlightAndNote(id: Long) : Job =
        viewModelScope.launch {
            // The row is read before deletion because the payload needs its locator and
            // annotation. An empty annotation sends a highlight DELETE, and any other annotation
            // sends a note DELETE.
            val highlight = repository.highlightById(id)
            if (highlight != null) {
                if (highlight.annotation.isEmpty()) {
                    val highlightData = Utils.generateHighlightDataFromInput(
                        bookISBN,
                        highlight.locatorJson,
                        highlight.tint,
                        "DELETE"
                    )
                    TalrenixApp.getInstance()!!.streamingClient!!.sendMarkupsForSync(highlightData, bookISBN)
                } else {
                    val highlightData = Utils.generateNoteDataFromInput(
                        bookISBN,
                        highlight.locatorJson,
                        highlight.annotation,
                        "DELETE"
                    )
                    TalrenixApp.getInstance()!!.streamingClient!!.sendMarkupsForSync(highlightData, bookISBN)
                }
            }
            // Runs even when no highlight was found, in which case nothing is synced.
            repository.deleteHighlight(id)
        }

    suspend fun highlightById(id: Long) = repository.highlightById(id)

    /**
     * Events sent to the UI through channel. Failure carries the UserException to report.
     */
    sealed class Event {
        class Failure(val error: UserException) : Event()
        object OpenOutlineRequested: Event()
    }
}
