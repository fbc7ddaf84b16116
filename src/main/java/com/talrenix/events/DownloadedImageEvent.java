/*
 * Has no fields; an instance conveys information only through its type.
 */
package com.talrenix.events;

public class DownloadedImageEvent {

    public DownloadedImageEvent() {
    }
}
