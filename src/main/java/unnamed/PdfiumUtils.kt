/*
 * Renders the first page of a Pdfium document to a bitmap and converts its bookmark tree
 * recursively into outline nodes.
 */
package unnamed

import android.graphics.Bitmap
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore
import com.talrenix.utils.LogUtil
import org.readium.r2.shared.util.pdf.PdfDocument as PdfOutline

fun PdfiumCore.renderPageToBitmap(pdfDocument: PdfDocument): Bitmap? {
    var bitmap: Bitmap? = null
    try {
        openPage(pdfDocument, 0)

        val width: Int = getPageWidth(pdfDocument, 0)
        val height: Int = getPageHeight(pdfDocument, 0)

        val bmp: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        renderPageBitmap(pdfDocument, bmp, 0, 0,
                0, width, height, false
        )
        bitmap = bmp
    } catch (e: Exception) {
        LogUtil.e(e)
    } catch (e: OutOfMemoryError) {
        LogUtil.e(e)
    }
    return bitmap
}

/**
 * Page indices are zero-based here and one-based in the outline, so a bookmark at index 0 maps to
 * page 1.
 */
fun PdfDocument.Bookmark.buildBookmarkNode(): PdfOutline.OutlineNode {
    return PdfOutline.OutlineNode(
            title,
            1 + pageIdx.toInt(),
            children.map { child: PdfDocument.Bookmark ->
                child.buildBookmarkNode()
            })
}

fun PdfiumCore.renderPage(pdfDocument: PdfDocument): Bitmap? {
    return renderPageToBitmap(pdfDocument)
}

fun PdfDocument.Bookmark.convertBookmark(): PdfOutline.OutlineNode {
    return buildBookmarkNode()
}
