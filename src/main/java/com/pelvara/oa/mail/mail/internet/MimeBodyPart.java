package com.pelvara.oa.mail.mail.internet;

import com.pelvara.oa.mail.mail.Body;
import com.pelvara.oa.mail.mail.BodyPart;
import com.pelvara.oa.mail.mail.Multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A MIME body part: header fields and a Body.
 */
public class MimeBodyPart extends BodyPart {
    protected final MimeHeader mHeader = new MimeHeader();
    protected Body mBody;
    protected int mSize;

    public MimeBodyPart() {
    }

    public MimeBodyPart(Body body) {
        this(body, null);
    }

    public MimeBodyPart(Body body, String mimeType) {
        if (mimeType != null) {
            addHeader(MimeHeader.HEADER_CONTENT_TYPE, mimeType);
        }
        setBody(body);
    }

    @Override
    public void addHeader(String name, String value) {
        mHeader.addHeader(name, value);
    }

    @Override
    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    public String getFirstHeader(String name) {
        return mHeader.getFirstHeader(name);
    }

    @Override
    public void removeHeader(String name) {
        mHeader.removeHeader(name);
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    /**
     * A multipart body sets the Content-Type with its boundary; a text body sets UTF-8
     * quoted-printable.
     */
    @Override
    public void setBody(Body body) {
        this.mBody = body;
        if (body instanceof Multipart) {
            Multipart multipart = (Multipart) body;
            multipart.setParent(this);
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, multipart.getContentType());
        } else if (body instanceof TextBody) {
            String contentType = String.format("%s;\r\n charset=utf-8", getMimeType());
            String name = MimeUtility.getHeaderParameter(getContentType(), "name");
            if (name != null) {
                contentType += String.format(";\r\n name=\"%s\"", name);
            }
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, contentType);
            setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, "quoted-printable");
        }
    }

    @Override
    public String getContentType() {
        String contentType = mHeader.getFirstHeader(MimeHeader.HEADER_CONTENT_TYPE);
        return contentType == null ? "text/plain" : MimeUtility.unfold(contentType);
    }

    @Override
    public String getDisposition() {
        String disposition = mHeader.getFirstHeader(MimeHeader.HEADER_CONTENT_DISPOSITION);
        return disposition == null ? null : MimeUtility.unfold(disposition);
    }

    @Override
    public String getContentId() {
        String contentId = mHeader.getFirstHeader(MimeHeader.HEADER_CONTENT_ID);
        if (contentId == null) {
            return null;
        }
        int first = contentId.indexOf('<');
        int last = contentId.lastIndexOf('>');
        return (first != -1 && last != -1) ? contentId.substring(first + 1, last) : contentId;
    }

    @Override
    public String getMimeType() {
        return MimeUtility.getHeaderParameter(getContentType(), null).toLowerCase();
    }

    @Override
    public boolean isMimeType(String mimeType) {
        return getMimeType().equals(mimeType);
    }

    @Override
    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    @Override
    public void writeTo(OutputStream out) {
        try {
            mHeader.writeTo(out);
            out.write("\r\n".getBytes("US-ASCII"));
            if (mBody != null) {
                mBody.writeTo(out);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unable to write body part", e);
        }
    }
}
