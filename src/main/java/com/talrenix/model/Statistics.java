/*
 * Read-only holder for four reading statistics, all kept as strings; it has no setters and its
 * fields are package-private.
 */
package com.talrenix.model;

import java.io.Serializable;

public class Statistics implements Serializable {
	String booksReaded;
	String chunksPerHour;
	String hoursPerBook;
	String totalHoursReading;

	public String getBooksReaded() {
		return booksReaded;
	}

	public String getChunksPerHour() {
		return chunksPerHour;
	}

	public String getHoursPerBook() {
		return hoursPerBook;
	}

	public String getTotalHoursReading() {
		return totalHoursReading;
	}

}
