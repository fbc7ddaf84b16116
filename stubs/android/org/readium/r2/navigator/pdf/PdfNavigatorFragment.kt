// Stand-in for the Readium Kotlin toolkit (org.readium.r2.navigator.pdf.PdfNavigatorFragment), which is not
// served: shows the current page of a PDF publication as a bitmap drawn by the Pdfium stand-in, and moves between
// pages; its locators carry the page as position (and as the "page=N" fragment).
package org.readium.r2.navigator.pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.shockwave.pdfium.PdfiumCore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.navigator.Navigator
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

class PdfNavigatorFragment private constructor(
    override val publication: Publication,
    private val initialLocator: Locator?
) : Fragment(), Navigator {

    // Opened once the fragment has a context (the renderer takes its fonts from the app's assets).
    private val core by lazy { PdfiumCore(requireContext()) }
    private val document by lazy { core.newDocument(publication.file!!.readBytes()) }
    private val pageCount by lazy { core.getPageCount(document) }
    private val locator by lazy {
        MutableStateFlow(locatorAt(initialLocator?.let { pageOf(it) }?.takeIf { it in 1..pageCount } ?: 1))
    }
    private val page: Int get() = locator.value.locations.position!!
    override val currentLocator: StateFlow<Locator> get() = locator
    private var imageView: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val image = ImageView(requireContext()).apply { adjustViewBounds = true; setBackgroundColor(Color.WHITE) }
        imageView = image
        show()
        return image
    }

    override fun onDestroyView() {
        super.onDestroyView()
        imageView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        core.closeDocument(document)
    }

    /** The one-based page of [locator]: its position, else its "page=N" fragment. */
    private fun pageOf(locator: Locator): Int? =
        locator.locations.position
            ?: (locator.locations.fragments + locator.href.substringAfter('#', ""))
                .firstNotNullOfOrNull { it.removePrefix("page=").toIntOrNull() }

    private fun locatorAt(page: Int): Locator {
        val title = outline(publication.tableOfContents).lastOrNull { (pageOf(it) ?: 1) <= page }?.title
        val progression = (page - 1).toDouble() / pageCount
        return Locator(
            publication.readingOrder.first().href, "application/pdf", title,
            Locator.Locations(
                fragments = listOf("page=$page"), progression = progression, position = page,
                totalProgression = progression
            )
        )
    }

    private fun outline(links: List<Link>): List<Locator> =
        links.flatMap { listOf(Locator(it.href, "application/pdf", it.title)) + outline(it.children) }

    private fun show() {
        val view = imageView ?: return
        val index = page - 1
        // The page is drawn at its size in points, one pixel per point, and only this page is
        // shown, unlike Readium's PDF navigator, which lays the pages out in a scrollable view.
        val width = core.getPageWidth(document, index)
        val height = core.getPageHeight(document, index)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        core.renderPageBitmap(document, bitmap, index, 0, 0, width, height, false)
        view.setImageBitmap(bitmap)
    }

    private fun move(to: Int?, completion: () -> Unit): Boolean {
        if (to == null || to !in 1..pageCount) return false
        locator.value = locatorAt(to)
        show()
        completion()
        return true
    }

    override fun go(locator: Locator, animated: Boolean, completion: () -> Unit): Boolean = move(pageOf(locator), completion)

    override fun go(link: Link, animated: Boolean, completion: () -> Unit): Boolean =
        move(pageOf(Locator(link.href, "application/pdf")) ?: 1, completion)

    override fun goForward(animated: Boolean, completion: () -> Unit): Boolean = move(page + 1, completion)

    override fun goBackward(animated: Boolean, completion: () -> Unit): Boolean = move(page - 1, completion)

    companion object {
        /** The factory the activity installs before it creates its fragments. */
        fun createFactory(publication: Publication, initialLocator: Locator? = null): FragmentFactory =
            object : FragmentFactory() {
                override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                    if (className == PdfNavigatorFragment::class.java.name) PdfNavigatorFragment(publication, initialLocator)
                    else super.instantiate(classLoader, className)
            }
    }
}
