package com.pelvara.oa.exception;

/**
 * A checked failure of the old app's own checks (e.g. a required field left empty).
 */
public class YXException extends Exception {

    private static final long serialVersionUID = 1L;

    public YXException() {
        super();
    }

    public YXException(String message) {
        super(message);
    }

    public YXException(String message, Throwable cause) {
        super(message, cause);
    }
}
