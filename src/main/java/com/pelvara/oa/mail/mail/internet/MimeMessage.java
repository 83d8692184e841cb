/*
 * Holds an email as header fields in a MimeHeader plus a Body tree, with cached parsed views of
 * header values such as addresses, ids and the date. parse() resets all of that and runs the
 * stream through mime4j. The inner builder turns the parser's events into a stack of messages,
 * multiparts and body parts that attach to this message. Getters parse a header once and cache the
 * result. Header mutators route through clearCachedHeader so the Date, Message-ID, References and
 * In-Reply-To caches reset, while the address caches change only through their own setters.
 * writeTo and getInputStream serialize header, blank line and body.
 */
package com.pelvara.oa.mail.mail.internet;

import com.pelvara.oa.mail.mail.Address;
import com.pelvara.oa.mail.mail.Body;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.Multipart;
import com.pelvara.oa.mail.mail.Part;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.parser.ContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;

import jakarta.mail.internet.MailDateFormat;

/**
 * A MIME message: header fields and a Body. The stream constructor parses a whole message with
 * mime4j.
 */
public class MimeMessage extends Message {
    /**
     * The address, id, reference and date fields below cache values parsed from this header; null
     * means the value has not been read yet.
     */
    protected final MimeHeader mHeader = new MimeHeader();
    protected Address[] mFrom;
    protected Address[] mTo;
    protected Address[] mCc;
    protected Address[] mBcc;
    protected Address[] mReplyTo;
    protected String mMessageId;
    protected String[] mReferences;
    protected String[] mInReplyTo;
    protected Date mSentDate;
    protected Body mBody;
    /**
     * Reported by getSize; only setSize changes it, and parse leaves it as it was.
     */
    protected int mSize;

    public MimeMessage() {
    }

    /**
     * Equivalent to creating an empty message and then calling parse on the stream.
     */
    public MimeMessage(InputStream in) throws IOException, MessagingException {
        parse(in);
    }

    /**
     * Replaces header and body with the parsed message. Content is decoded into temporary files
     * that remember their transfer encoding.
     */
    public void parse(InputStream in) throws IOException, MessagingException {
        // Every cache and the body are reset so that nothing from an earlier parse or edit
        // outlives the newly parsed header; mSize is not touched.
        mHeader.clear();
        mFrom = null;
        mTo = null;
        mCc = null;
        mBcc = null;
        mReplyTo = null;
        mMessageId = null;
        mReferences = null;
        mInReplyTo = null;
        mSentDate = null;
        mBody = null;

        // Content decoding makes body() receive already decoded bytes, and the builder's stack
        // depends on the parser's matched start and end events.
        MimeStreamParser parser = new MimeStreamParser(MimeConfig.PERMISSIVE);
        parser.setContentDecoding(true);
        parser.setNoRecurse();
        parser.setContentHandler(new MimeMessageBuilder());
        try {
            parser.parse(in);
        } catch (MimeException me) {
            // mime4j failures surface as MessagingException with the original as cause; an
            // IOException from the stream passes through unchanged.
            throw new MessagingException(me.getMessage(), me);
        }
    }

    @Override
    public Date getSentDate() {
        // The parsed date is cached until setHeader, addHeader or removeHeader touches Date, which
        // resets it through clearCachedHeader.
        if (mSentDate == null) {
            try {
                // With no Date header unfold returns null, parsing then throws, and the catch
                // leaves the result null, so the parse is retried on the next call.
                mSentDate = new MailDateFormat().parse(MimeUtility.unfold(getFirstHeader("Date")));
            } catch (Exception e) {
                // a missing or unreadable date stays null
            }
        }
        return mSentDate;
    }

    /**
     * Sets the Date header only when the message has none.
     */
    public void addSentDate(Date sentDate) {
        if (mHeader.getFirstHeader("Date") == null) {
            setSentDate(sentDate);
        }
    }

    @Override
    public void setSentDate(Date sentDate) {
        // Locale.US keeps day and month names in English; Z writes the numeric offset of the
        // default time zone, such as +0800.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        setHeader("Date", format.format(sentDate));
        // Assigned after setHeader, because setHeader clears mSentDate through clearCachedHeader.
        mSentDate = sentDate;
    }

    @Override
    public String getContentType() {
        // Without a Content-Type the MIME default text/plain is assumed, so getMimeType always has
        // a value to split.
        String contentType = getFirstHeader(MimeHeader.HEADER_CONTENT_TYPE);
        return contentType == null ? "text/plain" : MimeUtility.unfold(contentType);
    }

    @Override
    public String getDisposition() {
        String disposition = getFirstHeader(MimeHeader.HEADER_CONTENT_DISPOSITION);
        return disposition == null ? null : MimeUtility.unfold(disposition);
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public String getMimeType() {
        // Takes the value before the first ';' and lowercases it, e.g. 'Text/HTML; charset=utf-8'
        // gives 'text/html'.
        return MimeUtility.getHeaderParameter(getContentType(), null).toLowerCase();
    }

    @Override
    public boolean isMimeType(String mimeType) {
        // Case-sensitive comparison against the lowercased type, so callers must pass a lowercase
        // type to get a match.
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
    public Address[] getRecipients(RecipientType type) {
        // Each recipient list is parsed from its header once and cached; clearCachedHeader does
        // not reset these, so setRecipients is what keeps header and cache in step.
        switch (type) {
            case TO:
                if (mTo == null) {
                    mTo = Address.parse(MimeUtility.unfold(getFirstHeader("To")));
                }
                return mTo;
            case CC:
                if (mCc == null) {
                    mCc = Address.parse(MimeUtility.unfold(getFirstHeader("CC")));
                }
                return mCc;
            case BCC:
                if (mBcc == null) {
                    mBcc = Address.parse(MimeUtility.unfold(getFirstHeader("BCC")));
                }
                return mBcc;
            default:
                // Any recipient type other than TO, CC and BCC is answered with the sender list.
                return getFrom();
        }
    }

    @Override
    public void setRecipients(RecipientType type, Address[] addresses) {
        // The type picks the header name; types other than TO, CC and BCC map to From, matching
        // getRecipients.
        String name = type == RecipientType.TO ? "To" : type == RecipientType.CC ? "CC"
                : type == RecipientType.BCC ? "BCC" : "From";
        // A null or empty list removes the header instead of writing an empty field, while the
        // cache below still takes the given array.
        if (addresses == null || addresses.length == 0) {
            removeHeader(name);
        } else {
            setHeader(name, Address.toEncodedString(addresses));
        }
        switch (type) {
            case TO:
                mTo = addresses;
                break;
            case CC:
                mCc = addresses;
                break;
            case BCC:
                mBcc = addresses;
                break;
            default:
                mFrom = addresses;
                break;
        }
    }

    @Override
    public String getSubject() {
        // Unfolds the raw value and decodes encoded words; setSubject stores the text exactly as
        // it is passed.
        return MimeUtility.unfoldAndDecode(getFirstHeader("Subject"));
    }

    @Override
    public void setSubject(String subject) {
        setHeader("Subject", subject);
    }

    @Override
    public Address[] getFrom() {
        if (mFrom == null) {
            // Falls back to Sender when From is missing or empty; the result is cached, so a later
            // Sender change is not seen.
            String list = MimeUtility.unfold(getFirstHeader("From"));
            if (list == null || list.length() == 0) {
                list = MimeUtility.unfold(getFirstHeader("Sender"));
            }
            mFrom = Address.parse(list);
        }
        return mFrom;
    }

    @Override
    public void setFrom(Address from) {
        if (from != null) {
            setHeader("From", from.toEncodedString());
            mFrom = new Address[] {from};
        } else {
            mFrom = null;
        }
    }

    @Override
    public Address[] getReplyTo() {
        if (mReplyTo == null) {
            mReplyTo = Address.parse(MimeUtility.unfold(getFirstHeader("Reply-to")));
        }
        return mReplyTo;
    }

    @Override
    public void setReplyTo(Address[] replyTo) {
        // A null or empty list removes the header and clears the cache together, so header and
        // cache stay consistent.
        if (replyTo == null || replyTo.length == 0) {
            removeHeader("Reply-to");
            mReplyTo = null;
        } else {
            setHeader("Reply-to", Address.toEncodedString(replyTo));
            mReplyTo = replyTo;
        }
    }

    /**
     * The Message-ID; a message without one gets a new one.
     */
    @Override
    public String getMessageId() {
        // The header is read first; only when it is absent is an id generated, and setMessageId
        // writes it into the header so the same id is returned later and serialized by writeTo.
        if (mMessageId == null) {
            mMessageId = getFirstHeader("Message-ID");
        }
        if (mMessageId == null) {
            setMessageId(generateMessageId());
        }
        return mMessageId;
    }

    private String generateMessageId() {
        // The host is the text after the last '@' of the first From address, or 'localhost' when
        // there is no sender, no address or no '@'; an uppercased random UUID forms the left side,
        // giving '<UUID@host>'.
        String host = "localhost";
        Address[] from = getFrom();
        if (from != null && from.length > 0 && from[0].getAddress() != null) {
            int at = from[0].getAddress().lastIndexOf('@');
            if (at != -1) {
                host = from[0].getAddress().substring(at + 1);
            }
        }
        return "<" + UUID.randomUUID().toString().toUpperCase(Locale.US) + "@" + host + ">";
    }

    public void setMessageId(String messageId) {
        setHeader("Message-ID", messageId);
        // Assigned after setHeader, because setHeader clears mMessageId.
        mMessageId = messageId;
    }

    @Override
    public void setInReplyTo(String inReplyTo) {
        setHeader("In-Reply-To", inReplyTo);
    }

    public String[] getInReplyTo() {
        if (mInReplyTo == null) {
            // Returns the In-Reply-To field values as stored, not split into separate ids.
            mInReplyTo = getHeader("In-Reply-To");
        }
        return mInReplyTo;
    }

    @Override
    public String[] getReferences() {
        if (mReferences == null) {
            mReferences = getHeader("References");
        }
        return mReferences;
    }

    @Override
    public void setReferences(String references) {
        // Long reference chains are cut to the first and the newest 20 ids so the field stays
        // readable for servers with a line limit.
        final int limit = 1000;
        // Trimming applies only when the text exceeds 1000 characters and splits on whitespace
        // into more than 21 ids. For example, 30 ids keep ids[0] plus ids[10..29], 21 ids joined
        // by single spaces. A long value with 21 or fewer ids is stored unchanged.
        if (references.length() > limit) {
            String[] ids = references.split("\\s+");
            if (ids.length > 21) {
                StringBuilder sb = new StringBuilder(ids[0]);
                for (int i = ids.length - 20; i < ids.length; i++) {
                    sb.append(' ').append(ids[i]);
                }
                references = sb.toString();
            }
        }
        setHeader("References", references);
        mReferences = null;
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    @Override
    public void setBody(Body body) {
        this.mBody = body;
        // Setting any body marks the message as MIME-Version 1.0.
        setHeader("MIME-Version", "1.0");
        if (body instanceof Multipart) {
            Multipart multipart = (Multipart) body;
            // The multipart is linked back to this message, and its Content-Type, which carries
            // the boundary, replaces the message's own.
            multipart.setParent(this);
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, multipart.getContentType());
        } else if (body instanceof TextBody) {
            // A text body keeps the current MIME type but is declared UTF-8 and quoted-printable.
            // For example, with no Content-Type yet the value becomes 'text/plain;\r\n
            // charset=utf-8', which the getters read back unfolded as 'text/plain; charset=utf-8'.
            // Other body types leave Content-Type and encoding as they were.
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, String.format("%s;\r\n charset=utf-8",
                    getMimeType()));
            setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, "quoted-printable");
        }
    }

    protected String getFirstHeader(String name) {
        return mHeader.getFirstHeader(name);
    }

    @Override
    public void addHeader(String name, String value) {
        mHeader.addHeader(name, value);
        clearCachedHeader(name);
    }

    @Override
    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
        clearCachedHeader(name);
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    @Override
    public void removeHeader(String name) {
        mHeader.removeHeader(name);
        clearCachedHeader(name);
    }

    public java.util.List<String> getHeaderNames() {
        return mHeader.getHeaderNames();
    }

    /**
     * Only the Message-ID, Date, References and In-Reply-To caches are reset, with names matched
     * case-insensitively; address caches change only through their setters.
     */
    private void clearCachedHeader(String name) {
        if ("Message-ID".equalsIgnoreCase(name)) {
            mMessageId = null;
        } else if ("Date".equalsIgnoreCase(name)) {
            mSentDate = null;
        } else if ("References".equalsIgnoreCase(name)) {
            mReferences = null;
        } else if ("In-Reply-To".equalsIgnoreCase(name)) {
            mInReplyTo = null;
        }
    }

    @Override
    public void writeTo(OutputStream out) {
        try {
            // Writes the header fields, then the empty line that ends the header, then the body if
            // there is one; a message without a body ends after that blank line.
            mHeader.writeTo(out);
            out.write("\r\n".getBytes("US-ASCII"));
            if (mBody != null) {
                mBody.writeTo(out);
            }
            out.flush();
        } catch (Exception e) {
            // I/O and messaging failures are rethrown unchecked, because this override declares no
            // exceptions.
            throw new IllegalStateException("Unable to write message", e);
        }
    }

    @Override
    public InputStream getInputStream() throws MessagingException {
        // Serializes the whole message into memory on every call, so the stream reflects the
        // current header and body.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Builds this message's header and body tree from mime4j parser events.
     */
    class MimeMessageBuilder implements ContentHandler {
        /**
         * The innermost open container sits on top: this message, an embedded message, a multipart
         * or a body part; the parser's start and end events push and pop it in matched pairs.
         */
        private final LinkedList<Object> stack = new LinkedList<Object>();

        private Part currentPart() {
            // The cast assumes the top is a Part, which holds while header fields and bodies
            // arrive inside a message or body part.
            return (Part) stack.peek();
        }

        @Override
        public void startMessage() throws MimeException {
            // The first message is this object itself, so parsing fills it in place; any later
            // message is embedded and becomes the body of the enclosing part.
            if (stack.isEmpty()) {
                stack.push(MimeMessage.this);
            } else {
                MimeMessage m = new MimeMessage();
                currentPart().setBody(m);
                stack.push(m);
            }
        }

        @Override
        public void endMessage() throws MimeException {
            stack.pop();
        }

        @Override
        public void startBodyPart() throws MimeException {
            // Body parts start only inside a multipart, so the top of the stack is the
            // MimeMultipart pushed by startMultipart, which receives the new part before it is
            // pushed.
            MimeBodyPart bodyPart = new MimeBodyPart();
            ((MimeMultipart) stack.peek()).addBodyPart(bodyPart);
            stack.push(bodyPart);
        }

        @Override
        public void endBodyPart() throws MimeException {
            stack.pop();
        }

        @Override
        public void startHeader() throws MimeException {
        }

        @Override
        public void field(Field field) throws MimeException {
            // The value is taken from the raw line after the first colon and trimmed, keeping any
            // folding line breaks for the getters to unfold; a raw line without a colon falls back
            // to the parsed body.
            String raw = field.getRaw().toString();
            int colon = raw.indexOf(':');
            String value = colon == -1 ? field.getBody() : raw.substring(colon + 1).trim();
            currentPart().addHeader(field.getName(), value);
        }

        @Override
        public void endHeader() throws MimeException {
        }

        @Override
        public void preamble(InputStream is) throws MimeException, IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The text before the first boundary is kept as UTF-8 and written back by
            // MimeMultipart.writeTo; the epilogue, by contrast, is dropped.
            MimeUtility.copy(is, out);
            ((MimeMultipart) stack.peek()).setPreamble(out.toString("UTF-8"));
        }

        @Override
        public void epilogue(InputStream is) throws MimeException, IOException {
        }

        @Override
        public void startMultipart(BodyDescriptor bd) throws MimeException {
            Part part = currentPart();
            // Boundary and subtype come from the parsed Content-Type, so the multipart writes the
            // same boundary back.
            MimeMultipart multipart = new MimeMultipart(bd.getBoundary(), bd.getSubType());
            // The part keeps its parsed Content-Type; setBody would replace it.
            if (part instanceof MimeBodyPart) {
                ((MimeBodyPart) part).mBody = multipart;
            } else {
                ((MimeMessage) part).mBody = multipart;
            }
            // The parent link and the push let the following preamble and body parts attach to
            // this multipart.
            multipart.setParent(part);
            stack.push(multipart);
        }

        @Override
        public void endMultipart() throws MimeException {
            stack.pop();
        }

        @Override
        public void body(BodyDescriptor bd, InputStream in) throws MimeException, IOException {
            // Stores the already decoded content together with the header's transfer encoding.
            BinaryTempFileBody body = new BinaryTempFileBody(bd.getTransferEncoding());
            body.setContent(in);
            Part part = currentPart();
            // Only body parts record a size, the byte count of the decoded content cast to int; a
            // message body leaves mSize unchanged.
            if (part instanceof MimeBodyPart) {
                ((MimeBodyPart) part).mBody = body;
                ((MimeBodyPart) part).mSize = (int) body.getSize();
            } else {
                ((MimeMessage) part).mBody = body;
            }
        }

        @Override
        public void raw(InputStream is) throws MimeException, IOException {
            throw new UnsupportedOperationException("Not supported");
        }
    }
}
