/*
 * Maps a book's XML description onto a serializable object through Simple XML annotations, reading
 * Spanish element names into English fields. Product id, title and original cover are required;
 * every other annotated element may be absent. The ISBN and the plain response text carry no
 * annotation, so the parser leaves them null and only the setters fill them.
 */
package com.talrenix.rest.responses;

import com.talrenix.model.Author;
import com.talrenix.model.Publisher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the parser skip XML elements that have no matching field instead of failing.
 */
@Root(strict = false)
public class BookInfoResponse implements Serializable {

    /**
     * A missing idproducto, titulo or fotooriginal element makes parsing fail, since these three
     * omit required = false.
     */
    @Element(name = "idproducto")
    private Long productId;
    @Element(name = "titulo")
    private String title;
    @Element(name = "sinopsis", required = false)
    private String synopsis;
    /**
     * A missing precio leaves the float at 0, so a zero price cannot be told apart from an absent
     * one.
     */
    @Element(name = "precio", required = false)
    private float price;
    @Element(name = "anio", required = false)
    private String year;
    @Element(name = "editorial", required = false)
    private Publisher publiser;
    @Element(name = "fotooriginal")
    private String coverOriginal;
    /**
     * The three smaller cover sizes are optional and stay null when absent, so callers need to
     * handle nulls when they choose a cover size.
     */
    @Element(name = "fotogrande", required = false)
    private String coverBig;
    @Element(name = "fotomediana", required = false)
    private String coverMid;
    @Element(name = "fotopequenia", required = false)
    private String coverLow;
    private String isbn;

    /**
     * The parser does not fill this; callers store the raw response text here through
     * setPlainResponse.
     */
    private String plainResponse;

    /**
     * Stays null when the autores element is absent, so getAuthors can return null.
     */
    @ElementList(name = "autores", required = false)
    private ArrayList<Author> authors;
    /**
     * A missing preview element leaves the flag false.
     */
    @Element(name = "preview", required = false)
    private boolean preview;
    /**
     * With no name given, this matches an element named url.
     */
    @Element(required = false)
    private String url;

    public List<Author> getAuthors() {
        return authors;
    }

    public String getCoverBig() {
        return coverBig;
    }

    public String getCoverLow() {
        return coverLow;
    }

    public String getCoverMid() {
        return coverMid;
    }

    public String getCoverOriginal() {
        return coverOriginal;
    }

    public String getIsbn() {
        return this.isbn;
    }

    public String getPlainResponse() {
        return plainResponse;
    }

    public float getPrice() {
        return price;
    }

    public Long getProductId() {
        return productId;
    }

    public Publisher getPublisher() {
        return publiser;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getYear() {
        return year;
    }

    public boolean havePreview() {
        return preview;
    }

    public void setCoverBig(String coverBig) {
        this.coverBig = coverBig;
    }

    public void setCoverLow(String coverLow) {
        this.coverLow = coverLow;
    }

    public void setCoverMid(String coverMid) {
        this.coverMid = coverMid;
    }

    public void setCoverOriginal(String coverOriginal) {
        this.coverOriginal = coverOriginal;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setPlainResponse(String stringValue) {
        this.plainResponse = stringValue;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
