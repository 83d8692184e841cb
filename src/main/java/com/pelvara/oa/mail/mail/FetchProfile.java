package com.pelvara.oa.mail.mail;

import java.util.ArrayList;

/**
 * The parts of a message a Folder.fetch call loads.
 */
public class FetchProfile extends ArrayList<FetchProfile.Item> {
    private static final long serialVersionUID = 1L;

    public enum Item {
        /** The flags of the message. */
        FLAGS,
        /** Headers, internal date and size. */
        ENVELOPE,
        /** The MIME structure without content. */
        STRUCTURE,
        /** The text parts, and the whole message when it is small. */
        BODY_SANE,
        /** The whole message. */
        BODY
    }
}
