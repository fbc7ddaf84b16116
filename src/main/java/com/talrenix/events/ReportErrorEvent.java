/*
 * Contains no fields or detail about the error, only its type.
 */
package com.talrenix.events;

public class ReportErrorEvent {

    public ReportErrorEvent() {
    }
}
