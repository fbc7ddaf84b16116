/*
 * Mutable bean. Each field has a matching getter and setter, and nothing is checked or derived, so
 * every value, null included, passes through unchanged.
 */
package com.talrenix.model;

/** One bookmark as the streaming server keeps it: the locator JSON it points at and its title. */
public class BookmarkDTO {
	/**
	 * Holds the locator as a JSON string. It is neither parsed nor validated here.
	 */
	private String startLocation;
	private String title;
	private String operationType;
	private String creator;
	/**
	 * A new instance reports false here and 0 for markTimestamp until the setters are called.
	 */
	private boolean converted;
	private long markTimestamp;

	public String getStartLocation() {
		return startLocation;
	}

	public void setStartLocation( String startLocation ) {
		this.startLocation = startLocation;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle( String title ) {
		this.title = title;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType( String operationType ) {
		this.operationType = operationType;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator( String creator ) {
		this.creator = creator;
	}

	public boolean isConverted() {
		return converted;
	}

	public void setConverted( boolean converted ) {
		this.converted = converted;
	}

	public long getMarkTimestamp() {
		return markTimestamp;
	}

	public void setMarkTimestamp( long markTimestamp ) {
		this.markTimestamp = markTimestamp;
	}
}
