/*
 * Holds one catalog product, strips HTML from its synopsis in place, tests its product type and
 * copies it into a SearchBookResult. Synopsis is the only field that can change, so
 * removeHtmlSynopsis must run before toSearchedBook if the copy should carry plain text.
 */
package com.talrenix.ocr.bean;

import android.text.Html;

public class Product {

    public final Long productId;
    public final String isbn;
    public final String imageName;
    public final String title;
    public final String author;
    public final String publisher;
    public String synopsis;
    private final String productType;

    public Product(Long productId, String isbn, String imageName, String title, String author, String publisher, String synopsis, String productType) {
        this.productId = productId;
        this.isbn = isbn;
        this.imageName = imageName;
        this.title = title;
        this.author = author;
        this.publisher = publisher;
        this.synopsis = synopsis;
        this.productType = productType;
    }

    /**
     * Html.fromHtml parses the markup and toString keeps only the text, so tags are dropped and
     * entities are decoded; a null synopsis becomes "" so later reads need no null check.
     */
    public void removeHtmlSynopsis(){
        if(this.synopsis != null){
            this.synopsis = Html.fromHtml(this.synopsis).toString();
        }
        else{
            this.synopsis = "";
        }
    }

    public boolean isDigital() {
        // The value is trimmed first, so " 9 " also counts; a null product type gives false.
        return productType != null && productType.trim().equals("9");
    }

    /**
     * The image name is passed on as it is, so getCover on the result adds the URL prefix to
     * it.
     */
    public SearchBookResult toSearchedBook(){
        return new SearchBookResult(productId, isbn, imageName, title, author, publisher, synopsis, productType);
    }
}
