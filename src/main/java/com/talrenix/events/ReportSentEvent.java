/*
 * An empty class whose instances carry meaning through their type alone.
 */
package com.talrenix.events;

public class ReportSentEvent {

    public ReportSentEvent() {
    }
}
