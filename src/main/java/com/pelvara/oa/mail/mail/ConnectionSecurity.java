/*
 * How a server connection is secured: none, STARTTLS or SSL/TLS, each optional or required.
 */
package com.pelvara.oa.mail.mail;

public enum ConnectionSecurity {
    NONE,
    STARTTLS_OPTIONAL,
    STARTTLS_REQUIRED,
    SSL_TLS_OPTIONAL,
    SSL_TLS_REQUIRED
}
