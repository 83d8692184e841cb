package com.pelvara.app.oa.approval.core;

/**
 * Thrown when an element is added under a key that the form already holds.
 */
public class ElementExistException extends Exception {
    public ElementExistException(String key) {
        super("element already exists: " + key);
    }
}
