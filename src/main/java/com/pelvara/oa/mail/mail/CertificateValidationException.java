/*
 * A MessagingException subtype carrying a message and, optionally, the cause; serialVersionUID is
 * fixed at -1.
 */
package com.pelvara.oa.mail.mail;

public class CertificateValidationException extends MessagingException {
    public static final long serialVersionUID = -1;

    public CertificateValidationException(String message) {
        super(message);
    }

    public CertificateValidationException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
