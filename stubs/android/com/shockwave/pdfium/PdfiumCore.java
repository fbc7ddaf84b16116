// Stand-in for PdfiumAndroid (com.shockwave.pdfium.PdfiumCore), the native PDF renderer, which is not
// served: the members the app calls, done with pdfbox-android (com.tom-roush:pdfbox-android), which reads
// and draws PDFs in Java.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {
    /** [context] gives pdfbox its assets (the fonts it draws with); reading a PDF without drawing it needs none. */
    public PdfiumCore(Context context) {
        if (context != null) {
            PDFBoxResourceLoader.init(context);
        }
    }

    public PdfDocument newDocument(byte[] data) throws IOException {
        return new PdfDocument(PDDocument.load(data));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** Returns a positive handle when the page exists. */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex >= 0 && pageIndex < doc.document.getNumberOfPages() ? pageIndex + 1 : -1;
    }

    /** Page width in points (72 dpi). */
    public int getPageWidth(PdfDocument doc, int index) {
        // This gives points, whereas PdfiumAndroid's getPageWidth gives pixels at screen density.
        return Math.round(doc.document.getPage(index).getCropBox().getWidth());
    }

    public int getPageHeight(PdfDocument doc, int index) {
        return Math.round(doc.document.getPage(index).getCropBox().getHeight());
    }

    /** Draws page [pageIndex] scaled into the rectangle (startX, startY, drawSizeX, drawSizeY) of [bitmap]. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        // renderAnnot is ignored here; PdfiumAndroid draws annotations only when it is true.
        try {
            float scale = drawSizeX / (float) getPageWidth(doc, pageIndex);
            Bitmap page = new PDFRenderer(doc.document).renderImage(pageIndex, scale);
            bitmap.eraseColor(Color.WHITE);
            new Canvas(bitmap).drawBitmap(page, null, new Rect(startX, startY, startX + drawSizeX, startY + drawSizeY), null);
            page.recycle();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        PdfDocument.Meta meta = new PdfDocument.Meta();
        meta.title = doc.document.getDocumentInformation().getTitle();
        return meta;
    }

    /** The outline (bookmarks) of the document, empty when it has none. */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return bookmarks(doc, doc.document.getDocumentCatalog().getDocumentOutline());
    }

    private List<PdfDocument.Bookmark> bookmarks(PdfDocument doc, PDOutlineNode node) {
        List<PdfDocument.Bookmark> list = new ArrayList<>();
        if (node == null) {
            return list;
        }
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
            bookmark.title = item.getTitle();
            try {
                PDPage page = item.findDestinationPage(doc.document);
                bookmark.pageIdx = page == null ? 0 : Math.max(0, doc.document.getPages().indexOf(page));
            } catch (IOException e) {
                bookmark.pageIdx = 0;
            }
            bookmark.children.addAll(bookmarks(doc, item));
            list.add(bookmark);
        }
        return list;
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException ignored) {
        }
    }
}
