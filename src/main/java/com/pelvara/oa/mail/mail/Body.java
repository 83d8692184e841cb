package com.pelvara.oa.mail.mail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Content of a Part: a text, a multipart or raw (transfer-encoded) data.
 */
public interface Body {
    InputStream getInputStream() throws MessagingException;

    void writeTo(OutputStream out) throws IOException, MessagingException;
}
