package com.pelvara.oa.mail.mail;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings of an incoming or outgoing server, as stored in an account's URIs.
 */
public class ServerSettings {
    /** "IMAP", "POP3", "WebDAV" or "SMTP". */
    public final String type;
    public final String host;
    /** -1 when the URI names no port. */
    public final int port;
    public final ConnectionSecurity connectionSecurity;
    public final String authenticationType;
    public final String username;
    public final String password;
    /** The mail domain, from the user name or else the host; the folder mapping is keyed by it. */
    public final String domain;
    private final Map<String, String> extra;

    public ServerSettings(String type, String host, int port,
            ConnectionSecurity connectionSecurity, String authenticationType, String username,
            String password, Map<String, String> extra) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.authenticationType = authenticationType;
        this.username = username;
        this.password = password;
        this.extra = extra == null ? null : Collections.unmodifiableMap(new HashMap<String, String>(extra));
        this.domain = domainOf(username, host);
    }

    private static String domainOf(String username, String host) {
        if (username != null && username.indexOf('@') != -1) {
            return username.substring(username.lastIndexOf('@') + 1).toLowerCase();
        }
        if (host != null) {
            int dot = host.indexOf('.');
            return (dot != -1 && host.indexOf('.', dot + 1) != -1) ? host.substring(dot + 1) : host;
        }
        return null;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
