package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;

import com.pelvara.oa.approval.element.event.ContactsSelectedEvent;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.ArrayList;

/**
 * A person picked on a single-pick contact book screen: with an event key the pick goes out as a
 * ContactsSelectedEvent, and the caller always gets it as "back_one_user" (result 200) before
 * the screen closes. Deleted accounts (status 3) cannot be picked.
 */
final class SelectOnePick {
    private SelectOnePick() {
    }

    static void pick(ContactBookSelectOneActivity activity, Object item) {
        if (!(item instanceof ContactsModel)) {
            return;
        }
        ContactsModel contact = (ContactsModel) item;
        if (contact.getStatus() == 3) {
            ApiResults.toast(activity, "该账号已被删除");
            return;
        }
        if (activity.intentKey != null && activity.intentKey.length() > 0) {
            ArrayList<ContactsModel> list = new ArrayList<>();
            list.add(contact);
            EventBus.getDefault().post(new ContactsSelectedEvent(activity.intentKey, list));
        }
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("back_one_user", UserModel.getInstance(activity).convertToUser(contact));
        bundle.putSerializable("selectedContact", contact);
        data.putExtras(bundle);
        activity.setResult(200, data);
        activity.finish();
    }
}
