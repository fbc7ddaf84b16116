package com.talrenix.model;

import java.io.Serializable;

/** One entry of a book's table of contents: the position it starts at and its title. */
public class Chapter implements Serializable {

	/**
	 * Where the chapter starts; reads as 0 when never set.
	 */
	private int position;
	private String title;

	public int getPosition() {
		return position;
	}

	public void setPosition( int position ) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle( String title ) {
		this.title = title;
	}
}
