/*
 * Has an empty constructor and no fields, so it carries no collection id.
 */
package com.talrenix.events;

public class ResetCollectionEvent {

    public ResetCollectionEvent(){
    }
}
