package com.pelvara.oa.mail.mail;

import android.content.Context;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.mail.store.ImapStore;
import com.pelvara.oa.mail.mail.store.LocalStore;
import com.pelvara.oa.mail.mail.store.Pop3Store;
import com.pelvara.oa.mail.mail.store.UnavailableStorageException;
import com.pelvara.oa.mail.mail.store.WebDavStore;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A place holding folders of messages: a server (IMAP, POP3, WebDAV) or the local database.
 *
 * Server URIs look like "imap+ssl://user:password@host:993"; user and password are URL-encoded,
 * an optional authentication type may come first in the user info, and the scheme suffix gives
 * the security: none, "+tls" (STARTTLS) or "+ssl", with a trailing "+" when the certificate must
 * be valid.
 */
public abstract class Store {
    private static final Map<String, Store> sRemoteStores = new HashMap<String, Store>();
    private static final Map<String, LocalStore> sLocalStores = new HashMap<String, LocalStore>();

    protected final Account mAccount;

    protected Store(Account account) {
        mAccount = account;
    }

    /**
     * One remote store per store URI, shared by all callers.
     */
    public static synchronized Store getRemoteInstance(Account account) throws MessagingException {
        String uri = account.getStoreUri();
        if (uri == null) {
            throw new MessagingException("Account " + account.getDescription() + " has no store URI");
        }
        Store store = sRemoteStores.get(uri);
        if (store == null) {
            if (uri.startsWith("imap")) {
                store = new ImapStore(account);
            } else if (uri.startsWith("pop3")) {
                store = new Pop3Store(account);
            } else if (uri.startsWith("webdav")) {
                store = new WebDavStore(account);
            } else {
                throw new MessagingException("Unable to locate an applicable Store for " + uri);
            }
            sRemoteStores.put(uri, store);
        }
        return store;
    }

    public static synchronized LocalStore getLocalInstance(Account account, Context context)
            throws UnavailableStorageException {
        LocalStore store = sLocalStores.get(account.getUuid());
        if (store == null) {
            store = new LocalStore(account, context);
            sLocalStores.put(account.getUuid(), store);
        }
        return store;
    }

    /**
     * Forgets the stores of a deleted account and deletes its local database.
     */
    public static synchronized void removeAccount(Account account) {
        sRemoteStores.remove(account.getStoreUri());
        LocalStore localStore = sLocalStores.remove(account.getUuid());
        if (localStore != null) {
            localStore.delete();
        }
    }

    public static ServerSettings decodeStoreUri(String uri) {
        if (uri.startsWith("imap")) {
            return ImapStore.decodeUri(uri);
        } else if (uri.startsWith("pop3")) {
            return Pop3Store.decodeUri(uri);
        } else if (uri.startsWith("webdav")) {
            return WebDavStore.decodeUri(uri);
        } else {
            throw new IllegalArgumentException("Not a valid store URI");
        }
    }

    public static String createStoreUri(ServerSettings server) {
        if ("IMAP".equals(server.type)) {
            return ImapStore.createUri(server);
        } else if ("POP3".equals(server.type)) {
            return Pop3Store.createUri(server);
        } else if ("WebDAV".equals(server.type)) {
            return WebDavStore.createUri(server);
        } else {
            throw new IllegalArgumentException("Not a valid store URI");
        }
    }

    /**
     * Reads a server URI of the given scheme ("imap", "pop3", "smtp", "webdav"). The returned type
     * is always the given constant.
     */
    public static ServerSettings decodeUri(String uri, String scheme, String type, int sslPort,
            int plainPort) {
        URI u;
        try {
            u = new URI(uri);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid " + type + " URI", e);
        }
        String s = u.getScheme();
        ConnectionSecurity security;
        if (s.equals(scheme)) {
            security = ConnectionSecurity.NONE;
        } else if (s.equals(scheme + "+tls")) {
            security = ConnectionSecurity.STARTTLS_OPTIONAL;
        } else if (s.equals(scheme + "+tls+")) {
            security = ConnectionSecurity.STARTTLS_REQUIRED;
        } else if (s.equals(scheme + "+ssl")) {
            security = ConnectionSecurity.SSL_TLS_OPTIONAL;
        } else if (s.equals(scheme + "+ssl+")) {
            security = ConnectionSecurity.SSL_TLS_REQUIRED;
        } else {
            throw new IllegalArgumentException("Unsupported protocol (" + s + ")");
        }
        String host = u.getHost();
        int port = u.getPort();
        String authType = null;
        String username = null;
        String password = null;
        String userInfo = u.getUserInfo();
        if (userInfo != null) {
            String[] parts = userInfo.split(":");
            try {
                if (parts.length >= 3) {
                    authType = parts[0];
                    username = URLDecoder.decode(parts[1], "UTF-8");
                    password = URLDecoder.decode(parts[2], "UTF-8");
                } else {
                    username = URLDecoder.decode(parts[0], "UTF-8");
                    if (parts.length > 1) {
                        password = URLDecoder.decode(parts[1], "UTF-8");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException("Couldn't urldecode username or password.", e);
            }
        }
        Map<String, String> extra = null;
        String path = u.getPath();
        if (path != null && path.length() > 1) {
            extra = new HashMap<String, String>();
            String[] pathParts = path.substring(1).split("\\|", 2);
            extra.put("autoDetectNamespace", Boolean.toString("1".equals(pathParts[0])));
            extra.put("pathPrefix", pathParts.length > 1 ? pathParts[1] : "");
        }
        return new ServerSettings(type, host, port, security, authType, username, password, extra);
    }

    /**
     * Writes a server URI of the given scheme; the IMAP extras go into the path.
     */
    public static String createUri(String scheme, ServerSettings server) {
        try {
            String suffix;
            switch (server.connectionSecurity) {
                case STARTTLS_OPTIONAL:
                    suffix = "+tls";
                    break;
                case STARTTLS_REQUIRED:
                    suffix = "+tls+";
                    break;
                case SSL_TLS_OPTIONAL:
                    suffix = "+ssl";
                    break;
                case SSL_TLS_REQUIRED:
                    suffix = "+ssl+";
                    break;
                default:
                    suffix = "";
                    break;
            }
            StringBuilder userInfo = new StringBuilder();
            if (server.authenticationType != null) {
                userInfo.append(server.authenticationType).append(':');
            }
            userInfo.append(server.username == null ? "" : URLEncoder.encode(server.username, "UTF-8"))
                    .append(':')
                    .append(server.password == null ? "" : URLEncoder.encode(server.password, "UTF-8"));
            String path = null;
            Map<String, String> extra = server.getExtra();
            if (extra != null) {
                boolean autoDetect = Boolean.parseBoolean(extra.get("autoDetectNamespace"));
                String prefix = extra.get("pathPrefix");
                path = "/" + (autoDetect ? "1" : "0") + "|" + (prefix == null ? "" : prefix);
            }
            return new URI(scheme + suffix, userInfo.toString(), server.host, server.port, path,
                    null, null).toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't create " + scheme + " URI", e);
        }
    }

    public abstract Folder getFolder(String name) throws MessagingException;

    public abstract List<? extends Folder> getPersonalNamespaces(boolean forceListAll)
            throws MessagingException;

    /**
     * Connects and logs in once, throwing when that fails.
     */
    public abstract void checkSettings() throws MessagingException;

    public boolean isCopyCapable() {
        return false;
    }

    public boolean isMoveCapable() {
        return false;
    }

    public boolean isPushCapable() {
        return false;
    }

    public Pusher getPusher(PushReceiver receiver) {
        return null;
    }

    public Account getAccount() {
        return mAccount;
    }
}
