package com.pelvara.oa.mail.mail.store;

/**
 * Thrown from a queued command when the account's storage cannot be used right now; the
 * controller puts the command back in the queue.
 */
public class UnavailableAccountException extends RuntimeException {
    public static final long serialVersionUID = -1;

    public UnavailableAccountException() {
        super("please try again later");
    }

    public UnavailableAccountException(Throwable cause) {
        super("please try again later", cause);
    }
}
