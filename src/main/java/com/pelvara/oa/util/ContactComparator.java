/*
 * Sorts contacts by their key, putting every key that starts with "#" after the others and
 * ordering the rest by plain string comparison.
 */
package com.pelvara.oa.util;

import com.pelvara.oa.model.ContactsModel;

import java.util.Comparator;

/**
 * Orders contacts by their sort key (pinyin of the name), keys starting with "#" last.
 */
public class ContactComparator implements Comparator<ContactsModel> {

    @Override
    public int compare(ContactsModel lhs, ContactsModel rhs) {
        return compareKeys(lhs.getKey(), rhs.getKey());
    }

    static int compareKeys(String lhs, String rhs) {
        // A null key is treated as "", which sorts first among the keys without "#".
        if (lhs == null) {
            lhs = "";
        }
        if (rhs == null) {
            rhs = "";
        }
        boolean lhsOther = lhs.startsWith("#");
        boolean rhsOther = rhs.startsWith("#");
        if (lhsOther != rhsOther) {
            // For example, "#3M" against "ZHANG" returns 1, so "#3M" comes later.
            return lhsOther ? 1 : -1;
        }
        return lhs.compareTo(rhs);
    }
}
