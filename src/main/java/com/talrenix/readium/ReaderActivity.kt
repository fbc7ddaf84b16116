/*
 * Runs the reading screen. onCreate turns the launching intent into the reader input, installs the
 * navigator fragment factory, adds or finds the navigator and wires the buttons. The ViewModel's
 * flows are mirrored into the local bookmark and highlight lists and into the navigator's
 * decorations, so each dialog works from the latest snapshot. Outline requests and failures travel
 * through the ViewModel's event channel, and each later move is saved as the progression.
 */
package com.talrenix.readium

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.talrenix.TalrenixApp
import com.talrenix.model.BookmarkReadium
import com.talrenix.model.HighlightReadium
import com.talrenix.reader.R
import com.talrenix.utils.toast
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.readium.r2.navigator.DecorableNavigator
import org.readium.r2.navigator.ExperimentalDecorator
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.SelectableNavigator
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.pdf.PdfNavigatorFragment
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import unnamed.BookStore

/**
 * The reader behind [ReaderContract]: hosts the navigator over the publication and offers what
 * [ReaderViewModel] does (bookmarks, highlights in a style, notes, the outline, the reading
 * position, finishing the book). Its result hands the contract's extras back, so the caller closes
 * the publication.
 */
@OptIn(ExperimentalDecorator::class)
class ReaderActivity : AppCompatActivity() {

    private lateinit var model: ReaderViewModel
    private lateinit var navigator: Navigator
    /**
     * Latest bookmarks from the ViewModel, replaced while the activity is at least STARTED;
     * toggleBookmark and showBookmarks read this copy.
     */
    private var bookmarks: List<BookmarkReadium> = emptyList()
    private var highlights: List<HighlightReadium> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        val input = ReaderContract.parseIntent(this)
        // super.onCreate must still run before finish; passing null keeps saved navigator
        // fragments from being restored without their factory.
        if (input == null) {
            super.onCreate(null)
            finish()
            return
        }
        // The navigator fragment is built by its factory, also when the activity is recreated; a PDF gets the PDF one.
        val pdf = input.publication.readingOrder.firstOrNull()?.type == "application/pdf"
        // Must be set before super.onCreate, because that call restores saved fragments through
        // this factory.
        supportFragmentManager.fragmentFactory =
            if (pdf) PdfNavigatorFragment.createFactory(input.publication, input.initialLocator)
            else EpubNavigatorFragment.createFactory(input.publication, input.initialLocator)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reader)
        title = input.publication.metadata.title
        // Set up front to the launching extras, so however the activity closes,
        // ReaderContract.parseResult finds the publication id and hands the publication back.
        setResult(Activity.RESULT_OK, Intent().putExtras(intent))
        model = ViewModelProvider(this, ReaderViewModel.Factory(this, input))[ReaderViewModel::class.java]

        // After recreation the fragment manager has already restored the navigator, so it is added
        // only on a fresh start; commitNow makes it findable by tag right away.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.readerContainer, if (pdf) PdfNavigatorFragment::class.java else EpubNavigatorFragment::class.java, Bundle(), NAVIGATOR_TAG)
                .commitNow()
        }
        navigator = supportFragmentManager.findFragmentByTag(NAVIGATOR_TAG) as Navigator

        findViewById<View>(R.id.previousButton).setOnClickListener { navigator.goBackward() }
        findViewById<View>(R.id.nextButton).setOnClickListener { navigator.goForward() }
        findViewById<View>(R.id.bookmarkButton).setOnClickListener { toggleBookmark() }
        findViewById<View>(R.id.bookmarksButton).setOnClickListener { showBookmarks() }
        findViewById<View>(R.id.highlightButton).setOnClickListener { highlightSelection() }
        findViewById<View>(R.id.noteButton).setOnClickListener { noteSelection() }
        findViewById<View>(R.id.highlightsButton).setOnClickListener { showHighlights() }
        findViewById<View>(R.id.outlineButton).setOnClickListener {
            model.channel.send(ReaderViewModel.Event.OpenOutlineRequested)
        }
        findViewById<View>(R.id.finishButton).setOnClickListener { confirmFinish() }

        // Events are handled only while STARTED; an outline request sent earlier waits in the
        // channel.
        model.channel.receive(this) { event ->
            when (event) {
                is ReaderViewModel.Event.OpenOutlineRequested -> showOutline()
                is ReaderViewModel.Event.Failure -> toast(event.error.message ?: "")
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Only a navigator that supports decorations gets them, all under the group name
                // "highlights".
                launch { model.highlightDecorations.collect { (navigator as? DecorableNavigator)?.applyDecorations(it, "highlights") } }
                launch { model.highlights.collect { highlights = it } }
                launch { model.bookmarksFlow.collect { bookmarks = it } }
            }
        }
        // Each move is saved as the reading position (and synced).
        lifecycleScope.launch {
            // drop(1) skips the value the flow already holds (the opening position), so only moves
            // are saved, as locator JSON text.
            navigator.currentLocator.drop(1).collect { model.saveProgression(it.toJSON().toString()) }
        }
        // Fresh start only, so a recreated activity does not open the outline again.
        if (savedInstanceState == null && model.showIndice) {
            model.channel.send(ReaderViewModel.Event.OpenOutlineRequested)
        }
    }

    /** Adds a bookmark where the reader is, or removes the one already there. */
    private fun toggleBookmark() {
        val locator = navigator.currentLocator.value
        // A bookmark matches only on equal href and equal progression; the same chapter at 0.25
        // and at 0.3 are two spots.
        val bookmark = bookmarks.firstOrNull {
            it.href == locator.href && it.locations.progression == locator.locations.progression
        }
        if (bookmark == null) {
            model.insertBookmark(locator)
            toast(getString(R.string.reader_bookmark_added))
        } else {
            model.deleteBookmark(bookmark)
            toast(getString(R.string.reader_bookmark_removed))
        }
    }

    private fun showBookmarks() {
        // Captured so the tapped index refers to the entries shown, even if the flow replaces
        // bookmarks while the dialog is open.
        val list = bookmarks
        AlertDialog.Builder(this)
            .setTitle(R.string.reader_bookmarks)
            .setItems(list.map { it.title?.takeIf { title -> title.isNotEmpty() } ?: it.href }.toTypedArray()) { _, which ->
                navigator.go(list[which].locator)
            }
            .show()
    }

    private fun highlightSelection() {
        lifecycleScope.launch {
            val navigator = navigator as? SelectableNavigator
            // currentSelection suspends, hence the coroutine; with no selectable navigator or no
            // selection, the user is asked to select text and nothing else happens.
            val selection = navigator?.currentSelection() ?: return@launch toast(getString(R.string.reader_select_text))
            chooseStyle { tint ->
                model.addHighlight(selection.locator.toJSON().toString(), tint)
                // Cleared only after a style is picked; dismissing the dialog keeps the selection.
                navigator.clearSelection()
            }
        }
    }

    private fun noteSelection() {
        lifecycleScope.launch {
            val navigator = navigator as? SelectableNavigator
            val selection = navigator?.currentSelection() ?: return@launch toast(getString(R.string.reader_select_text))
            // Notes start empty and use the fixed note color rather than a chosen tint.
            editNote("") { text ->
                model.addNote(selection.locator.toJSON().toString(), ContextCompat.getColor(this@ReaderActivity, R.color.reader_note), text)
                navigator.clearSelection()
            }
        }
    }

    private fun chooseStyle(onTint: (Int) -> Unit) {
        // The tapped style label at index which picks the tint at the same index, so both arrays
        // must share order and length.
        val tints = resources.getIntArray(R.array.reader_highlight_tints)
        AlertDialog.Builder(this)
            .setTitle(R.string.reader_highlight)
            .setItems(R.array.reader_highlight_styles) { _, which -> onTint(tints[which]) }
            .show()
    }

    private fun editNote(text: String, onText: (String) -> Unit) {
        val field = EditText(this).apply { setText(text) }
        AlertDialog.Builder(this)
            .setTitle(R.string.reader_note)
            .setView(field)
            .setPositiveButton(R.string.accept_button) { _, _ -> onText(field.text.toString()) }
            .setNegativeButton(R.string.cancel_button, null)
            .show()
    }

    /** The highlights and notes of the book; each can be gone to, restyled, annotated or deleted. */
    private fun showHighlights() {
        val list = highlights
        // Each label is the highlighted text from the stored locator, then the note if any, e.g.
        // "quote: my note"; a locator without highlighted text gives an empty quote.
        val labels = list.map { highlight ->
            val quote = Locator.fromJSON(JSONObject(highlight.locatorJson))?.text?.highlight ?: ""
            if (highlight.annotation.isEmpty()) quote else "$quote: ${highlight.annotation}"
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.reader_highlights)
            .setItems(labels.toTypedArray()) { _, which -> showHighlightActions(list[which]) }
            .show()
    }

    private fun showHighlightActions(highlight: HighlightReadium) {
        AlertDialog.Builder(this)
            .setItems(R.array.reader_markup_actions) { _, which ->
                when (which) {
                    0 -> Locator.fromJSON(JSONObject(highlight.locatorJson))?.let { navigator.go(it) }
                    1 -> chooseStyle { tint -> model.updateHighlightStyle(highlight.id, tint) }
                    2 -> editNote(highlight.annotation) { text -> model.updateNote(highlight.id, text) }
                    else -> model.deleteHighlightAndNote(highlight.id)
                }
            }
            .show()
    }

    private fun showOutline() {
        // Depth-first, each entry followed by its children, so nested chapters follow their parent
        // in one flat list.
        fun flatten(links: List<Link>): List<Link> = links.flatMap { listOf(it) + flatten(it.children) }
        val links = flatten(model.publication.tableOfContents)
        AlertDialog.Builder(this)
            .setTitle(R.string.book_index)
            .setItems(links.map { it.title ?: it.href }.toTypedArray()) { _, which -> navigator.go(links[which]) }
            .show()
    }

    private fun confirmFinish() {
        AlertDialog.Builder(this)
            .setTitle(R.string.close_book_title)
            .setMessage(R.string.close_book_text)
            .setPositiveButton(R.string.accept_button) { _, _ ->
                TalrenixApp.getInstance()!!.libraryManager!!.findBookByIsbn(model.bookISBN)?.let {
                    BookStore.getInstance()!!.finishBook(it)
                }
                finish()
            }
            .setNegativeButton(R.string.cancel_button, null)
            .show()
    }

    companion object {
        private const val NAVIGATOR_TAG = "navigator"
    }
}
