// Stand-in for PdfiumAndroid (com.shockwave.pdfium.PdfDocument), the native PDF renderer, which is not
// served: an open PDF, backed here by pdfbox-android's PDDocument.
package com.shockwave.pdfium;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }

    /** The document's information; only the title is read. */
    public static class Meta {
        String title;

        public String getTitle() {
            return title;
        }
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
