/*
 * Static helpers for MIME data. Header values are unfolded, decoded and split into parameters.
 * Part trees are searched depth first for text or a given type. Extensions and MIME types are
 * mapped in both directions, checking the platform MimeTypeMap first and a fixed table second.
 * Content is copied or re-encoded as base64 or quoted-printable. getHeaderParameter underlies the
 * type and charset lookups of the other helpers, and the class keeps only constant tables.
 */
package com.pelvara.oa.mail.mail.internet;

import android.webkit.MimeTypeMap;

import com.pelvara.oa.mail.mail.Body;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.Multipart;
import com.pelvara.oa.mail.mail.Part;

import org.apache.james.mime4j.codec.Base64OutputStream;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Helpers for MIME header values, content types and the text of parts.
 */
public class MimeUtility {
    public static final String DEFAULT_ATTACHMENT_MIME_TYPE = "application/octet-stream";

    /**
     * Matches CRLF or a bare LF; removing it joins folded lines while the continuation's leading
     * whitespace stays.
     */
    private static final Pattern FOLD = Pattern.compile("\r?\n");

    /**
     * Fallback pairs of extension and type, searched in order; when a type appears twice,
     * getExtensionByMimeType returns the first extension listed.
     */
    private static final String[][] MIME_TYPE_BY_EXTENSION = {
            {"txt", "text/plain"}, {"htm", "text/html"}, {"html", "text/html"},
            {"csv", "text/csv"}, {"xml", "text/xml"}, {"jpg", "image/jpeg"},
            {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
            {"bmp", "image/bmp"}, {"tif", "image/tiff"}, {"tiff", "image/tiff"},
            {"pdf", "application/pdf"}, {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"},
            {"apk", "application/vnd.android.package-archive"}, {"mp3", "audio/mpeg"},
            {"amr", "audio/amr"}, {"wav", "audio/x-wav"}, {"mp4", "video/mp4"},
            {"3gp", "video/3gpp"}, {"eml", "message/rfc822"}, {"vcf", "text/x-vcard"},
    };

    public static String unfold(String s) {
        if (s == null) {
            return null;
        }
        // For example, 'a;\r\n b' becomes 'a; b'.
        return FOLD.matcher(s).replaceAll("");
    }

    /**
     * Decodes RFC 2047 encoded words.
     */
    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        // SILENT lets malformed encoded words through without reporting problems.
        return DecoderUtil.decodeEncodedWords(s, DecodeMonitor.SILENT);
    }

    public static String unfoldAndDecode(String s) {
        return decode(unfold(s));
    }

    /**
     * The named parameter of a header value such as "text/plain; charset=utf-8", without quotes;
     * a null name gives the value before the first ";". An RFC 2231 "name*" parameter is decoded.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        // Unfolded first so that parameters split across lines are still found.
        header = unfold(header);
        String[] parts = splitParameters(header);
        if (name == null) {
            // A null name returns the trimmed value before the first unquoted ';', e.g.
            // 'text/plain' from 'text/plain; charset=utf-8'.
            return parts[0].trim();
        }
        String lowerName = name.toLowerCase(Locale.US);
        // Keys are compared case-insensitively, and the first key equal to name or name* wins;
        // segments without '=' are skipped.
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            int eq = part.indexOf('=');
            if (eq == -1) {
                continue;
            }
            String key = part.substring(0, eq).trim().toLowerCase(Locale.US);
            String value = part.substring(eq + 1).trim();
            // Surrounding quotes are removed only when both are present and the value is longer
            // than one character.
            if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if (key.equals(lowerName)) {
                return value;
            }
            if (key.equals(lowerName + "*")) {
                return decodeRfc2231(value);
            }
        }
        return null;
    }

    private static String[] splitParameters(String header) {
        List<String> parts = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < header.length(); i++) {
            char c = header.charAt(i);
            // A quote toggles the quoted state, so a ';' inside name="a;b" does not split the
            // value; the quotes stay for the caller to strip.
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                parts.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        // The last segment is added after the loop, so the array always has at least one element,
        // even for an empty header.
        parts.add(current.toString());
        return parts.toArray(new String[parts.size()]);
    }

    private static String decodeRfc2231(String value) {
        // The value has the form charset'language'text; without two quotes it is returned
        // unchanged, and the language part is ignored.
        int first = value.indexOf('\'');
        int second = first == -1 ? -1 : value.indexOf('\'', first + 1);
        if (second == -1) {
            return value;
        }
        String charset = value.substring(0, first);
        String encoded = value.substring(second + 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            // A '%' followed by two hex digits becomes one byte, e.g. 'a%20b' gives 'a', a space
            // and 'b'; any other character is written as its low byte.
            if (c == '%' && i + 2 < encoded.length()
                    && Character.digit(encoded.charAt(i + 1), 16) != -1
                    && Character.digit(encoded.charAt(i + 2), 16) != -1) {
                out.write(Integer.parseInt(encoded.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        try {
            // An empty charset falls back to UTF-8; an unknown one raises
            // UnsupportedEncodingException, an IOException, and the still-encoded text is
            // returned.
            return new String(out.toByteArray(), charset.length() == 0 ? "UTF-8" : charset);
        } catch (IOException e) {
            return encoded;
        }
    }

    /**
     * The first part, depth first, whose MIME type matches; the part itself may match.
     */
    public static Part findFirstPartByMimeType(Part part, String mimeType) {
        // Multipart containers are searched but never returned themselves; leaves are matched
        // case-insensitively, and null means that no leaf matched.
        if (part.getBody() instanceof Multipart) {
            Multipart multipart = (Multipart) part.getBody();
            for (int i = 0, count = multipart.getCount(); i < count; i++) {
                Part ret = findFirstPartByMimeType(multipart.getBodyPart(i), mimeType);
                if (ret != null) {
                    return ret;
                }
            }
        } else if (part.getMimeType().equalsIgnoreCase(mimeType)) {
            return part;
        }
        return null;
    }

    /**
     * The text of a text part in its charset, or null when it is not text or has no content.
     */
    public static String getTextFromPart(Part part) {
        try {
            if (part == null || part.getBody() == null) {
                return null;
            }
            String mimeType = part.getMimeType();
            if (mimeType == null || !(mimeType.startsWith("text/") || mimeType.equals("message/rfc822"))) {
                return null;
            }
            String charset = getHeaderParameter(part.getContentType(), "charset");
            Charset cs;
            try {
                // A missing charset means UTF-8; a name the JVM rejects maps gb2312 to GBK and
                // anything else to UTF-8.
                cs = charset == null ? Charset.forName("UTF-8") : Charset.forName(charset);
            } catch (Exception e) {
                cs = "gb2312".equalsIgnoreCase(charset) ? Charset.forName("GBK") : Charset.forName("UTF-8");
            }
            Body body = part.getBody();
            if (body instanceof TextBody) {
                // A TextBody already holds a String, so its text is returned without applying the
                // charset.
                return ((TextBody) body).getText();
            }
            InputStream in = body.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return new String(out.toByteArray(), cs);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including an I/O error while reading, yields null instead of an
            // exception.
            return null;
        }
    }

    /**
     * Every text/plain and text/html leaf of the message that is not an attachment.
     */
    public static List<Part> collectTextParts(Message message) throws MessagingException {
        List<Part> parts = new ArrayList<Part>();
        collectTextParts(message, parts);
        return parts;
    }

    private static void collectTextParts(Part part, List<Part> parts) {
        // Recurses through nested multiparts, so parts of a multipart/alternative inside a
        // multipart/mixed are collected in document order.
        if (part.getBody() instanceof Multipart) {
            Multipart multipart = (Multipart) part.getBody();
            for (int i = 0, count = multipart.getCount(); i < count; i++) {
                collectTextParts(multipart.getBodyPart(i), parts);
            }
        } else {
            String disposition = part.getDisposition();
            // Only a disposition whose first token is 'attachment' excludes a part; inline or
            // missing dispositions count as body text.
            boolean attachment = disposition != null
                    && "attachment".equalsIgnoreCase(getHeaderParameter(disposition, null));
            if (!attachment && (part.isMimeType("text/plain") || part.isMimeType("text/html"))) {
                parts.add(part);
            }
        }
    }

    public static String getMimeTypeByExtension(String filename) {
        // The extension is the text after the last '.', lowercased, e.g. 'Report.PDF' gives 'pdf';
        // a name without a dot gets the default type.
        if (filename != null && filename.lastIndexOf('.') != -1) {
            String extension = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            // The platform's answer is preferred, and the table is consulted only when it has
            // none.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type != null) {
                return type;
            }
            for (String[] entry : MIME_TYPE_BY_EXTENSION) {
                if (entry[0].equals(extension)) {
                    return entry[1];
                }
            }
        }
        return DEFAULT_ATTACHMENT_MIME_TYPE;
    }

    /**
     * The file extension for a MIME type (parameters are ignored), or null when unknown.
     */
    public static String getExtensionByMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        // Parameters are dropped and the type is lowercased before lookup, so 'TEXT/HTML;
        // charset=utf-8' looks up 'text/html', which the table maps to 'htm', the first matching
        // entry.
        String type = getHeaderParameter(mimeType, null).toLowerCase(Locale.US);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (extension != null) {
            return extension;
        }
        for (String[] entry : MIME_TYPE_BY_EXTENSION) {
            if (entry[1].equals(type)) {
                return entry[0];
            }
        }
        return null;
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        // Reads until end of stream in 8 KB chunks and returns the byte count; neither stream is
        // closed.
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /**
     * Writes decoded content in the given transfer encoding; the stream out stays open.
     */
    public static void writeEncoded(InputStream in, OutputStream out, String encoding) throws IOException {
        // Closing the encoder then only flushes, so its final output reaches out without closing
        // it; the bulk write override avoids FilterOutputStream's byte-by-byte default.
        OutputStream keepOpen = new FilterOutputStream(out) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        };
        if ("base64".equalsIgnoreCase(encoding)) {
            OutputStream base64 = new Base64OutputStream(keepOpen);
            copy(in, base64);
            // close makes the encoder write its pending tail, such as base64 padding, before
            // returning.
            base64.close();
        } else if ("quoted-printable".equalsIgnoreCase(encoding)) {
            QuotedPrintableOutputStream qp = new QuotedPrintableOutputStream(keepOpen, false);
            copy(in, qp);
            qp.close();
        } else {
            // Any other encoding, including null, 7bit, 8bit and binary, copies the bytes
            // unchanged.
            copy(in, out);
        }
    }
}
