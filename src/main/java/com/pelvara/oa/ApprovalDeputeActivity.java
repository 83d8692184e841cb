/*
 * Screen to hand an approval over to one picked contact with an optional reason. start packs the
 * mode, title, approval type, id and filter into extras, and onCreate reads them back. Picking a
 * contact opens ContactBookApprovalSingleActivity. The choice comes back as a
 * ContactsSelectedEvent on EventBus, not as an activity result, so the activity registers in
 * onCreate and unregisters in onDestroy. Submitting sends ApprovalDeputeApi with the first
 * selected contact and shows a loading dialog.
 */
package com.pelvara.oa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.oa.approval.element.event.ContactsSelectedEvent;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.net.ApprovalDeputeApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.AutoLineTextView;
import com.pelvara.uicomp.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ApprovalDeputeActivity extends BaseActivity implements View.OnClickListener {

    private View backView;
    private TextView titleView;
    private View selectContactRow;
    private TextView selectedNameView;
    private EditText inputEdit;
    private TextView submitView;
    private AutoLineTextView autoLineTitleView;

    /**
     * Starts at 0. Mode 1 swaps in the depute title, button and hint texts in onCreate, and the
     * toast for an empty selection also depends on this value.
     */
    private int deputeType;
    private String approvalType;
    private String approvalId;
    private String filterId;
    /**
     * Replaced as a whole on each matching event. Only element 0 is shown or sent.
     */
    private List<ContactsModel> selectedContacts;
    private String title;
    LoadingDialog progressDialog2;

    public ApprovalDeputeActivity() {
        selectedContacts = new ArrayList<ContactsModel>();
        deputeType = 0;
    }

    /**
     * Dismisses only a dialog that exists and is showing, so calling it twice is harmless.
     */
    static void dismissProgressDialog(ApprovalDeputeActivity activity) {
        if (activity.progressDialog2 != null && activity.progressDialog2.isShowing()) {
            activity.progressDialog2.dismiss();
        }
    }

    /**
     * start ApprovalDeputeActivity
     *
     * @param deputeType
     * @param title
     * @param approvalType
     * @param approvalId
     * @param filterId
     */
    public static void start(Context context, int deputeType, String title, String approvalType, String approvalId, String filterId) {
        Intent intent = new Intent(context, ApprovalDeputeActivity.class);
        // These keys are the ones onCreate checks with hasExtra.
        intent.putExtra("_intent_type", deputeType);
        intent.putExtra("_intent_title", title);
        intent.putExtra("_intent_approval_type", approvalType);
        intent.putExtra("_intent_approval_id", approvalId);
        intent.putExtra("_intent_filter_id", filterId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Each field is read only when its extra is present, otherwise the default stays.
        if (getIntent().hasExtra("_intent_type")) {
            this.deputeType = getIntent().getIntExtra("_intent_type", 0);
        }
        if (getIntent().hasExtra("_intent_title")) {
            this.title = getIntent().getStringExtra("_intent_title");
        }
        if (getIntent().hasExtra("_intent_approval_type")) {
            this.approvalType = getIntent().getStringExtra("_intent_approval_type");
        }
        if (getIntent().hasExtra("_intent_approval_id")) {
            this.approvalId = getIntent().getStringExtra("_intent_approval_id");
        }
        if (getIntent().hasExtra("_intent_filter_id")) {
            this.filterId = getIntent().getStringExtra("_intent_filter_id");
        }
        setContentView(R.layout.acty_approval_depute);
        this.progressDialog2 = new LoadingDialog(this);
        this.selectContactRow = findViewById(R.id.view_select_contact);
        selectContactRow.setOnClickListener(this);
        this.submitView = findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);
        this.titleView = findViewById(R.id.tv_depute_title);
        this.inputEdit = findViewById(R.id.et_reason);
        this.inputEdit.setHintTextColor(Color.parseColor("#CCCCCC"));
        this.backView = findViewById(R.id.back_btn);
        this.backView.setOnClickListener(this);
        this.autoLineTitleView = findViewById(R.id.tv_approval_title);
        autoLineTitleView.setTitleText(this.title);
        this.selectedNameView = this.findViewById(R.id.tv_selected_name);
        // Only mode 1 changes texts. Any other value keeps the layout's own strings.
        switch (this.deputeType) {
            case 1:
                this.titleView.setText(getResources().getString(R.string.string_approval_depute_title));
                this.submitView.setText(getResources().getString(R.string.string_approval_depute));
                this.inputEdit.setHint(getResources().getString(R.string.string_approval_depute_input_hint));
                break;
            default:
                break;
        }
    }

    /**
     * get selected contact after returning back from ContactBookApprovalSingleActivity
     *
     * @param contactsSelectedEvent
     */
    public void onEvent(ContactsSelectedEvent contactsSelectedEvent) {
        // Events carry a key, and only the key this screen passes as "_intent_key" is taken, so
        // selections made for other screens are ignored.
        if (contactsSelectedEvent.getKey().equals("_@ApprovalDeputeActivity.class")) {
            // The list is cleared and refilled, so a new pick replaces the earlier one instead of
            // adding to it.
            selectedContacts.clear();
            selectedContacts.addAll(contactsSelectedEvent.getContacts());
            if (selectedContacts != null && selectedContacts.size() > 0) {
                selectedNameView.setText(selectedContacts.get(0).getFullname());
            }
        }
    }

    @Override
    protected void onDestroy() {
       // Paired with the register call in onCreate, so events stop reaching this activity after it
       // is destroyed.
       EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                return;
            case R.id.view_select_contact:
                // The picker's result returns through onEvent. The filter extra is added only when
                // one was given at start.
                Intent intent = new Intent(this, ContactBookApprovalSingleActivity.class);
                intent.putExtra("_intent_key", "_@ApprovalDeputeActivity.class");
                if (this.filterId != null) {
                    intent.putExtra("_intent_filter", this.filterId);
                }
                startActivity(intent);
                return;
            case R.id.tv_submit:
                boolean isValidSelectedUser = true;
                if (selectedContacts == null || selectedContacts.size() == 0) {
                    isValidSelectedUser = false;
                }
                if (isValidSelectedUser) {
                    // The dialog is shown only if it exists and is not already showing.
                    if (!(this.progressDialog2 == null || this.progressDialog2.isShowing())) {
                        this.progressDialog2.show();
                    }
                    String reason = this.inputEdit.getText().toString();
                    // The reason may be empty text. The contact id comes from the first selected
                    // contact.
                    ApprovalDeputeApi api = new ApprovalDeputeApi(this.approvalType, this.approvalId, this.deputeType, this.selectedContacts.get(0).getContactId(), reason);
                    new PelvaraHttpResponseHandler(api, new DeputeCallback(this));
                    PelvaraRestClient.execute(api);
                    return;
                } else if (this.deputeType == 0) {
                    showToast(R.string.string_cancel_depute_toast);
                    return;
                } else {
                    showToast(R.string.string_approval_depute_toast);
                    return;
                }
            default:
                return;
        }
    }
}
