/*
 * Holds a text body as a String and serves it in two forms: getInputStream gives the raw UTF-8
 * bytes, and writeTo encodes those same bytes as quoted-printable for sending. Two optional
 * Integer fields record an offset and a length within the text. They are set and read on their own
 * and do not affect either stream.
 */
package com.pelvara.oa.mail.mail.internet;

import com.pelvara.oa.mail.mail.Body;
import com.pelvara.oa.mail.mail.MessagingException;

import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A text in UTF-8, written quoted-printable. It also remembers where the user's own text lies
 * inside it, for drafts.
 */
public class TextBody implements Body {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String mBody;
    /**
     * Both stay null until their setter is called, so null means that no position was recorded.
     */
    private Integer mComposedMessageLength;
    private Integer mComposedMessageOffset;

    public TextBody(String body) {
        this.mBody = body;
    }

    public String getText() {
        return mBody;
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        // A null body yields an empty stream here, while writeTo writes nothing at all for it.
        return new ByteArrayInputStream(mBody == null ? new byte[0] : mBody.getBytes(UTF_8));
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        if (mBody != null) {
            // The false argument is the encoder's binary flag, so line breaks in the text are kept
            // as line breaks and are not escaped.
            QuotedPrintableOutputStream qp = new QuotedPrintableOutputStream(out, false);
            qp.write(mBody.getBytes(UTF_8));
            // Closing the encoder flushes any output it still holds; without it the end of the
            // text could be lost.
            qp.close();
        }
    }

    public Integer getComposedMessageLength() {
        return mComposedMessageLength;
    }

    public void setComposedMessageLength(Integer composedMessageLength) {
        this.mComposedMessageLength = composedMessageLength;
    }

    public Integer getComposedMessageOffset() {
        return mComposedMessageOffset;
    }

    public void setComposedMessageOffset(Integer composedMessageOffset) {
        this.mComposedMessageOffset = composedMessageOffset;
    }
}
