/*
 * Picks a downloader for each book. Only a PDF with useCDN true gets the CDN downloader. Every
 * other case, such as an EPUB, or a PDF with useCDN false, gets the EPUB downloader with the
 * session and device id.
 */
package com.talrenix.utils;

import com.talrenix.TalrenixApp;
import com.talrenix.model.Book;

public class BookDownloaderFactory {

    public static BookDownloader getBookDownloaderForBook(Book book, SessionManager sessionMgr, String deviceId, boolean useCDN) {
        TalrenixApp app = TalrenixApp.Companion.getInstance();
        if (book.isPDF() && useCDN) {
            return new CDNPdfBookDownloader(app.streamingClient);
        } else {
            return new EpubBookDownloader(app.streamingClient, sessionMgr, deviceId);
        }
    }

}
