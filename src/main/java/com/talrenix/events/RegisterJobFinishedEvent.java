/*
 * Carries a NewUser passed to the constructor and exposed through getUser; no error flag is
 * included.
 */
package com.talrenix.events;

import com.talrenix.model.NewUser;

public class RegisterJobFinishedEvent {

    private NewUser user;

    public RegisterJobFinishedEvent(NewUser user) {
        this.user = user;
    }

    public NewUser getUser() {
        return user;
    }
}
