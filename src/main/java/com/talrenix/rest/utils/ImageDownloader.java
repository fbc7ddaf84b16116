package com.talrenix.rest.utils;

import android.webkit.URLUtil;

import com.talrenix.model.Book;

/** Picks which of a book's image URLs to download as its cover. */
public class ImageDownloader {

    private ImageDownloader() {
    }

    /**
     * The cover URL (the catalogue's medium image) when valid, else the first valid image URL,
     * else null.
     */
    public static String getBestImage(Book book) {
        if (book.getCoverUrl() != null && URLUtil.isValidUrl(book.getCoverUrl())) {
            return book.getCoverUrl();
        }
        if (book.getImages() != null) {
            // List order decides: the first valid URL wins, and null or invalid entries are
            // skipped.
            for (String url : book.getImages()) {
                if (URLUtil.isValidUrl(url)) {
                    return url;
                }
            }
        }
        return null;
    }
}
