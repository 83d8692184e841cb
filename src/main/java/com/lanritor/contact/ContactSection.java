package com.lanritor.contact;

import java.util.ArrayList;

/**
 * One titled group of rows in a contact list. hasHeader decides whether the title is shown as a
 * (pinned) section header; pinned marks a section that stays at the top of a picker;
 * isDepartment marks a section that lists departments (a caller's grouping of the source items).
 */
public class ContactSection {
    public String title;
    public boolean hasHeader;
    public boolean pinned;
    public boolean isDepartment;
    public ArrayList<Contact> contacts = new ArrayList<>();

    public static ContactSection create(String title, boolean hasHeader) {
        ContactSection section = new ContactSection();
        section.title = title;
        section.hasHeader = hasHeader;
        return section;
    }
}
