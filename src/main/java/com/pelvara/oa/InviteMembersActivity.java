/*
 * Sends an invitation to one typed phone number, or opens InvitationContactBookActivity to pick
 * contacts instead. onClick dispatches by view id: the right button checks the input and sends an
 * InviteApi request holding a single ContactsModel, the left button closes the screen, and the
 * book button starts the picker for a result.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.net.InviteApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;

public class InviteMembersActivity extends BaseActivity implements View.OnClickListener {

    EditText etNumInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_members);
        enableHideKeyboardOnTouch();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_txt:
                // Empty input only shows an error toast; no request is sent.
                if (TextUtils.isEmpty(etNumInput.getText().toString())) {
                    showToast(R.string.error_phone_numeber_empty);
                } else {
                    ArrayList<ContactsModel> contactsList = new ArrayList<ContactsModel>();
                    ContactsModel item = new ContactsModel();
                    // The typed text becomes both the full name and the mobile number of the one
                    // contact sent.
                    item.setFullname(etNumInput.getText().toString());
                    item.setMobile(etNumInput.getText().toString());
                    contactsList.add(item);
                    showDefaultLoading();
                    InviteApi apiRequest = new InviteApi(contactsList);
                    InviteMemberResponseHandler apiHandler = new InviteMemberResponseHandler(this);
                    new PelvaraHttpResponseHandler(InviteMembersActivity.this,
                            apiRequest, apiHandler);
                    PelvaraRestClient.execute(apiRequest);
                }
                break;
            case R.id.tv_left_txt:
                this.finish();
                break;
            case R.id.ll_iv_select_from_book:
                // An empty list is passed as the "selectedContacts" extra.
                ArrayList<ContactsModel> arrayList = new ArrayList<ContactsModel>();
                Intent intent = new Intent(InviteMembersActivity.this, InvitationContactBookActivity.class);
                intent.putExtra("isCheckable", true);
                intent.putExtra("selectedContacts", arrayList);
                // 6000 is the request code a result for this launch comes back with.
                startActivityForResult(intent, 6000);
                break;
        }
    }

    @Override
    public final void showToast(int resId) {
        // Always shows the message as a short Toast on this activity.
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
