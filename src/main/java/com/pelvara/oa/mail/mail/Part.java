package com.pelvara.oa.mail.mail;

import java.io.OutputStream;

/**
 * Part 是邮件中的Part，定义标准的Part操作方法
 */
public interface Part {

    /**
     * 获取当前part的大小
     */
    int getSize();

    /**
     * Add a raw header into this part
     *
     * @param name  name of the header to add.
     * @param value value of the header to add.
     */
    void addHeader(String name, String value);

    /**
     * Set (add) a raw header in the Part.
     *
     * @param name  name of the header to set.
     * @param value value of the header to set.
     */
    void setHeader(String name, String value);

    /**
     * Return an array of all headers from this Part that match the
     * given name.
     *
     * @param name name of the field to lookup.
     */
    String[] getHeader(String name);

    /**
     * @param name of header to remove.
     */
    void removeHeader(String name);

    // Internet ContentType String for this message.
    // example: "text/plain"
    String getMimeType();

    // mime type with optional parameter attributes.
    // example: "text/plain; attrib=blah"
    String getContentType();

    // content disposition with optional parameter attributes.
    String getDisposition();

    // Content-ID (if present).
    String getContentId();

    boolean isMimeType(String mimeType);

    /**
     * This declares no checked exceptions, so implementations must deal with stream write failures
     * themselves. They cannot throw IOException to callers.
     */
    void writeTo(OutputStream outputStream);

    Body getBody();

    void setBody(Body body);
}
