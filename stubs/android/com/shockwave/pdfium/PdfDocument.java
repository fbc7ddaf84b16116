// Stand-in for PdfiumAndroid (com.shockwave.pdfium.PdfDocument), the native PDF renderer, which is not
// served: an open PDF, backed here by the platform's android.graphics.pdf.PdfRenderer.
package com.shockwave.pdfium;

import android.graphics.pdf.PdfRenderer;
import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    final PdfRenderer renderer;

    PdfDocument(PdfRenderer renderer) {
        this.renderer = renderer;
    }

    /** An outline entry: title, zero-based page index and nested entries. */
    public static class Bookmark {
        final List<Bookmark> children = new ArrayList<>();
        String title;
        long pageIdx;

        public List<Bookmark> getChildren() {
            return children;
        }

        public String getTitle() {
            return title;
        }

        public long getPageIdx() {
            return pageIdx;
        }
    }
}
