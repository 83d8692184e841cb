package com.pelvara.oa;

import android.text.TextUtils;

import com.pelvara.oa.dao.User;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Whether a contact is kept private: its roles (a JSON array) hold role "1" — the role the privacy
 * switch adds or removes (ContactModifySingleProApi, TYPE_MODIFY_ROLE).
 */
final class ContactPrivacyHelper {
    static final String PRIVATE_ROLE = "1";

    private ContactPrivacyHelper() {
    }

    static boolean isPrivate(User user) {
        if (user == null || TextUtils.isEmpty(user.getRoles())) {
            return false;
        }
        try {
            JSONArray roles = new JSONArray(user.getRoles());
            for (int i = 0; i < roles.length(); i++) {
                if (PRIVATE_ROLE.equals(roles.getString(i))) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
