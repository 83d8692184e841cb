/*
 * Holds a phone-book contact's name, numbers, company, title, id and avatar URI. It can check that
 * it has both a name and a number, and it sorts by name. It also converts itself to a JSON object
 * whose phone field joins all numbers with commas.
 */
package com.pelvara.oa.crm.model;

import android.text.TextUtils;

import com.pelvara.oa.util.ScreenTextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ordering compares display names ignoring case. Each name is first passed through
 * ScreenTextUtils.nullToEmpty.
 */
public class PhoneContact implements Comparable<PhoneContact> {

    public String mDisplayName;
    /**
     * Created empty in the constructor; isValid and toJsonObject both assume it is never null.
     */
    public List<String> mPhoneNumber;
    public String mCompany;
    public String mTitle;
    public String mContactId;
    public String mAvatarUri;

    public PhoneContact() {
        mPhoneNumber = new ArrayList<>();
    }

    /**
     * Passes only with a non-empty display name and at least one number; company, title and id are
     * not checked.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mDisplayName) && !mPhoneNumber.isEmpty();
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

    @Override
    public int compareTo(PhoneContact another) {
        return ScreenTextUtils.nullToEmpty(mDisplayName).compareToIgnoreCase(ScreenTextUtils.nullToEmpty(another.mDisplayName));
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject result = new JSONObject();
        // org.json's put removes the key when the value is null, so a missing name, title, company
        // or id is left out of the object rather than written as null.
        result.put("name", mDisplayName);
        // Every number gets a trailing comma and the final one is then removed, so ["123","456"]
        // becomes "123,456" and an empty list gives an empty string.
        StringBuilder tel = new StringBuilder();
        for (String item : mPhoneNumber) {
            tel.append(item).append(',');
        }
        if (tel.length() > 0 && tel.charAt(tel.length() - 1) == ',') {
            tel.deleteCharAt(tel.length() - 1);
        }
        result.put("phone", tel.toString());
        result.put("title", mTitle);
        // The company is written under the description key.
        result.put("description", mCompany);
        result.put("contactId", mContactId);
        return result;
    }
}
