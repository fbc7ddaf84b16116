package com.talrenix.rest.utils;

/**
 * The sources (stores) a request can speak for. Each id is the text sent as the "idsource"
 * parameter; it also picks the key the request is signed with (RestHelpers).
 */
public enum IdSource {
    /**
     * The ids travel as text. TAGUSBOOKS alone selects the app's own signing key.
     */
    TAGUSBOOKS("3001"),
    CDL("1007");

    private final String id;

    IdSource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
