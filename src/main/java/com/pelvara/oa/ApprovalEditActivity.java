/*
 * Edits an existing approval record that arrives serialized in the intent. onCreate stores the
 * Reimburse and calls refreshTitle, which runs renderItems. renderItems builds a new form from the
 * child fields of the first category and passes it, with a zero-amount category, to the base
 * class. submitRecord turns the form into a one-element JSON array and sends it with the record id
 * and categoryType through ApprovalEditApi.
 */
package com.pelvara.oa;

import android.os.Bundle;
import android.widget.TextView;

import com.pelvara.oa.model.Reimburse;
import com.pelvara.oa.model.ReimburseCategory;
import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.net.ApprovalEditApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalEditActivity extends GeneralCreateAddOneActivity {
    Reimburse reimburse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reimburse = (Reimburse) getIntent().getSerializableExtra("reimburse");
        // reimburse must be assigned before this call, because refreshTitle runs renderItems,
        // which reads it. categoryType is set afterwards and is only read later by submitRecord.
        refreshTitle();

        ((TextView) findViewById(R.id.tv_title_bar)).setText(reimburse.getCategories().get(0).getName());
        categoryType = reimburse.getType();
    }

    @Override
    protected final void refreshTitle() {
        super.refreshTitle();
        renderItems();
    }

    @Override
    protected final void renderItems() {
        super.renderItems();

        // The form is rebuilt from scratch on every render, so values typed earlier into
        // currentChildren2 are replaced.
        currentChildren2 = new ReimburseChildren();
        ArrayList<ReimburseChildren.Items> items = currentChildren2.items;
        ArrayList<ReimburseCategory> cates = reimburse.getCategories();

        if (reimburse.getCategories().get(0) != null) {
            currentChildren2.id = reimburse.getCategories().get(0).getId();
            currentChildren2.name = reimburse.getName();

            currentChildren2.amount = "0";

            final Calendar today = Calendar.getInstance(Locale.CHINA);
            // Stores the current time as epoch milliseconds in a string. The locale does not
            // change the millisecond value.
            currentChildren2.date = "" + today.getTime().getTime();

            ReimburseChildren tmpChildren;
            ReimburseChildren.Items tmpItems;
            for (int i = 0; i < cates.get(0).getChildren().size(); i++) {
                tmpChildren = cates.get(0).getChildren().get(i);
                tmpItems = new ReimburseChildren.Items();

                tmpItems.name = tmpChildren.name;
                tmpItems.id = tmpChildren.id;
                tmpItems.type = tmpChildren.type;
                tmpItems.version = tmpChildren.version;
                tmpItems.value = tmpChildren.value;

                // List fields also copy their "items" options, and their value resets to "0".
                // Other fields keep their copied value and carry only the "required" flag.
                if (tmpItems.type.equals("list")) {
                    tmpItems.properties.put("items", tmpChildren.properties.get("items"));
                    tmpItems.properties.put("required", tmpChildren.properties.get("required"));
                    tmpItems.value = "0";
                } else {
                    tmpItems.properties.put("required", tmpChildren.properties.get("required"));
                }

                // Attachment fields are left out of the form, so they never reach submitRecord.
                if (!"attach".equals(tmpItems.type)) {
                    items.add(tmpItems);
                }
            }
        }

        ReimburseCategory some = new ReimburseCategory();
        some.setName(cates.get(0).getName());
        some.setAmount("0");

        setCategory(some);
        setChildren(currentChildren2);
    }

    @Override
    protected final void submitRecord(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("id", currentChildren2.id);
        jsonObj.put("amount", currentChildren2.amount);
        jsonObj.put("date", currentChildren2.date);

        JSONObject itemObj = new JSONObject();
        // Each form item becomes a key in properties, mapped to its value. Items that share an id
        // overwrite each other, so the last one wins. For example, ids x, y, x with values 1, 2, 3
        // give {x:3, y:2}.
        for (int i = 0; i < currentChildren2.items.size(); i++) {
            ReimburseChildren.Items tmp = currentChildren2.items.get(i);
            itemObj.put(tmp.id, tmp.value);
        }
        jsonObj.put("properties", itemObj);
        jsonArray.put(jsonObj);

        ApprovalEditApi api = new ApprovalEditApi(reimburse.getId(), jsonArray, categoryType);
        new PelvaraHttpResponseHandler(this, api, new EditCallback(this));
        PelvaraRestClient.execute(api);
    }

    @Override
    protected final boolean hasEditedItems() {
        return false;
    }
}
