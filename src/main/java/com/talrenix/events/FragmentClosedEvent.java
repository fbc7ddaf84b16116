/*
 * Declares no fields; an instance signals only through its type.
 */
package com.talrenix.events;

public class FragmentClosedEvent {

    public FragmentClosedEvent(){}
}
