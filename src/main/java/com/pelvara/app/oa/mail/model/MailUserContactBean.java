/*
 * Holds a mail user contact: group, email, id and name, plus forms derived from the name that are
 * cached on first use. These forms are the first-letter index, the full pinyin, the pinyin without
 * spaces and the pinyin initials, and each builds on getPYName. The caches are filled once and are
 * never reset by setContact_name, so a value read before a name change stays as it was.
 */
package com.pelvara.app.oa.mail.model;

import com.lanritor.contact.Contact;
import com.lanritor.contact.PinyinUtils;

import java.io.Serializable;

/**
 * 用户联系人
 */
public class MailUserContactBean implements Serializable {

    private String cgroupid;
    private String contact_email;
    private String contact_id;
    private String contact_name;
    private String pyns_name;
    private String py_name;
    /**
     * Zero means the index is not computed yet; if getFirstIndexChar itself returns 0, it is
     * computed again on every call.
     */
    private char indexChar = 0;


    public String getCgroupid() {
        return cgroupid;
    }

    public String getContact_email() {
        return contact_email;
    }

    public String getContact_id() {
        return contact_id;
    }

    public String getContact_name() {
        return contact_name;
    }


    /**
     * 取联系人姓名首字母索引
     */
    public char getFirstIndex() {
        if (indexChar == 0) {
            indexChar = Contact.getFirstIndexChar(getContact_name());
        }
        return indexChar;
    }

    /**
     * Marked transient, so it is not serialized and is rebuilt after deserialization, while
     * py_name and pyns_name are non-transient and are serialized along with the bean.
     */
    protected transient String pinyinAbbrev;

    /**
     * Returns the 'first pinyin' abbreviation for the name,
     * for example "xiao q" will return "xq".
     */
    public final String getFirstPinyinName() {
        // Takes the first character of each space-separated word of the pinyin. For "xiao qiang",
        // 'x' is kept, the rest of the word is skipped up to the space, and then 'q' is kept,
        // giving "xq". Leading or repeated spaces are skipped, and an empty pinyin gives "".
        if (pinyinAbbrev == null) {
            final String allPy = getPYName();
            final StringBuilder sb = new StringBuilder(8);
            boolean skipChar = true;
            for (int i = 0; i < allPy.length(); i++) {
                char c = allPy.charAt(i);
                if (skipChar) {
                    if (c != ' ') {
                        sb.append(c);
                        skipChar = false;
                    }
                } else {
                    if (c == ' ') {
                        skipChar = true;
                    }
                }
            }
            pinyinAbbrev = sb.toString();
        }
        return pinyinAbbrev;
    }

    public String getFullname() {
        return getContact_name();
    }

    /**
     * 取回汉语的拼音全名
     */
    public String getPYName() {
        // Only null triggers a conversion, so an empty result is cached as well and is not
        // converted again.
        if (py_name  == null) {
            py_name = PinyinUtils.toPinyin(getFullname());
        }
        return py_name;
    }

    /**
     * 去除空格的拼音
     * @return 联系人名称的无空格拼音
     */
    public final String getPinyinNameNoSpace() {
        // Calling getPYName here also fills py_name when it is still empty.
        if (pyns_name  == null)
            pyns_name = getPYName().replace(" ", "");
        return pyns_name ;
    }

    public void setCgroupid(String cgroupid) {
        this.cgroupid = cgroupid;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }
}
