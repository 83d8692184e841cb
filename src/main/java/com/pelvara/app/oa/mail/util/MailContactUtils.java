/*
 * Provides the ordering that MailContactDoc relies on to keep each letter's contacts next to each
 * other.
 */
package com.pelvara.app.oa.mail.util;

import com.pelvara.app.oa.mail.model.MailUserContactBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 邮件联系人工具
 */
public class MailContactUtils {

    /**
     * 按首字母、再按拼音排序，'#' 排在最后
     */
    public static void sortContacts(List<MailUserContactBean> contacts) {
        Collections.sort(contacts, new Comparator<MailUserContactBean>() {
            @Override
            public int compare(MailUserContactBean lhs, MailUserContactBean rhs) {
                int result = compareIndex(lhs.getFirstIndex(), rhs.getFirstIndex());
                if (result != 0) {
                    return result;
                }
                // String.valueOf turns a null pinyin into the text "null", so such contacts still
                // compare without throwing.
                return String.valueOf(lhs.getPinyinNameNoSpace()).compareTo(String.valueOf(rhs.getPinyinNameNoSpace()));
            }
        });
    }

    /**
     * Plain char order, except that '#' is greater than any other char. For example, ('#','A')
     * gives 1, ('A','#') gives -1 and ('B','A') gives 1.
     */
    static int compareIndex(char lhs, char rhs) {
        if (lhs == rhs) {
            return 0;
        }
        if (lhs == '#') {
            return 1;
        }
        if (rhs == '#') {
            return -1;
        }
        return lhs < rhs ? -1 : 1;
    }
}
