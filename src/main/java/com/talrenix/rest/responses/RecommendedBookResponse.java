/*
 * Gson model of one recommendation entry that maps p_-prefixed JSON keys to fields and converts
 * the entry into a RecommendedBook. The ISBN is not sent as its own field but is cut out of the
 * image URL, and the price string is parsed leniently to a float.
 */
package com.talrenix.rest.responses;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ImageUrlFormatter;
import unnamed.RecommendedBook;

public class RecommendedBookResponse {

    /**
     * Boxed, so a missing p_pid_orig leaves the id null.
     */
    @SerializedName("p_pid_orig")
    private Long id;
    @SerializedName("p_img")
    private String imageUrl;
    @SerializedName("p_name")
    private String title;
    @SerializedName("p_url")
    private String url;
    @SerializedName("p_price")
    private String price;

    /**
     * Returns -1 when no price is given or it holds no digits. Example: "12,95 €" reads the comma
     * as the decimal point and keeps only digits and dots, giving 12.95.
     */
    public float getPricebook() {
        float priceBook = -1;

        String digits = price == null ? "" : price.replace(',', '.').replaceAll("[^\\d.]", "");
        if(!digits.isEmpty())
        {
            // Float.valueOf throws NumberFormatException when the kept text is not a single
            // number, e.g. a lone "." or "1.234.56" from several dots.
            priceBook = Float.valueOf(digits);
        }
        return priceBook;
    }

    /**
     * loadImageSync blocks the calling thread until the cover image is fetched and decoded; the
     * other overload takes a bitmap that is already loaded.
     */
    public RecommendedBook toRecommendedBook(ImageLoader imageLoader){
        return new RecommendedBook(getId(), getTitle(), imageLoader.loadImageSync(getImageUrl()), getIsbn(), getPricebook());
    }

    public RecommendedBook toRecommendedBook(Bitmap bitmap) {
        return new RecommendedBook(getId(), getTitle(), bitmap, getIsbn(), getPricebook());
    }

    /**
     * Formatting only affects this result; getIsbn still reads the raw imageUrl.
     */
    public String getFormattedImageUrl(){
        return ImageUrlFormatter.formatImageUrl(imageUrl);
    }

    public Long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Takes everything after the last slash and removes ".jpg": "covers/123.jpg" gives "123". With
     * no slash the whole URL is used, and imageUrl must be non-null.
     */
    public String getIsbn(){
        return getImageUrl().substring(
                getImageUrl().lastIndexOf("/") + 1).replace(".jpg", "");
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "RecommendedBookResponse{" +
                "id=" + id +
                ", title='" + title + '\'' +
                '}';
    }
}
