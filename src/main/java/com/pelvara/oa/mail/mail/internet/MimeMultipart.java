/*
 * Represents a multipart body as a boundary, a subtype and an optional preamble, with the body
 * parts kept in the inherited mParts list. setSubType rebuilds the Content-Type string from
 * subtype and boundary. writeTo emits the preamble, each part between boundary delimiters, and the
 * closing delimiter; getInputStream buffers that output in memory.
 */
package com.pelvara.oa.mail.mail.internet;

import com.pelvara.oa.mail.mail.BodyPart;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.Multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Random;

/**
 * A multipart body with a generated boundary; "mixed" unless another subtype is set.
 */
public class MimeMultipart extends Multipart {
    private static final Random RANDOM = new Random();

    private String mPreamble;
    /**
     * Fixed for the object's life, so the Content-Type and every delimiter written agree.
     */
    private final String mBoundary;
    private String mSubType;

    public MimeMultipart() {
        this(generateBoundary(), "mixed");
    }

    public MimeMultipart(String boundary, String subType) {
        mBoundary = boundary;
        setSubType(subType);
    }

    private static String generateBoundary() {
        // '----' plus 30 random base-36 digits, uppercased, gives a 34-character boundary.
        StringBuilder sb = new StringBuilder("----");
        for (int i = 0; i < 30; i++) {
            sb.append(Integer.toString(RANDOM.nextInt(36), 36).toUpperCase(Locale.US));
        }
        return sb.toString();
    }

    public String getBoundary() {
        return mBoundary;
    }

    public String getPreamble() {
        return mPreamble;
    }

    public void setPreamble(String preamble) {
        this.mPreamble = preamble;
    }

    public String getSubType() {
        return mSubType;
    }

    public void setSubType(String subType) {
        this.mSubType = subType;
        // Rebuilt on each call, so the Content-Type always carries the boundary; e.g.
        // 'alternative' gives multipart/alternative; boundary="...".
        mContentType = String.format("multipart/%s; boundary=\"%s\"", subType, mBoundary);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        if (mPreamble != null) {
            out.write((mPreamble + "\r\n").getBytes("UTF-8"));
        }
        // With no parts, a single opening delimiter is still written before the closing one.
        if (mParts.isEmpty()) {
            out.write(("--" + mBoundary + "\r\n").getBytes("US-ASCII"));
        }
        for (BodyPart bodyPart : mParts) {
            out.write(("--" + mBoundary + "\r\n").getBytes("US-ASCII"));
            bodyPart.writeTo(out);
            // The CRLF after each part lets the next delimiter start on its own line.
            out.write("\r\n".getBytes("US-ASCII"));
        }
        out.write(("--" + mBoundary + "--\r\n").getBytes("US-ASCII"));
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeTo(out);
            return new ByteArrayInputStream(out.toByteArray());
        } catch (IOException e) {
            throw new MessagingException("Unable to write multipart", e);
        }
    }
}
