/*
 * Signals that the local store's database cannot be opened; only the message-only constructor
 * explicitly marks the failure as not permanent.
 */
package com.pelvara.oa.mail.mail.store;

import com.pelvara.oa.mail.mail.MessagingException;

/**
 * The local store's database cannot be opened.
 */
public class UnavailableStorageException extends MessagingException {
    public static final long serialVersionUID = -1;

    public UnavailableStorageException(String message) {
        super(message);
        setPermanentFailure(false);
    }

    public UnavailableStorageException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
