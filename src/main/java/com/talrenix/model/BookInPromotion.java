package com.talrenix.model;

/** A book the partner has in promotion (rest/cdl/booksInPromotionDetailed). */
public class BookInPromotion {

    /**
     * No setters or constructor: only reflection fills these fields.
     */
    private String isbn;
    private String title;

    public String getIsbn() {
        return isbn;
    }

    public String getTitle() {
        return title;
    }
}
