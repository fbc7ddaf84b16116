/*
 * Open-book exception that gives no text of its own, so its message is "null" followed by the book
 * line.
 */
package com.talrenix.exceptions;

public class OpenEpubException extends OpenBookException {
    protected OpenEpubException() {
        super(null);
    }
}
