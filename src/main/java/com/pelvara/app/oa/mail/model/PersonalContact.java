/*
 * Holds a personal mail contact: contact id, name, email address, group id and a numeric id.
 * Equality and the hash code depend only on the email address, so two contacts with the same
 * address and different names count as one in sets and maps. toString renders the name and the
 * address through Utils.formatAddress.
 */
package com.pelvara.app.oa.mail.model;

import android.text.TextUtils;

import com.pelvara.app.oa.mail.util.Utils;

public class PersonalContact {
    private String contactId;
    private String contactName;
    private String emailAddr;
    private String groupId;
    private Long id;

    public PersonalContact() {
    }

    public PersonalContact(String name, String email) {
        contactName = name;
        emailAddr = email;
    }

    @Override
    public boolean equals(Object o) {
        // Returns true only when this email is non-empty and exactly equal to the other one,
        // comparing case as well. A contact with a null or empty email therefore matches no
        // contact.
        if (!(o instanceof PersonalContact))
            return false;
        PersonalContact contact = (PersonalContact) o;
        if (!TextUtils.isEmpty(emailAddr) && emailAddr.equals(contact.emailAddr))
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        // Equal contacts share an email address, so they also share this hash; a null email hashes
        // to 0.
        return emailAddr == null ? 0 : emailAddr.hashCode();
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public String getGroupId() {
        return groupId;
    }

    public Long getId() {
        return id;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return Utils.formatAddress(contactName, emailAddr);
    }
}
