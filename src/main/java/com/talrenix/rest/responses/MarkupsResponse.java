package com.talrenix.rest.responses;

import com.talrenix.model.Markup;

import java.util.List;

/** The markups of the user's books, as sent to and received from the streaming server. */
public class MarkupsResponse {

    /**
     * Stays null until set or filled from a body that has markups.
     */
    private List<Markup> markups;

    public List<Markup> getMarkups() {
        return markups;
    }

    public void setMarkups(List<Markup> markups) {
        this.markups = markups;
    }
}
