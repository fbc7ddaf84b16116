/*
 * Immutable book record that crosses Android component boundaries as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the eight fields in the same order, and the platform
 * uses CREATOR to rebuild instances. It also builds a cover address from a fixed prefix plus the
 * image name, and it tells whether the descriptive fields are filled in.
 */
package com.talrenix.ocr.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchBookResult implements Parcelable {
    /**
     * getCover appends imageName directly after this prefix and adds no separator.
     */
    public static final String URL_IMAGE = "https://imagessl.catalog.example/libros/0/a-";
    public final Long productId;
    public final String isbn;
    public final String imageName;
    public final String title;
    public final String author;
    public final String publisher;
    public final String synopsis;
    public final String productType;

    /**
     * The read order must mirror writeToParcel exactly, or every later field gets the wrong value;
     * the long read here is boxed into productId.
     */
    public SearchBookResult(Parcel in) {
        productId = in.readLong();
        isbn = in.readString();
        imageName = in.readString();
        title = in.readString();
        author = in.readString();
        publisher = in.readString();
        synopsis = in.readString();
        productType = in.readString();
    }

    /**
     * The platform calls this to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public SearchBookResult createFromParcel(Parcel in) {
            return new SearchBookResult(in);
        }

        @Override
        public SearchBookResult[] newArray(int size) {
            return new SearchBookResult[size];
        }
    };

    /**
     * Builds a placeholder that holds only the ISBN: id 0 and empty strings elsewhere, so
     * isComplete is false for it and getCover returns the bare prefix.
     */
    public SearchBookResult(String isbn) {
        this(0L, isbn, "", "", "", "", "", "");
    }

    public SearchBookResult(Long productId, String isbn, String imageName, String title, String author, String publisher, String synopsis, String productType) {
        this.productId = productId;
        this.isbn = isbn;
        this.imageName = imageName;
        this.title = title;
        this.author = author;
        this.publisher = publisher;
        this.synopsis = synopsis;
        this.productType = productType;
    }

    public String getAuthor() {
        return author;
    }

    public String getImageName() {
        return imageName;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getTitle() {
        return title;
    }

    /**
     * For example, imageName "x.jpg" yields the prefix immediately followed by "x.jpg"; a null
     * imageName yields the prefix plus "null" through string concatenation.
     */
    public String getCover() {
        return URL_IMAGE + imageName;
    }

    /**
     * True only when ISBN, author, title, publisher and synopsis are all non-null and not blank;
     * image name and product type are not checked.
     */
    public boolean isComplete() {
        return isbn != null && !isbn.trim().equals("") &&
                author != null && !author.trim().equals("") &&
                title != null && !title.trim().equals("") &&
                publisher != null && !publisher.trim().equals("") &&
                synopsis != null && !synopsis.trim().equals("");
    }

    public Long getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor; writeLong takes the unboxed
        // productId.
        dest.writeLong(productId);
        dest.writeString(isbn);
        dest.writeString(imageName);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(publisher);
        dest.writeString(synopsis);
        dest.writeString(productType);
    }
}
