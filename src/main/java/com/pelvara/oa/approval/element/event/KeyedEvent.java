package com.pelvara.oa.approval.element.event;

/**
 * An event meant for the form element (or screen) whose key it carries.
 */
abstract class KeyedEvent {

    public final String key;

    KeyedEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
