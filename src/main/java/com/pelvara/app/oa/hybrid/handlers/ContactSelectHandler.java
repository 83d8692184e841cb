/*
 * Opens the contact book for multi-selection and returns the chosen people and groups to
 * JavaScript. handle turns the page's preselected users and groups into one id list, builds a
 * multi-select parameter with a selection callback, and starts the contact book. When a selection
 * is made, buildResponse looks up the ids through ContactDoc and splits the contacts into users
 * and groups.
 */
package com.pelvara.app.oa.hybrid.handlers;

import android.text.TextUtils;

import com.pelvara.app.oa.hybrid.WBGWebView;
import com.pelvara.app.oa.hybrid.app.BaseHybridFragment;
import com.pelvara.app.oa.hybrid.bridge.BaseHandler;
import com.pelvara.app.oa.hybrid.bridge.JSCallback;
import com.pelvara.app.oa.hybrid.bridge.NativeResponse;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.hybrid.JsHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsHandler
public class ContactSelectHandler extends BaseHandler<ContactSelectHandler.Params> {

    public ContactSelectHandler(BaseHybridFragment fragment) {
        super(fragment);
    }

    /**
     * The result has the shape {"userList": [...], "groupList": [...]}, and each entry comes from
     * Contact.toJSONObject.
     */
    private JSONObject buildResponse(List<Long> collection) {
        List<Contact> userList = new ArrayList<>();
        List<Contact> groupList = new ArrayList<>();
        filtrate(collection, userList, groupList);

        JSONObject response = new JSONObject();
        JsonHelp.put(response, "userList", convertToJsonArray(userList));
        JsonHelp.put(response, "groupList", convertToJsonArray(groupList));
        return response;
    }

    private JSONArray convertToJsonArray(List<Contact> resultList) {
        JSONArray jsonArray = new JSONArray();
        for (Contact contact : resultList) {
            jsonArray.put(contact.toJSONObject());
        }
        return jsonArray;
    }

    private void filtrate(List<Long> collection, List<Contact> userList, List<Contact> groupList) {
        List<Contact> contactList = ContactDoc.getInstance().getContactsFromCollection(collection);
        for (Contact contact : contactList) {
            // Any contact that is not a user goes to groupList.
            if (contact.isUser()) {
                userList.add(contact);
            } else {
                groupList.add(contact);
            }
        }
    }

    @Override
    public void handle(WBGWebView view, final Params params, final JSCallback callback, String action) {
        // An empty or missing title is replaced by the default shown here.
        String title = TextUtils.isEmpty(params.title) ? "选择人员" : params.title;
        List<Long> collection = new ArrayList<>();
        // User and group ids go into one list, and they are split again only on return, by each
        // contact's isUser.
        collection.addAll(Contact.toIds(params.userList));
        collection.addAll(Contact.toIds(params.groupList));
        ContactBookParam param = ContactBookParam.buildMultiSelectParam(title, collection, new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> idList, int type) {
                // Each selection the contact book reports is sent to this same callback.
                callback.onResult(NativeResponse.withData(buildResponse(idList)));
                return true;
            }
        });
        // Only modes 5 and 3 change the parameter; any other mode keeps the defaults from
        // buildMultiSelectParam.
        if (params.mode == 5) {
            param.parentId = -4L;
        } else if (params.mode == 3) {
            param.bDepartSelectable = false;//不能选部门
        }
        ContactBookActivity.runActivity(mActivity, param);
    }

    class Params {
        String title;
        String userList;
        String groupList;
        int mode;
    }
}
