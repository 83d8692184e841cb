/*
 * Checked mail exception carrying a message and an optional cause. It also holds an errorCode that
 * stays 0 unless the int constructor sets it, and a permanentFailure flag that defaults to false.
 */
package com.pelvara.oa.mail.mail;

public class MessagingException extends Exception {
    public static final long serialVersionUID = -1;
    boolean permanentFailure = false;
    public int errorCode;

    public MessagingException(String s) {
        super(s);
    }

    /**
     * Construct a new exception with a particular errorCode
     *
     * @param errorCode error code
     */
    public MessagingException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * The constructors taking a boolean and setPermanentFailure are the only ways permanentFailure
     * becomes true.
     */
    public MessagingException(String message, boolean perm) {
        super(message);
        this.permanentFailure = perm;
    }

    public MessagingException(String s, boolean perm, Throwable throwable) {
        super(s, throwable);
        this.permanentFailure = perm;
    }

    public MessagingException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public boolean isPermanentFailure() {
        return permanentFailure;
    }

    public void setPermanentFailure(boolean permanentFailure) {
        this.permanentFailure = permanentFailure;
    }

}
