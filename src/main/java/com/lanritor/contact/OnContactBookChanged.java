package com.lanritor.contact;

/**
 * EventBus event posted after the local address book has changed.
 */
public class OnContactBookChanged {

    public static OnContactBookChanged create() {
        return new OnContactBookChanged();
    }
}
