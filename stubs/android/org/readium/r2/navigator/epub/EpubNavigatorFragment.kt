// Stand-in for the Readium Kotlin toolkit (org.readium.r2.navigator.epub.EpubNavigatorFragment), which is not
// served: instead of a web view it shows the current reading-order resource as plain selectable text, moves
// between resources, gives the selected text as a locator and draws highlights as coloured spans.
package org.readium.r2.navigator.epub

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import java.util.zip.ZipFile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.navigator.DecorableNavigator
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.ExperimentalDecorator
import org.readium.r2.navigator.SelectableNavigator
import org.readium.r2.navigator.Selection
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

@OptIn(ExperimentalDecorator::class)
class EpubNavigatorFragment private constructor(
    override val publication: Publication,
    initialLocator: Locator?
) : Fragment(), DecorableNavigator, SelectableNavigator {

    private var index = initialLocator?.let { indexOf(it.href) }?.takeIf { it >= 0 } ?: 0
    private val locator = MutableStateFlow(locatorAt(index, initialLocator?.locations?.progression ?: 0.0))
    override val currentLocator: StateFlow<Locator> get() = locator
    private val decorations = mutableMapOf<String, List<Decoration>>()
    private var textView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(requireContext()).apply { setTextIsSelectable(true) }
        textView = text
        show()
        return ScrollView(requireContext()).apply { addView(text) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        textView = null
    }

    private fun indexOf(href: String): Int =
        publication.readingOrder.indexOfFirst { it.href == href.substringBefore('#') }

    private fun locatorAt(index: Int, progression: Double): Locator {
        val link = publication.readingOrder[index]
        val title = publication.tableOfContents.firstOrNull { it.href.substringBefore('#') == link.href }?.title
        // The position counts reading-order resources, one per item, whereas Readium takes
        // positions from the publication's positions list, which can give several per resource.
        return Locator(
            link.href, link.type ?: "application/xhtml+xml", title,
            Locator.Locations(
                progression = progression, position = index + 1,
                totalProgression = (index + progression) / publication.readingOrder.size
            )
        )
    }

    /** The text of the resource at [index] of the reading order. */
    private fun resourceText(index: Int): String {
        val file = publication.file ?: return ""
        return ZipFile(file).use { zip ->
            val entry = zip.getEntry(publication.readingOrder[index].href.removePrefix("/")) ?: return ""
            val html = zip.getInputStream(entry).use { it.readBytes().toString(Charsets.UTF_8) }
            val body = html.substringAfter("<body", html).substringAfter('>').substringBefore("</body>")
            Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY).toString().trim()
        }
    }

    private fun show() {
        val view = textView ?: return
        // The resource becomes one block of plain text with its HTML markup dropped, so styles,
        // images and pagination are lost, unlike Readium, which renders each resource in a web
        // view.
        val text = SpannableString(resourceText(index))
        for (decoration in decorations.values.flatten()) {
            if (decoration.locator.href.substringBefore('#') != publication.readingOrder[index].href) continue
            val quote = decoration.locator.text?.highlight ?: continue
            val before = decoration.locator.text?.before ?: ""
            val start = text.indexOf(before + quote).takeIf { it >= 0 }?.plus(before.length) ?: text.indexOf(quote)
            if (start < 0 || quote.isEmpty()) continue
            val style = decoration.style
            val span: Any = if (style is Decoration.Style.Highlight) BackgroundColorSpan(style.tint) else UnderlineSpan()
            text.setSpan(span, start, start + quote.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        view.setText(text, TextView.BufferType.SPANNABLE)
        view.setBackgroundColor(Color.WHITE)
    }

    private fun move(to: Int, progression: Double, completion: () -> Unit): Boolean {
        if (to !in publication.readingOrder.indices) return false
        index = to
        locator.value = locatorAt(to, progression)
        show()
        completion()
        return true
    }

    /**
     * The progression is kept in the locator, but the text is not scrolled to it, unlike Readium,
     * which opens the resource at that progression.
     */
    override fun go(locator: Locator, animated: Boolean, completion: () -> Unit): Boolean =
        move(indexOf(locator.href), locator.locations.progression ?: 0.0, completion)

    override fun go(link: Link, animated: Boolean, completion: () -> Unit): Boolean =
        move(indexOf(link.href), 0.0, completion)

    /**
     * This moves a whole resource at a time, while Readium's paginated navigator first turns the
     * pages within the current resource.
     */
    override fun goForward(animated: Boolean, completion: () -> Unit): Boolean = move(index + 1, 0.0, completion)

    override fun goBackward(animated: Boolean, completion: () -> Unit): Boolean = move(index - 1, 0.0, completion)

    override suspend fun applyDecorations(decorations: List<Decoration>, group: String) {
        this.decorations[group] = decorations
        show()
    }

    override suspend fun currentSelection(): Selection? {
        val view = textView ?: return null
        val start = view.selectionStart
        val end = view.selectionEnd
        if (start < 0 || end <= start) return null
        val text = view.text.toString()
        return Selection(
            locator.value.copy(
                locations = locator.value.locations.copy(progression = start.toDouble() / text.length),
                text = Locator.Text(
                    before = text.substring(maxOf(0, start - 30), start),
                    highlight = text.substring(start, end),
                    after = text.substring(end, minOf(text.length, end + 30))
                )
            )
        )
    }

    override fun clearSelection() {
        textView?.clearFocus()
        textView?.let { android.text.Selection.removeSelection(it.text as Spannable) }
    }

    companion object {
        /** The factory the activity installs before it creates its fragments. */
        fun createFactory(publication: Publication, initialLocator: Locator? = null): FragmentFactory =
            object : FragmentFactory() {
                override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                    if (className == EpubNavigatorFragment::class.java.name) EpubNavigatorFragment(publication, initialLocator)
                    else super.instantiate(classLoader, className)
            }
    }
}
