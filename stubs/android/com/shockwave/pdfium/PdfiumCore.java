// Stand-in for PdfiumAndroid (com.shockwave.pdfium.PdfiumCore), the native PDF renderer, which is not
// served: the members the app calls, done with the platform's android.graphics.pdf.PdfRenderer.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.io.IOException;

public class PdfiumCore {
    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return new PdfDocument(new PdfRenderer(fd));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.renderer.getPageCount();
    }

    /** Returns a positive handle when the page exists (pages are opened again when rendered). */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex >= 0 && pageIndex < doc.renderer.getPageCount() ? pageIndex + 1 : -1;
    }

    /** Page width in pixels (PdfRenderer measures in points at 72 dpi). */
    public int getPageWidth(PdfDocument doc, int index) {
        try (PdfRenderer.Page page = doc.renderer.openPage(index)) {
            return page.getWidth();
        }
    }

    public int getPageHeight(PdfDocument doc, int index) {
        try (PdfRenderer.Page page = doc.renderer.openPage(index)) {
            return page.getHeight();
        }
    }

    /** Draws page [pageIndex] scaled into the rectangle (startX, startY, drawSizeX, drawSizeY) of [bitmap]. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        try (PdfRenderer.Page page = doc.renderer.openPage(pageIndex)) {
            bitmap.eraseColor(Color.WHITE);
            Matrix matrix = new Matrix();
            matrix.setScale(drawSizeX / (float) page.getWidth(), drawSizeY / (float) page.getHeight());
            matrix.postTranslate(startX, startY);
            page.render(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), matrix,
                    PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
    }

    public void closeDocument(PdfDocument doc) {
        doc.renderer.close();
    }
}
