/*
 * Holds one book's metadata and carries it between Android components as a Parcelable. It can be
 * built from three sources: a Book, a BookInfoResponse or a SearchBookResult. writeToParcel and
 * the Parcel constructor must handle the fields in exactly the same sequence, because a Parcel is
 * read back by position and not by name. isComplete reports whether the core text fields are
 * filled in. The Book and SearchBookResult constructors set price to -1, and the BookInfoResponse
 * constructor copies the price from the response.
 */
package com.talrenix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrenix.ocr.bean.SearchBookResult;
import com.talrenix.rest.responses.BookInfoResponse;

public class ParcelableBook implements Parcelable {

	/**
	 * Android finds this static field by name to rebuild instances. createFromParcel hands the
	 * Parcel to the Parcel constructor below.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ParcelableBook createFromParcel( Parcel in ) {
			return new ParcelableBook( in );
		}

		public ParcelableBook[] newArray( int size ) {
			return new ParcelableBook[size];
		}
	};
	private String title;
	private String titleCollection;
	private String isbn;
	private String authorName;
	private String publisher;
	private String year;
	private boolean isPdf = false;
	private String cover;
	private int size;
	private String synopsis;
	/**
	 * Starts as an empty string, so books built from a Book or a SearchBookResult write "" here
	 * rather than null.
	 */
	private String url = ""; // Url to download the book

	/**
	 * Only the BookInfoResponse constructor changes this, so the other two sources always mark a
	 * preview as available.
	 */
	private boolean preview = true;
	private int progress;
	private Long productId;
	private float price;
	private Long collectionId;
	private String locator, pathDownload;

	/**
	 * The title is passed through Book.getTituloFiltrado, and the other fields are copied
	 * directly; url and preview keep their field defaults.
	 */
	public ParcelableBook( Book book ) {
		title = Book.getTituloFiltrado( book.getTitulo() );
		titleCollection = book.getTitleCollection();
		isbn = book.getISBN();
		authorName = book.getAutor();
		publisher = book.getEditorial();
		cover = book.getCoverUrl();
		synopsis = book.getSinopsis();
		year = book.getYear();
		isPdf = book.isPDF();
		size = book.getBytesSize();
		progress = book.getProgress();
		productId = book.getBookId();
		collectionId = book.getCollectionId();
		locator = book.getLocator();
		pathDownload = book.getPathDownload();
		price = -1;
	}

	/**
	 * Check if the book has all the information necessary
	 * 
	 * @return If has all the information necessary
	 */
	public boolean isComplete() {
		// isbn, authorName and title are rejected when blank after trimming, but publisher and
		// synopsis only when empty; a publisher of " " passes while an authorName of " " fails. A
		// book from a BookInfoResponse with no authors gets " " as its author, so it is never
		// complete.
		if ( isbn == null || isbn.trim().isEmpty() ) {
			return false;
		} else if ( authorName == null || authorName.trim().isEmpty() ) {
			return false;
		} else if ( title == null || title.trim().isEmpty() ) {
			return false;
		} else if ( publisher == null || publisher.isEmpty() ) {
			return false;
		} else if ( synopsis == null || synopsis.isEmpty() ) {
			return false;
		}

		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeString( title );
		dest.writeString( isbn );
		dest.writeString( authorName );
		dest.writeString( publisher );
		dest.writeString( cover );
		dest.writeString( synopsis );
		dest.writeString( year );
		dest.writeInt( isPdf ? 1 : 0 );
		dest.writeInt( size );
		dest.writeString( url );
		dest.writeInt( progress );
		dest.writeLong( productId );
		dest.writeInt( preview ? 1 : 0 );
		dest.writeFloat( price );
		dest.writeLong( collectionId != null ? collectionId : 0 );
		dest.writeString( locator );
		dest.writeString( pathDownload );
	}

	/**
	 * Only the first author's name is used; with a null or empty author list the author becomes a
	 * single space. progress starts at 0, and url, preview and price come from the response.
	 */
	public ParcelableBook( BookInfoResponse response ) {

		if ( response.getAuthors() != null && response.getAuthors().size() > 0 ) {
			authorName = response.getAuthors().get( 0 ).getName();
		} else {
			authorName = " ";
		}

		publisher = response.getPublisher().getName();

		isbn = response.getIsbn();
		synopsis = response.getSynopsis();
		title = Book.getTituloFiltrado( response.getTitle() );
		year = response.getYear();
		url = response.getUrl();
		cover = response.getCoverBig();
		progress = 0;
		productId = response.getProductId();
		preview = response.havePreview();
		price = response.getPrice();
	}

	/**
	 * Create a {@link ParcelableBook} from a {@link SearchBookResult}
	 * 
	 * @param result The {@link SearchBookResult} with the book information
	 */
	public ParcelableBook( SearchBookResult result ) {
		// Unlike the other two sources, the title is not passed through Book.getTituloFiltrado.
		// year, url, size and collectionId keep their defaults.
		authorName = result.author;
		publisher = result.publisher;
		isbn = result.isbn;
		synopsis = result.synopsis;
		title = result.title;
		progress = 0;
		productId = result.productId;
		cover = result.getCover();
		price = -1;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them. Any int other than 1 becomes
	 * false, and collectionId is never null afterwards because a missing value was written as 0.
	 */
	public ParcelableBook( Parcel in ) {
		title = in.readString();
		isbn = in.readString();
		authorName = in.readString();
		publisher = in.readString();
		cover = in.readString();
		synopsis = in.readString();
		year = in.readString();
		isPdf = (in.readInt() == 1 ? true : false);
		size = in.readInt();
		url = in.readString();
		progress = in.readInt();
		productId = in.readLong();
		preview = (in.readInt() == 1 ? true : false);
		price = in.readFloat();
		collectionId = in.readLong();
		locator = in.readString();
		pathDownload = in.readString();
	}

	public String getAuthorName() {
		return authorName;
	}

	public Long getCollectionId() {
		return collectionId;
	}

	public String getCover() {
		return cover;
	}

	public String getIsbn() {
		return isbn;
	}

	public float getPrice() {
		return price;
	}

	public Long getProductId() {
		return productId;
	}

	public int getProgress() {
		return progress;
	}

	public String getPublisher() {
		return publisher;
	}

	public int getSize() {
		return size;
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

	/**
	 * @return whether the book has a preview
	 */
	public boolean havePreview() {
		return preview;
	}

	public boolean isPdf() {
		return isPdf;
	}
}
