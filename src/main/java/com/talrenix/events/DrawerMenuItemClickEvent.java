/*
 * Carries a single DrawerMenu.Action, fixed in a final field at construction and returned by
 * getAction.
 */
package com.talrenix.events;

import com.talrenix.library.fragments.DrawerMenu;

public class DrawerMenuItemClickEvent {
    private final DrawerMenu.Action action;

    public DrawerMenuItemClickEvent(DrawerMenu.Action action) {
        this.action = action;
    }

    public DrawerMenu.Action getAction() {
        return action;
    }

}
