/*
 * Plain holder for one reading-position record: a start location, the time spent reading, a mark
 * timestamp, a creator, an operation type and a converted flag. The fields are package-private, so
 * code in this package can read or change them without the accessors.
 */
package com.talrenix.model;

public class Position {
	String startLocation;
	int timeBeingReaded;
	/**
	 * Typed as Object, so callers must cast whatever value was stored here.
	 */
	Object markTimestamp;
	String creator;
	boolean converted;

	String operationType;

	public String getCreator() {
		return creator;
	}

	public Object getMarkTimestamp() {
		return markTimestamp;
	}

	public String getOperationType() {
		return operationType;
	}

	public String getStartLocation() {
		return startLocation;
	}

	public int getTimeBeingReaded() {
		return timeBeingReaded;
	}

	public boolean isConverted() {
		return converted;
	}

	public void setConverted( boolean converted ) {
		this.converted = converted;
	}

	public void setCreator( String creator ) {
		this.creator = creator;
	}

	public void setMarkTimestamp( Object markTimestamp ) {
		this.markTimestamp = markTimestamp;
	}

	public void setOperationType( String operationType ) {
		this.operationType = operationType;
	}

	public void setStartLocation( String startLocation ) {
		this.startLocation = startLocation;
	}

	public void setTimeBeingReaded( int timeBeingReaded ) {
		this.timeBeingReaded = timeBeingReaded;
	}

}
