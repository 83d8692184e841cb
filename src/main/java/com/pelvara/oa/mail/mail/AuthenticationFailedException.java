/*
 * A MessagingException subtype carrying a message and, optionally, the underlying cause of a
 * failed login.
 */
package com.pelvara.oa.mail.mail;

public class AuthenticationFailedException extends MessagingException {
    public static final long serialVersionUID = -1;

    public AuthenticationFailedException(String message) {
        super(message);
    }

    public AuthenticationFailedException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
