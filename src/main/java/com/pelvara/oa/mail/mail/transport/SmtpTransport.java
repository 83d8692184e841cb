/*
 * Sends a message over SMTP through Jakarta Mail. The constructor decodes the smtp URI into
 * settings and builds one session from them. sendMessage gathers the envelope recipients, reparses
 * the message into a Jakarta MimeMessage, connects through open and closes the connection in a
 * finally block. The Jakarta transport object is created on the first open and reused after that,
 * but because every send ends with close, a send normally opens a fresh connection.
 */
package com.pelvara.oa.mail.mail.transport;

import com.pelvara.oa.mail.mail.Address;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.ServerSettings;
import com.pelvara.oa.mail.mail.Store;
import com.pelvara.oa.mail.mail.Transport;
import com.pelvara.oa.mail.mail.store.JakartaMail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;

/**
 * Sends mail over SMTP through Jakarta Mail.
 */
public class SmtpTransport extends Transport {
    private final ServerSettings mSettings;
    private final Session mSession;
    private jakarta.mail.Transport mTransport;

    public SmtpTransport(String uri) throws MessagingException {
        try {
            mSettings = decodeUri(uri);
        } catch (IllegalArgumentException e) {
            throw new MessagingException("Error while decoding transport URI", e);
        }
        mSession = JakartaMail.session(mSettings, "smtp");
    }

    /**
     * Reads an "smtp[+tls|+ssl][+]://[auth:]user:password@host:port" URI.
     */
    public static ServerSettings decodeUri(String uri) {
        return Store.decodeUri(uri, "smtp", "SMTP", 465, 25);
    }

    public static String createUri(ServerSettings server) {
        return Store.createUri("smtp", server);
    }

    @Override
    public void open() throws MessagingException {
        try {
            if (mTransport == null) {
                // The protocol name passed to the session comes from the settings through
                // JakartaMail.protocol rather than being fixed to smtp.
                mTransport = mSession.getTransport(JakartaMail.protocol(mSettings, "smtp"));
            }
            if (!mTransport.isConnected()) {
                // Credentials are sent only for a non-empty username; otherwise null user and
                // password are passed, so no login is made.
                boolean auth = mSettings.username != null && mSettings.username.length() > 0;
                mTransport.connect(mSettings.host, mSettings.port, auth ? mSettings.username : null,
                        auth ? mSettings.password : null);
            }
        } catch (jakarta.mail.MessagingException e) {
            throw JakartaMail.wrap(e);
        }
    }

    /**
     * Sends to every TO, CC and BCC address; the Bcc field itself is not transmitted.
     */
    @Override
    public void sendMessage(Message message) throws MessagingException {
        List<InternetAddress> recipients = new ArrayList<InternetAddress>();
        // Recipients are collected in TO, CC, BCC order; the same address appearing in two fields
        // is not merged.
        for (Message.RecipientType type : new Message.RecipientType[] {
                Message.RecipientType.TO, Message.RecipientType.CC, Message.RecipientType.BCC}) {
            Address[] addresses = message.getRecipients(type);
            if (addresses != null) {
                for (Address address : addresses) {
                    try {
                        // Strict parsing rejects malformed addresses, and one bad address stops
                        // the whole send before any connection is made.
                        recipients.add(new InternetAddress(address.getAddress(), true));
                    } catch (jakarta.mail.internet.AddressException e) {
                        throw new MessagingException("Invalid recipient " + address.getAddress(), true, e);
                    }
                }
            }
        }
        // Checked before connecting, so a message without recipients never opens a connection.
        if (recipients.isEmpty()) {
            throw new MessagingException("Message has no recipients", true);
        }
        try {
            // The message is serialized fully into memory and parsed back, because the Jakarta
            // transport needs its own MimeMessage type.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            message.writeTo(out);
            jakarta.mail.internet.MimeMessage mime = new jakarta.mail.internet.MimeMessage(mSession,
                    new ByteArrayInputStream(out.toByteArray()));
            // The Bcc header is dropped only after the envelope list was built, so BCC recipients
            // still receive the mail while others cannot see them.
            mime.removeHeader("Bcc");
            // Connecting comes after the message is built, so a failure while building does not
            // leave an open connection.
            open();
            mTransport.sendMessage(mime, recipients.toArray(new InternetAddress[recipients.size()]));
        } catch (jakarta.mail.MessagingException e) {
            throw JakartaMail.wrap(e);
        } finally {
            close();
        }
    }

    @Override
    public void close() {
        try {
            // Closing only a connected transport lets close run safely after a failed open, and
            // errors on close are ignored.
            if (mTransport != null && mTransport.isConnected()) {
                mTransport.close();
            }
        } catch (jakarta.mail.MessagingException e) {
            // the connection is gone already
        }
    }
}
