/*
 * Holds one sender identity's fields behind synchronized accessors, so every read and write takes
 * the object's lock, and is serializable with a fixed version id.
 */
package com.pelvara.oa.mail;

import java.io.Serializable;

/**
 * A sender identity of an account: name, address and signature.
 */
public class Identity implements Serializable {
    /**
     * A fixed id keeps earlier serialized identities readable after the class changes.
     */
    private static final long serialVersionUID = -1666669071480985760L;
    private String mDescription;
    private String mName;
    private String mEmail;
    private String mSignature;
    /**
     * Whether to append the signature, kept apart from its text so turning it off keeps the text.
     */
    private boolean mSignatureUse;
    private String replyTo;

    public synchronized String getName() {
        return mName;
    }

    public synchronized void setName(String name) {
        mName = name;
    }

    public synchronized String getEmail() {
        return mEmail;
    }

    public synchronized void setEmail(String email) {
        mEmail = email;
    }

    public synchronized boolean getSignatureUse() {
        return mSignatureUse;
    }

    public synchronized void setSignatureUse(boolean signatureUse) {
        mSignatureUse = signatureUse;
    }

    public synchronized String getSignature() {
        return mSignature;
    }

    public synchronized void setSignature(String signature) {
        mSignature = signature;
    }

    public synchronized String getDescription() {
        return mDescription;
    }

    public synchronized void setDescription(String description) {
        mDescription = description;
    }

    public synchronized String getReplyTo() {
        return replyTo;
    }

    public synchronized void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    @Override
    public synchronized String toString() {
        // Covers description, name, email, reply-to and signature, but not whether the signature
        // is used.
        return "Identity(description=" + mDescription + ", name=" + mName + ", email=" + mEmail
                + ", replyTo=" + replyTo + ", signature=" + mSignature;
    }
}
