package com.pelvara.app.oa.approval.core;

/**
 * Thrown when a form holds no element under the key asked for.
 */
public class ElementNotExistException extends Exception {
    public ElementNotExistException(String key) {
        super("element does not exist: " + key);
    }
}
