package com.pelvara.oa.mail.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.io.Serializable;
import java.util.Locale;

/**
 * A contact of the address book: display name and email. Contacts sort and group by the first
 * letter of the name (the pinyin initial for Chinese), "#" for anything else.
 */
public class ContactInfo implements Parcelable, Serializable, Comparable<ContactInfo> {
    private static final long serialVersionUID = 3411216745264711813L;

    private final String displayName;
    private final String email;

    public ContactInfo(String displayName, String email) {
        this.email = email;
        this.displayName = displayName == null || displayName.trim().length() == 0 ? email : displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The group letter: A to Z, or "#".
     */
    public String getFirstHeader() {
        if (displayName == null || displayName.length() == 0) {
            return "#";
        }
        char c = displayName.charAt(0);
        if (c >= 0x4e00 && c <= 0x9fa5) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
                c = pinyin[0].charAt(0);
            }
        }
        c = Character.toUpperCase(c);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /**
     * The list header id: one per group letter.
     */
    public long getId() {
        return getFirstHeader().charAt(0);
    }

    @Override
    public int compareTo(ContactInfo another) {
        String h1 = getFirstHeader();
        String h2 = another.getFirstHeader();
        if (!h1.equals(h2)) {
            // "#" sorts after the letters
            return h1.equals("#") ? 1 : h2.equals("#") ? -1 : h1.compareTo(h2);
        }
        return displayName.toLowerCase(Locale.US).compareTo(another.displayName.toLowerCase(Locale.US));
    }

    /**
     * Contacts are the same when their emails are, ignoring case.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ContactInfo && email != null && email.equalsIgnoreCase(((ContactInfo) o).email);
    }

    @Override
    public int hashCode() {
        return email == null ? 0 : email.toLowerCase(Locale.US).hashCode();
    }

    @Override
    public String toString() {
        return displayName + " <" + email + ">";
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source.readString(), source.readString());
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(email);
    }
}
