/*
 * Adapts between this package's mail model and Jakarta Mail. session builds a Properties-backed
 * Session whose keys are prefixed with the protocol name, given an "s" suffix under SSL/TLS, and
 * protocol returns the matching store or transport name, so both must get the same settings to
 * agree. The copy helpers move a message across by writing it to bytes and parsing those on the
 * other side, and they map flags both ways, carrying FORWARD as the "$Forwarded" keyword. Each
 * Jakarta exception these helpers catch is passed through wrap.
 */
package com.pelvara.oa.mail.mail.store;

import com.pelvara.oa.mail.mail.AuthenticationFailedException;
import com.pelvara.oa.mail.mail.CertificateValidationException;
import com.pelvara.oa.mail.mail.ConnectionSecurity;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.ServerSettings;
import com.pelvara.oa.mail.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.Properties;

import javax.net.ssl.SSLException;

import jakarta.mail.Flags;
import jakarta.mail.Header;
import jakarta.mail.Session;

/**
 * The bridge to Jakarta Mail, which speaks IMAP, POP3 and SMTP for the stores and the transport.
 */
public final class JakartaMail {
    /**
     * Connect and read timeout in milliseconds (30 seconds), used for both the connectiontimeout
     * and timeout properties.
     */
    static final int TIMEOUT = 30000;

    private JakartaMail() {
    }

    /**
     * A session for one server. protocol is "imap", "pop3" or "smtp"; SSL uses the "s" variant
     * of the protocol. Optional security accepts any certificate.
     */
    public static Session session(ServerSettings settings, String protocol) {
        Properties props = new Properties();
        boolean ssl = settings.connectionSecurity == ConnectionSecurity.SSL_TLS_OPTIONAL
                || settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED;
        // Property prefix: protocol "imap" with SSL_TLS_REQUIRED gives "mail.imaps.", so every key
        // below targets the SSL provider; with STARTTLS or no security it stays "mail.imap.".
        String p = "mail." + protocol + (ssl ? "s" : "") + ".";
        props.put(p + "connectiontimeout", String.valueOf(TIMEOUT));
        props.put(p + "timeout", String.valueOf(TIMEOUT));
        if (settings.connectionSecurity == ConnectionSecurity.STARTTLS_OPTIONAL
                || settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            props.put(p + "starttls.enable", "true");
        }
        if (settings.connectionSecurity == ConnectionSecurity.STARTTLS_REQUIRED) {
            props.put(p + "starttls.required", "true");
        }
        // The two optional modes set ssl.trust to "*", so the certificate of any host is accepted;
        // the required modes keep the default trust checks.
        if (settings.connectionSecurity == ConnectionSecurity.SSL_TLS_OPTIONAL
                || settings.connectionSecurity == ConnectionSecurity.STARTTLS_OPTIONAL) {
            props.put(p + "ssl.trust", "*");
        }
        // For IMAP, peek keeps fetching from setting SEEN on the server, and partialfetch off
        // makes a body arrive in one piece instead of in chunks.
        if ("imap".equals(protocol)) {
            props.put(p + "peek", "true");
            props.put(p + "partialfetch", "false");
        }
        if ("smtp".equals(protocol)) {
            // SMTP authentication is on only when a non-empty username is set; a null or ""
            // username sends without AUTH.
            props.put(p + "auth", String.valueOf(settings.username != null && settings.username.length() > 0));
        }
        return Session.getInstance(props);
    }

    /**
     * Same SSL test as session, so the name matches the property prefix: "smtp" under
     * SSL_TLS_OPTIONAL becomes "smtps".
     */
    public static String protocol(ServerSettings settings, String protocol) {
        boolean ssl = settings.connectionSecurity == ConnectionSecurity.SSL_TLS_OPTIONAL
                || settings.connectionSecurity == ConnectionSecurity.SSL_TLS_REQUIRED;
        return ssl ? protocol + "s" : protocol;
    }

    /**
     * Turns a Jakarta Mail failure into this package's exceptions.
     */
    public static MessagingException wrap(Exception e) {
        // Order matters: authentication failure is checked first, then the whole cause chain is
        // walked, so an SSLException nested several causes deep still becomes
        // CertificateValidationException, with the inner message and the outer exception as cause.
        if (e instanceof jakarta.mail.AuthenticationFailedException) {
            return new AuthenticationFailedException(e.getMessage(), e);
        }
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof CertificateException || t instanceof SSLException) {
                return new CertificateValidationException(t.getMessage(), e);
            }
        }
        // An exception already of this package's type is returned as it is rather than wrapped
        // again.
        if (e instanceof MessagingException) {
            return (MessagingException) e;
        }
        return new MessagingException(e.getMessage(), e);
    }

    /**
     * The whole Jakarta message parsed into a MimeMessage.
     */
    static void readInto(jakarta.mail.Message source, MimeMessage target)
            throws MessagingException {
        try {
            // The whole raw message, attachments included, is buffered in memory before parsing.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            source.writeTo(out);
            target.parse(new ByteArrayInputStream(out.toByteArray()));
        } catch (IOException e) {
            throw new MessagingException("Unable to read message", e);
        } catch (jakarta.mail.MessagingException e) {
            throw wrap(e);
        }
    }

    /**
     * Copies the header fields of the Jakarta message into the target.
     */
    static void copyHeaders(jakarta.mail.Part source, com.pelvara.oa.mail.mail.Part target)
            throws MessagingException {
        try {
            Enumeration<Header> headers = source.getAllHeaders();
            while (headers.hasMoreElements()) {
                Header header = headers.nextElement();
                target.addHeader(header.getName(), header.getValue());
            }
        } catch (jakarta.mail.MessagingException e) {
            throw wrap(e);
        }
    }

    /**
     * A Jakarta message made from the message's MIME text.
     */
    static jakarta.mail.internet.MimeMessage toJakarta(Session session, Message message)
            throws MessagingException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            message.writeTo(out);
            return new jakarta.mail.internet.MimeMessage(session, new ByteArrayInputStream(out.toByteArray()));
        } catch (jakarta.mail.MessagingException e) {
            throw wrap(e);
        }
    }

    static void setFlags(jakarta.mail.Message source, Message target) throws MessagingException {
        try {
            Flags flags = source.getFlags();
            // Each flag is set explicitly to true or false, so a flag the Jakarta message lacks is
            // cleared on the target rather than left as it was.
            target.setFlag(Flag.SEEN, flags.contains(Flags.Flag.SEEN));
            target.setFlag(Flag.ANSWERED, flags.contains(Flags.Flag.ANSWERED));
            target.setFlag(Flag.FLAGGED, flags.contains(Flags.Flag.FLAGGED));
            target.setFlag(Flag.DELETED, flags.contains(Flags.Flag.DELETED));
            target.setFlag(Flag.DRAFT, flags.contains(Flags.Flag.DRAFT));
            target.setFlag(Flag.RECENT, flags.contains(Flags.Flag.RECENT));
            // FORWARD has no system flag in Jakarta Mail and travels as the user keyword
            // "$Forwarded".
            target.setFlag(Flag.FORWARD, flags.contains("$Forwarded"));
        } catch (jakarta.mail.MessagingException e) {
            throw wrap(e);
        }
    }

    /**
     * The Jakarta flags for these flags; those without a server meaning are left out.
     */
    static Flags toFlags(Flag[] flags) {
        Flags result = new Flags();
        for (Flag flag : flags) {
            switch (flag) {
                case SEEN:
                    result.add(Flags.Flag.SEEN);
                    break;
                case ANSWERED:
                    result.add(Flags.Flag.ANSWERED);
                    break;
                case FLAGGED:
                    result.add(Flags.Flag.FLAGGED);
                    break;
                case DELETED:
                    result.add(Flags.Flag.DELETED);
                    break;
                case DRAFT:
                    result.add(Flags.Flag.DRAFT);
                    break;
                case FORWARD:
                    result.add("$Forwarded");
                    break;
                // RECENT and every flag not listed above reach this branch and are dropped.
                default:
                    break;
            }
        }
        return result;
    }

    static Flags toFlags(Message message) {
        // Goes through the array form so both overloads share one mapping.
        return toFlags(message.getFlags().toArray(new Flag[0]));
    }
}
