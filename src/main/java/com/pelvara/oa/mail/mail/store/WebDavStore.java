package com.pelvara.oa.mail.mail.store;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.ServerSettings;
import com.pelvara.oa.mail.mail.Store;

import java.util.List;

/**
 * An Exchange WebDAV server. The account setup offers only IMAP and POP3, so no account has a
 * WebDAV URI; such a URI is still read and written, but every server operation fails with a
 * MessagingException.
 */
public class WebDavStore extends Store {
    private final ServerSettings mSettings;

    public WebDavStore(Account account) throws MessagingException {
        super(account);
        try {
            mSettings = decodeUri(account.getStoreUri());
        } catch (IllegalArgumentException e) {
            throw new MessagingException("Error while decoding store URI", e);
        }
    }

    public static ServerSettings decodeUri(String uri) {
        return Store.decodeUri(uri, "webdav", "WebDAV", 443, 80);
    }

    public static String createUri(ServerSettings server) {
        return Store.createUri("webdav", server);
    }

    private MessagingException unsupported() {
        return new MessagingException("WebDAV server " + mSettings.host + " is not supported", true);
    }

    @Override
    public Folder getFolder(String name) throws MessagingException {
        throw unsupported();
    }

    @Override
    public List<? extends Folder> getPersonalNamespaces(boolean forceListAll) throws MessagingException {
        throw unsupported();
    }

    @Override
    public void checkSettings() throws MessagingException {
        throw unsupported();
    }
}
