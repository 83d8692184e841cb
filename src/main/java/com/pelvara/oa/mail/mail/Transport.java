package com.pelvara.oa.mail.mail;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.mail.transport.SmtpTransport;

/**
 * Sends messages; SMTP is the only transport.
 */
public abstract class Transport {
    protected static final int SOCKET_CONNECT_TIMEOUT = 10000;

    public static synchronized Transport getInstance(Account account) throws MessagingException {
        String uri = account.getTransportUri();
        if (uri != null && uri.startsWith("smtp")) {
            return new SmtpTransport(uri);
        }
        throw new MessagingException("Unable to locate an applicable Transport for " + uri);
    }

    public abstract void open() throws MessagingException;

    public abstract void sendMessage(Message message) throws MessagingException;

    public abstract void close();
}
