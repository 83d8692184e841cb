/*
 * Builds the approver chain for a new approval flow and submits it. `onCreate` copies the flows
 * passed in through the intent and wires the add button and the view's change listener to a
 * single-user contact picker, which fills `AddApprovalFlowView`. The "ok" menu item calls
 * `submitApprovers`, which posts the approver ids as a "process" array to "<type>/reviews". On
 * success the response becomes an `ApprovalFlow`, is appended to the copied list, both are
 * broadcast on `EventBus`, and the screen closes. `getIntent(Context, List, String)` builds the
 * intent this screen expects.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.event.ApprovalFlowEvent;
import com.pelvara.app.oa.approval.model.ApprovalFlow;
import com.pelvara.app.oa.approval.view.AddApprovalFlowView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddApprovalFlowActivity extends BaseActivity {

    /**
     * Intent key for the approval type; its value forms the submit path, so a type T posts to
     * "T/reviews".
     */
    public static final String TYPE = "type";
    /**
     * Intent key for the existing flows, stored as a Serializable list.
     */
    public static final String APPROVAL_FLOW_LIST = "approval_flow_list";

    /**
     * Starts with the flows from the intent; the flow returned by the server is appended, and the
     * whole list is sent in the event.
     */
    private List<ApprovalFlow> approvalFlows = new ArrayList<>();
    private AddApprovalFlowView approvalFlowView;

    /**
     * Collects approver ids in the view's order, skipping null entries. A missing view and an
     * empty approver list both show the same prompt and send nothing.
     */
    private void submitApprovers() {
        if (approvalFlowView != null) {
            if (approvalFlowView != null && approvalFlowView.getApprovers() != null && !approvalFlowView.getApprovers().isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (Contact contact : approvalFlowView.getApprovers()) {
                    if (contact != null) {
                        jsonArray.put(contact.getId());
                    }
                }
                JsonHelp.put(jsonObject, "process", jsonArray);
                showDialog();
                // The URL comes from the TYPE extra, no query parameters are passed, and the body
                // is the JSON object with "process".
                PelvaraRestClient.post(this, String.format("%s/reviews", getIntent().getStringExtra(TYPE)), null, jsonObject.toString(), new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onSuccessObject(String key, JSONObject responseObject) {
                        dismissDialog();
                        // If the response does not convert, nothing is appended, but the event is
                        // still posted with a null flow.
                        ApprovalFlow approvalFlow = Convert.fromJson(responseObject.toString(), ApprovalFlow.class);
                        if (approvalFlow != null) {
                            approvalFlows.add(approvalFlow);
                        }
                        // The event carries both the full list and the single new flow, so a
                        // subscriber can replace its list or add just one item.
                        EventBus.getDefault().post(new ApprovalFlowEvent(approvalFlows, approvalFlow));
                        AddApprovalFlowActivity.this.finish();
                    }
                });
            } else {
                Toast.makeText(AddApprovalFlowActivity.this, "请选择经办人", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(AddApprovalFlowActivity.this, "请选择经办人", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The list is cast to Serializable, so callers must pass a Serializable List such as
     * ArrayList; any other implementation throws ClassCastException here.
     */
    public static Intent getIntent(Context context, List<ApprovalFlow> approvalFlows, String approvalType) {
        Intent intent = new Intent(context, AddApprovalFlowActivity.class);
        intent.putExtra(APPROVAL_FLOW_LIST, (Serializable) approvalFlows);
        intent.putExtra(TYPE, approvalType);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_approval_flow);
        initToolbar();
        // Copies only `ApprovalFlow` elements; other objects in the extra are skipped, and a
        // missing extra leaves the list empty.
        if (getIntent().hasExtra(APPROVAL_FLOW_LIST)) {
            Serializable serializable = getIntent().getSerializableExtra(APPROVAL_FLOW_LIST);
            if (serializable instanceof List) {
                for (Object object : (List) serializable) {
                    if (object instanceof ApprovalFlow) {
                        approvalFlows.add((ApprovalFlow) object);
                    }
                }
            }
        }
        if (approvalFlows == null) {
            approvalFlows = new ArrayList<>();
        }
        setTitle("添加审批流");
        // Must be assigned before the listeners below run, because both callbacks call into this
        // view.
        approvalFlowView = findViewById(R.id.add_approval_flow_view);
        findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-user picker: only the first id of the selection is looked up and
                // appended. It returns true when an id was handled and false for an empty or null
                // selection.
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择联系人", new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> list, int nCallerData) {
                        if (list != null && list.size() > 0) {
                            long id = list.get(0);
                            Contact contact = ContactDoc.getInstance().getUser(id);
                            approvalFlowView.addApprover(contact);
                            return true;
                        }
                        return false;
                    }
                });
                ContactBookActivity.runActivity(AddApprovalFlowActivity.this, param);
            }
        });
        approvalFlowView.setOnChangeClickListener(new AddApprovalFlowView.OnChangeListener() {
            @Override
            public void onChangeClick(final int position) {
                // The captured position makes the picked contact replace the approver at that
                // index rather than being appended.
                ContactBookParam param = ContactBookParam.buildSingleUserSelectParam("选择联系人", new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> list, int nCallerData) {
                        if (list != null && list.size() > 0) {
                            long id = list.get(0);
                            Contact contact = ContactDoc.getInstance().getContact(id);
                            approvalFlowView.changeApprover(contact, position);
                            return true;
                        }
                        return false;
                    }
                });
                ContactBookActivity.runActivity(AddApprovalFlowActivity.this, param);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_simple_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the "ok" item submits; super is still called for every item.
        if (item.getItemId() == R.id.ok) {
            submitApprovers();
        }
        return super.onOptionsItemSelected(item);
    }
}
