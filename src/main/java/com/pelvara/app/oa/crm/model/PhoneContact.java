/*
 * Represents a contact read from the phone, with display name, phone numbers, company, title and
 * avatar, convertible to JSON and sortable by pinyin name. Sorting puts names starting with a
 * character other than a letter or digit first, then orders alphabetically ignoring case.
 */
package com.pelvara.app.oa.crm.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机联系人
 */
public class PhoneContact implements Comparable<PhoneContact> {
    public String mDisplayName;
    public List<String> mPhoneNumber = new ArrayList<>();
    public String mPinyinName;          //拼音

    public String mCompany;            //公司
    public String mTitle;              //职位

    public String mContactId;

    public String mAvatarUri;           //头像

    public PhoneContact() {
    }

    /**
     * A contact needs both a non-empty display name and at least one phone number to count as
     * valid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mDisplayName) && !mPhoneNumber.isEmpty();
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", mDisplayName);
        // Numbers are joined with commas, e.g. ["123","456"] gives "123,456"; the trailing comma
        // is trimmed only when a number was appended.
        StringBuilder sb = new StringBuilder();
        for (String number : this.mPhoneNumber) {
            sb.append(number).append(',');
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }

        jsonObject.put("phone", sb.toString());
        jsonObject.put("title", mTitle);
        // The company is sent under the description key.
        jsonObject.put("description", mCompany);
        jsonObject.put("contactId", mContactId);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "PhoneContact{" +
                "mDisplayName='" + mDisplayName + '\'' +
                ", mPhoneNumber=" + mPhoneNumber +
                ", mCompany='" + mCompany + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mContactId=" + mContactId +
                ", mAvatarUri=" + mAvatarUri +
                '}';
    }

    /**
     * Needs a non-empty mPinyinName on both contacts, since the first character is taken. For
     * "#abc" versus "zhang", only the second starts with a letter, so it returns -1 and "#abc"
     * sorts first.
     */
    @Override
    public int compareTo(PhoneContact another) {
        String preFirstnameFirstChar = mPinyinName.substring(0, 1).toUpperCase();
        String nextFirstnameFirstChar = another.mPinyinName.substring(0, 1).toUpperCase();
        if (preFirstnameFirstChar.matches("[A-Z]") || TextUtils.isDigitsOnly(preFirstnameFirstChar)) {
            if (!nextFirstnameFirstChar.matches("[A-Z]") && !TextUtils.isDigitsOnly(nextFirstnameFirstChar)) {
                return 1;
            }

        } else {
            if (nextFirstnameFirstChar.matches("[A-Z]") || TextUtils.isDigitsOnly(nextFirstnameFirstChar)) {
                return -1;
            }

        }
        return this.mPinyinName.compareToIgnoreCase(another.mPinyinName);
    }

}
