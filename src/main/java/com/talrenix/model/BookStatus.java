package com.talrenix.model;

/**
 * Reading status of one book as the streaming server reports it (rest/cdl/status): statusType is
 * NON_STARTED, STARTED or FINISHED, percentReaded goes from 0 to 100.
 */
public class BookStatus {

    private String statusType;
    /**
     * Whole percent only, e.g. 42 for a book 42% read.
     */
    private int percentReaded;

    public String getStatusType() {
        return statusType;
    }

    public int getPercentReaded() {
        return percentReaded;
    }
}
