/*
 * Mutable bean. Each field has a plain getter and setter, and nothing is validated, converted or
 * compared, so whatever the caller or deserializer sets is returned unchanged.
 */
package com.talrenix.model;

/**
 * One highlight as the streaming server keeps it: the locator JSON where it starts and ends, the
 * quoted text and the colour as six hex digits (RRGGBB).
 */
public class HighlightDTO {
	/**
	 * Kept as a locator JSON string. It is not parsed, and nothing checks that the end lies after
	 * the start.
	 */
	private String startLocation;
	private String endLocation;
	private String quote;
	/**
	 * Stored as text exactly as set. For example, "FF0000" stays that string, and a value without
	 * six hex digits is not rejected.
	 */
	private String color;
	/**
	 * Defaults to false until set.
	 */
	private boolean publicAccess;
	private String operationType;
	private String creator;
	/**
	 * Defaults to 0 until set.
	 */
	private long markTimestamp;

	public String getStartLocation() {
		return startLocation;
	}

	public void setStartLocation( String startLocation ) {
		this.startLocation = startLocation;
	}

	public String getEndLocation() {
		return endLocation;
	}

	public void setEndLocation( String endLocation ) {
		this.endLocation = endLocation;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote( String quote ) {
		this.quote = quote;
	}

	public String getColor() {
		return color;
	}

	public void setColor( String color ) {
		this.color = color;
	}

	public boolean isPublicAccess() {
		return publicAccess;
	}

	public void setPublicAccess( boolean publicAccess ) {
		this.publicAccess = publicAccess;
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

	public long getMarkTimestamp() {
		return markTimestamp;
	}

	public void setMarkTimestamp( long markTimestamp ) {
		this.markTimestamp = markTimestamp;
	}
}
