// Stand-in for the Readium Kotlin toolkit (org.readium.r2.shared.util.pdf.PdfDocument), which is not
// served: only its outline node, built from a Pdfium bookmark.
package org.readium.r2.shared.util.pdf

/**
 * It has none of Readium's document members, such as the page count; only the outline node type is
 * kept.
 */
interface PdfDocument {
    /** An outline entry: title, one-based page number and nested entries. */
    data class OutlineNode(val title: String?, val pageNumber: Int, val children: List<OutlineNode>)
}
