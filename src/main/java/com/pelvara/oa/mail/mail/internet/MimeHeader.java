package com.pelvara.oa.mail.mail.internet;

import org.apache.james.mime4j.codec.EncoderUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ordered header fields of a message or body part.
 */
public class MimeHeader {
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    public static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    public static final String HEADER_CONTENT_ID = "Content-ID";
    /** Where the store keeps a part whose content is not yet loaded (an IMAP section). */
    public static final String HEADER_ANDROID_ATTACHMENT_STORE_DATA = "X-Android-Attachment-StoreData";

    private final List<String[]> mFields = new ArrayList<String[]>();

    public String getFirstHeader(String name) {
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                return field[1];
            }
        }
        return null;
    }

    public void addHeader(String name, String value) {
        mFields.add(new String[] {name, value});
    }

    public void setHeader(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        removeHeader(name);
        addHeader(name, value);
    }

    /**
     * The values of every field of that name, in order, or null when there is none.
     */
    public String[] getHeader(String name) {
        List<String> values = new ArrayList<String>();
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                values.add(field[1]);
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[values.size()]);
    }

    public void removeHeader(String name) {
        for (Iterator<String[]> it = mFields.iterator(); it.hasNext(); ) {
            if (it.next()[0].equalsIgnoreCase(name)) {
                it.remove();
            }
        }
    }

    public List<String> getHeaderNames() {
        List<String> names = new ArrayList<String>();
        for (String[] field : mFields) {
            names.add(field[0]);
        }
        return names;
    }

    public void clear() {
        mFields.clear();
    }

    /**
     * Writes the fields, leaving out the store-internal one. A non-ASCII value of an unstructured
     * field is written as encoded words; Content-* fields keep their parameters and go out as
     * UTF-8.
     */
    public void writeTo(OutputStream out) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 1024);
        for (String[] field : mFields) {
            if (HEADER_ANDROID_ATTACHMENT_STORE_DATA.equalsIgnoreCase(field[0])) {
                continue;
            }
            String value = field[1];
            if (!isAscii(value) && !field[0].regionMatches(true, 0, "Content-", 0, 8)) {
                value = EncoderUtil.encodeIfNecessary(value, EncoderUtil.Usage.TEXT_TOKEN,
                        field[0].length() + 2);
            }
            writer.write(field[0] + ": " + value + "\r\n");
        }
        writer.flush();
    }

    private static boolean isAscii(String s) {
        for (int i = 0, len = s.length(); i < len; i++) {
            if (s.charAt(i) >= 0x80) {
                return false;
            }
        }
        return true;
    }
}
