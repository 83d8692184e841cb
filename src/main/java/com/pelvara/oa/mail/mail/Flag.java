package com.pelvara.oa.mail.mail;

/**
 * Flags of a message. The IMAP system flags come first; the X_ flags are kept only in the local
 * store.
 */
public enum Flag {
    DELETED,
    SEEN,
    ANSWERED,
    FLAGGED,
    DRAFT,
    RECENT,
    FORWARD,
    X_DESTROYED,
    X_SEND_FAILED,
    X_SEND_IN_PROGRESS,
    X_DOWNLOADED_FULL,
    X_DOWNLOADED_PARTIAL
}
