package com.talrenix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The markups of one book as they travel to and from the streaming server: the reading position
 * and the highlights, notes and bookmarks. Lists missing from a server answer stay empty.
 */
public class Markup {
	private String isbn;
	/**
	 * Null unless set; unlike the lists it has no default.
	 */
	private Position position;
	/**
	 * Setters store the given list itself, so later changes made by the caller show through; null
	 * is accepted.
	 */
	private List<HighlightDTO> highlights = new ArrayList<>();
	private List<NoteDTO> notes = new ArrayList<>();
	private List<BookmarkDTO> bookmarks = new ArrayList<>();

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn( String isbn ) {
		this.isbn = isbn;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition( Position position ) {
		this.position = position;
	}

	public List<HighlightDTO> getHighlights() {
		return highlights;
	}

	public void setHighlights( List<HighlightDTO> highlights ) {
		this.highlights = highlights;
	}

	public List<NoteDTO> getNotes() {
		return notes;
	}

	public void setNotes( List<NoteDTO> notes ) {
		this.notes = notes;
	}

	public List<BookmarkDTO> getBookmarks() {
		return bookmarks;
	}

	public void setBookmarks( List<BookmarkDTO> bookmarks ) {
		this.bookmarks = bookmarks;
	}
}
