/*
 * Collection helpers that accept null, plus a joiner that lists contact full names separated by
 * the ideographic comma.
 */
package com.pelvara.app.oa.crm.utils;

import android.text.TextUtils;

import com.lanritor.contact.Contact;

import java.util.Collection;
import java.util.List;

public class ArrayUtils {

    public static boolean contains(int array[], int value) {
        if (array == null) {
            return false;
        }
        for (int i : array) {
            if (i == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * ownerList must be non-null. A separator is added only once the builder holds text, so [A, B]
     * gives "A、B" and a leading empty name adds no separator.
     */
    public static String joinFullNames(List<Contact> ownerList) {
        StringBuilder sb = new StringBuilder();
        for (Contact contact : ownerList) {
            String s = sb.toString();
            if (!TextUtils.isEmpty(s)) {
                sb.append("、");
            }
            sb.append(contact.getFullName());
        }
        return sb.toString();
    }

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Treats null as size 0, so in the size checks in CrmUtils a null collection and an empty one
     * count as the same size.
     */
    public static int sizeOf(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

}
