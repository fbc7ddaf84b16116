// Stand-in for the Readium Kotlin toolkit (org.readium.r2.shared.publication.Publication, Metadata, Link),
// which is not served: a publication opened from an EPUB or a PDF file (title, identifier, reading order, table of
// contents), with only the members the app calls.
package org.readium.r2.shared.publication

import com.shockwave.pdfium.PdfiumCore
import java.io.File
import java.net.URI
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.readium.r2.shared.util.pdf.PdfDocument
import unnamed.buildBookmarkNode

/** A link to a resource of the publication; [href] is absolute within the publication (starts with "/"). */
data class Link(
    val href: String,
    val type: String? = null,
    val title: String? = null,
    val children: List<Link> = emptyList()
)

data class Metadata(
    val title: String,
    val identifier: String? = null
)

class Publication(
    val metadata: Metadata,
    val readingOrder: List<Link> = emptyList(),
    val tableOfContents: List<Link> = emptyList(),
    val file: File? = null
) {
    /** Nothing stays open: the EPUB is read fully by [open]. */
    fun close() {}

    companion object {
        private const val OPF = "http://www.idpf.org/2007/opf"
        private const val DC = "http://purl.org/dc/elements/1.1/"
        private const val OPS = "http://www.idpf.org/2007/ops"

        /** The href of a PDF publication's one resource, as Readium names it. */
        const val PDF_HREF = "/publication.pdf"

        /**
         * Opens a PDF [file] as Readium does: one PDF link in the reading order, the outline as table of contents
         * (links to "#page=N"); else the EPUB [file]: its OPF package (metadata, spine) and its navigation (EPUB 3 nav or NCX).
         */
        fun open(file: File): Publication = if (file.extension.equals("pdf", true)) openPdf(file) else ZipFile(file).use { zip ->
            fun xml(path: String): Document? = zip.getEntry(path.removePrefix("/"))?.let { entry ->
                zip.getInputStream(entry).use {
                    DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().parse(it)
                }
            }
            val container = xml("META-INF/container.xml") ?: throw IllegalArgumentException("Not an EPUB: $file")
            val opfPath = "/" + container.getElementsByTagNameNS("*", "rootfile").elements().first().getAttribute("full-path")
            val opf = xml(opfPath) ?: throw IllegalArgumentException("Missing package document $opfPath")

            val uniqueId = opf.documentElement.getAttribute("unique-identifier")
            val identifiers = opf.getElementsByTagNameNS(DC, "identifier").elements()
            val identifier = (identifiers.firstOrNull { it.getAttribute("id") == uniqueId } ?: identifiers.firstOrNull())
                ?.textContent?.trim()
            val title = opf.getElementsByTagNameNS(DC, "title").elements().firstOrNull()?.textContent?.trim() ?: ""

            val items = opf.getElementsByTagNameNS(OPF, "item").elements().associateBy { it.getAttribute("id") }
            // Every itemref goes into the reading order, including linear="no" ones, while Readium
            // leaves non-linear spine items out of it.
            val readingOrder = opf.getElementsByTagNameNS(OPF, "itemref").elements().mapNotNull { ref ->
                items[ref.getAttribute("idref")]?.let { Link(resolve(opfPath, it.getAttribute("href")), it.getAttribute("media-type")) }
            }

            val nav = items.values.firstOrNull { "nav" in it.getAttribute("properties").split(" ") }
            val ncxId = opf.getElementsByTagNameNS(OPF, "spine").elements().firstOrNull()?.getAttribute("toc")
            val ncx = items[ncxId] ?: items.values.firstOrNull { it.getAttribute("media-type") == "application/x-dtbncx+xml" }
            val toc = when {
                nav != null -> resolve(opfPath, nav.getAttribute("href")).let { path ->
                    xml(path)?.getElementsByTagNameNS("*", "nav")?.elements()
                        ?.firstOrNull { it.getAttributeNS(OPS, "type") == "toc" }
                        ?.let { navLinks(path, it) }
                }
                ncx != null -> resolve(opfPath, ncx.getAttribute("href")).let { path ->
                    xml(path)?.getElementsByTagNameNS("*", "navMap")?.elements()?.firstOrNull()?.let { ncxLinks(path, it) }
                }
                else -> null
            } ?: emptyList()

            Publication(Metadata(title, identifier), readingOrder, toc, file)
        }

        private fun openPdf(file: File): Publication {
            val core = PdfiumCore(null)
            val document = core.newDocument(file.readBytes())
            try {
                fun links(nodes: List<PdfDocument.OutlineNode>): List<Link> = nodes.map {
                    Link("$PDF_HREF#page=${it.pageNumber}", "application/pdf", it.title, links(it.children))
                }
                val title = core.getDocumentMeta(document).title?.takeIf { it.isNotBlank() } ?: file.nameWithoutExtension
                val link = Link(PDF_HREF, "application/pdf", title)
                return Publication(Metadata(title), listOf(link), links(core.getTableOfContents(document).map { it.buildBookmarkNode() }), file)
            } finally {
                core.closeDocument(document)
            }
        }

        private fun org.w3c.dom.NodeList.elements(): List<Element> =
            (0 until length).map { item(it) }.filterIsInstance<Element>()

        private fun Element.childElements(localName: String): List<Element> =
            childNodes.elements().filter { it.localName == localName }

        /** Resolves [href] against the document at [base]; both absolute within the publication. */
        private fun resolve(base: String, href: String): String =
            URI(null, null, base, null).resolve(URI(null, null, href.substringBefore('#'), null)).path +
                (href.substringAfter('#', "").takeIf { it.isNotEmpty() }?.let { "#$it" } ?: "")

        /** EPUB 3: nav > ol > li > (a | span) [ol]. */
        private fun navLinks(base: String, parent: Element): List<Link> =
            parent.childElements("ol").flatMap { it.childElements("li") }.mapNotNull { li ->
                val label = li.childElements("a").firstOrNull() ?: li.childElements("span").firstOrNull() ?: return@mapNotNull null
                Link(resolve(base, label.getAttribute("href")), title = label.textContent.trim(), children = navLinks(base, li))
            }

        /** EPUB 2: navMap > navPoint (navLabel/text, content@src, navPoint*). */
        private fun ncxLinks(base: String, parent: Element): List<Link> =
            parent.childElements("navPoint").map { point ->
                val title = point.childElements("navLabel").firstOrNull()?.childElements("text")?.firstOrNull()?.textContent?.trim()
                val src = point.childElements("content").firstOrNull()?.getAttribute("src") ?: ""
                Link(resolve(base, src), title = title, children = ncxLinks(base, point))
            }
    }
}
