package com.pelvara.oa;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pelvara.oa.model.CrmModel.ContactModel;
import com.pelvara.oa.model.YXUser;

/**
 * The last known copy of each CRM contact CrmContactActivity showed, per user (preferences
 * "&lt;userId&gt;crm_contacts", key the contact id, value its JSON), so a contact shows at once
 * while the server is asked.
 */
final class CrmContactCache {
    private CrmContactCache() {
    }

    private static SharedPreferences prefs(Context context) {
        YXUser user = YXUser.currentUser(context);
        String userId = user == null ? "" : user.getId();
        return context.getSharedPreferences(userId + "crm_contacts", Context.MODE_PRIVATE);
    }

    static void save(Context context, ContactModel contact) {
        if (contact == null || contact.getId() <= 0) {
            return;
        }
        prefs(context).edit().putString(String.valueOf(contact.getId()), new Gson().toJson(contact)).apply();
    }

    static ContactModel load(Context context, long id) {
        String json = prefs(context).getString(String.valueOf(id), null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ContactModel.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
