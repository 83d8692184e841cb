/*
 * A Part that knows the Multipart holding it; the parent stays null until setParent runs.
 */
package com.pelvara.oa.mail.mail;

/**
 * A Part inside a Multipart.
 */
public abstract class BodyPart implements Part {
    private Multipart mParent;

    public Multipart getParent() {
        return mParent;
    }

    public void setParent(Multipart parent) {
        mParent = parent;
    }
}
