/*
 * Carries the Android Menu handed to the constructor, returned unchanged by getMenu.
 */
package com.talrenix.events;

import android.view.Menu;

public class SearchIsShowingEvent {

    private final Menu menu;

    public SearchIsShowingEvent(Menu menu) {
        this.menu = menu;
    }

    public Menu getMenu() {
        return menu;
    }
}
