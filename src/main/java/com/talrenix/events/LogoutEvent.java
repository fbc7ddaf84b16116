/*
 * Declares no fields; the type itself is the only information it carries.
 */
package com.talrenix.events;

public class LogoutEvent {

    public LogoutEvent() {
    }
}
