/*
 * Reports a login result as an error flag plus either a message or a User, chosen by which
 * constructor is called.
 */
package com.talrenix.events;

import com.talrenix.model.User;

public class LoginFinishedEvent {

    private String message;
    private User user;
    private boolean withError;

    /**
     * Leaves user null; getUser returns null for events built this way.
     */
    public LoginFinishedEvent(boolean withError, String message) {
        this.withError = withError;
        this.message = message;
    }

    /**
     * Leaves message null; getMessage returns null for events built this way.
     */
    public LoginFinishedEvent(boolean withError, User user) {
        this.withError = withError;
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    public boolean isWithError() {
        return withError;
    }
}
