/*
 * Contains no data; only the class of an instance means anything.
 */
package com.talrenix.events;

public class PreparingReportEvent {

    public PreparingReportEvent() {
    }
}
