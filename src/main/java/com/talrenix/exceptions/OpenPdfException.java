/*
 * Open-book exception built with a null message, so the book line follows the word "null".
 */
package com.talrenix.exceptions;

public class OpenPdfException extends OpenBookException {
    protected OpenPdfException() {
        super(null);
    }
}
