/*
 * Serializable description of a mail provider's IMAP, SMTP and POP3 server addresses, each with a
 * map of ports keyed by string. It is filled through setters and read back through getters, and
 * isInvalid reports whether nothing at all was set.
 */
package com.pelvara.oa.mail.mail;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 邮箱的IMAP、SMTP、POP3服务器地址和端口
 */
public class MailInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String imapAddress;
    private String smtpAddress;
    private String pop3Address;
    /**
     * Port maps are stored as passed, not copied, so later changes to a caller's map show through
     * the getter.
     */
    private HashMap<String, Integer> smtpPorts;
    private HashMap<String, Integer> imapPorts;
    private HashMap<String, Integer> pop3Ports;

    /**
     * True only when all six fields are null; setting any one field, even to an empty string or
     * empty map, makes the info valid.
     */
    public boolean isInvalid() {
        return imapAddress == null && smtpAddress == null && pop3Address == null && smtpPorts == null && imapPorts == null && pop3Ports == null;
    }

    public HashMap<String, Integer> getSmtpPorts() {
        return smtpPorts;
    }

    public void setSmtpPorts(HashMap<String, Integer> smptPorts) {
        this.smtpPorts = smptPorts;
    }

    public HashMap<String, Integer> getImapPorts() {
        return imapPorts;
    }

    public void setImapPorts(HashMap<String, Integer> imapPorts) {
        this.imapPorts = imapPorts;
    }

    public HashMap<String, Integer> getPop3Ports() {
        return pop3Ports;
    }

    public void setPop3Ports(HashMap<String, Integer> pop3Ports) {
        this.pop3Ports = pop3Ports;
    }


    public String getImapAddress() {
        return imapAddress;
    }

    public void setImapAddress(String imapAddress) {
        this.imapAddress = imapAddress;
    }

    public String getSmtpAddress() {
        return smtpAddress;
    }

    public void setSmtpAddress(String smtpAddress) {
        this.smtpAddress = smtpAddress;
    }

    public String getPop3Address() {
        return pop3Address;
    }

    public void setPop3Address(String pop3Address) {
        this.pop3Address = pop3Address;
    }
}
