/*
 * Lets the user view and change the three access levels (customer, contact, contract) that a joint
 * follower holds on one customer. onCreate reads the customer id from the intent and the
 * PrincipalModel from App.getData keyed by this class. It fills the header from the local contact
 * directory and shows the current levels. Tapping a row opens SelectPermissionActivity; the chosen
 * level comes back as a CrmPermissionEvent on EventBus, and onEvent stores it and calls
 * saveJointOptions, which posts all three levels at once. The principal model keeps the last saved
 * levels, which are used to roll the screen back when the server returns a message.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.event.CrmPermissionEvent;
import com.pelvara.app.oa.crm.model.PrincipalModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户负责人权限设置
 */

public class PermissionSetActivity extends RootActivity {

    /**
     * Permission codes sent to the server as the options* values. showPermissionText turns them
     * into labels by checking the literal values 0, 1 and 2.
     */
    public static final int PERMISSION_NO = 0; //无权限
    public static final int PERMISSION_ACCESS = 1;//查看
    public static final int PERMISSION_EDIT = 2;//编辑

    /**
     * Target ids go to SelectPermissionActivity as targetId and come back in
     * CrmPermissionEvent.permissionTargetId, which tells onEvent which of the three rows the
     * chosen level belongs to.
     */
    public static final int PERMISSION_TARGET_CUSTOMER = 100;  //客户权限
    public static final int PERMISSION_TARGET_CONTACT = 200; //联系人权限
    public static final int PERMISSION_TARGET_CONTRACT = 300; //合同权限

    @BindView(R.id.avatar)
    SimpleDraweeView mAvatar;
    @BindView(R.id.tv_user_name)
    TextView mTvName;
    @BindView(R.id.tv_user_department)
    TextView mTvDepartment;
    @BindView(R.id.tv_customer_permission)
    TextView mTvCustomerPermission;
    @BindView(R.id.tv_contact_permission)
    TextView mTvContactPermission;
    @BindView(R.id.tv_contract_permission)
    TextView mTvContractPermission;
    /**
     * Used in the save URL; it is 0 when the intent carries no customerId extra.
     */
    private long customerId;
    /**
     * Parsed from principal.principalIdInfo.id. It stays 0 when no principal with an id is
     * available, and the avatar click then passes 0 on.
     */
    private long principalUserId;
    /**
     * Working copies of the three levels shown on screen. They start at view access and are
     * overwritten from the principal in onCreate. They run ahead of the principal's fields until a
     * save succeeds.
     */
    private int customerPermission = PERMISSION_ACCESS;
    private int contactPermission = PERMISSION_ACCESS;
    private int contractPermission = PERMISSION_ACCESS;
    /**
     * Last saved state of the joint follower. saveJointOptions reads its options* fields to roll
     * back and writes them after a success.
     */
    private PrincipalModel principal;

    /**
     * Sends all three current levels together, even when only one changed, so the server always
     * receives a full set. Returns without a request when there is no principal or principal id to
     * address.
     */
    private void saveJointOptions() {
        if (principal == null || principal.principalIdInfo == null) {
            return;
        }
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("principalId", principal.principalIdInfo.id);
            jsonObject.put("optionsContract", contractPermission);
            jsonObject.put("optionsContact", contactPermission);
            jsonObject.put("optionsCustomer", customerPermission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // customerId fills the %s, giving for example customer/42/joint/options; the body is the
        // JSON object built above.
        PelvaraRestClient.postResult(this, String.format("customer/%s/joint/options", customerId), null, jsonObject.toString(), new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String s, JSONObject jsonObject, JSONArray responseArray, String key) {
                // A non-null message is shown, and the fields and labels are rolled back to the
                // principal's last saved levels, so the rows do not keep a level that was not
                // stored.
                if (s != null) {
                    App.showToast(s);
                    customerPermission = principal.optionsCustomer;
                    contactPermission = principal.optionsContact;
                    contractPermission = principal.optionsContract;
                    showPermissionText(mTvCustomerPermission, customerPermission);
                    showPermissionText(mTvContactPermission, contactPermission);
                    showPermissionText(mTvContractPermission, contractPermission);
                } else {
                    Toast.makeText(PermissionSetActivity.this, "修改联合跟进人权限成功", Toast.LENGTH_SHORT).show();
                    // After success the principal becomes the rollback point for the next change.
                    principal.optionsCustomer = customerPermission;
                    principal.optionsContact = contactPermission;
                    principal.optionsContract = contractPermission;
                }
                // Reached on both branches, so the loading indicator started above closes once any
                // result arrives.
                dismissLoading();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that selections made in SelectPermissionActivity reach onEvent while this
        // screen exists; onDestroy removes the registration.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_permission_set);
        initToolbar();
        ButterKnife.bind(this);
        setTitle("权限设置");
        customerId = getIntent().getLongExtra("customerId", 0);
        // The principal is passed through App's shared data, not the intent. If it is absent, the
        // header stays unfilled and all three rows show the default view access level.
        principal = (PrincipalModel) App.getData(PermissionSetActivity.class);
        if (principal != null && principal.principalIdInfo != null && !TextUtils.isEmpty(principal.principalIdInfo.id)) {
            principalUserId = StringUtils.toLong(principal.principalIdInfo.id);
            ContactDoc doc = ContactDoc.getInstance();
            Contact contact = doc.getContact(principalUserId);
            // An empty avatar or name sets an empty value explicitly.
            if (!TextUtils.isEmpty(contact.getAvatar())) {
                mAvatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                mAvatar.setImageURI("");
            }
            if (!TextUtils.isEmpty(contact.getFullName())) {
                mTvName.setText(contact.getFullName());
            } else {
                mTvName.setText("");
            }
            // When the user belongs to several departments, only the first one returned is shown.
            List<DepartObj> departments = doc.getDepartsContaining(principalUserId);
            if (departments != null && departments.size() > 0) {
                mTvDepartment.setText(departments.get(0).getFullName());
            } else {
                mTvDepartment.setText("");
            }
            customerPermission = principal.optionsCustomer;
            contactPermission = principal.optionsContact;
            contractPermission = principal.optionsContract;
        }
        // Runs on every path, so the rows show a label even when there is no principal.
        showPermissionText(mTvCustomerPermission, customerPermission);
        showPermissionText(mTvContactPermission, contactPermission);
        showPermissionText(mTvContractPermission, contractPermission);

        // Each row opens the picker with its current code preselected, its target id and a hint
        // text. The result is not read through onActivityResult; it arrives as the
        // CrmPermissionEvent that onEvent handles.
        findView(R.id.view_set_customer_permission).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(PermissionSetActivity.this, SelectPermissionActivity.class);
                intent.putExtra("selected_permission", customerPermission);
                intent.putExtra("targetId", PERMISSION_TARGET_CUSTOMER);
                intent.putExtra("description", getResources().getString(R.string.crm_customer_permission_hint));
                startActivity(intent);
            }
        });
        findView(R.id.view_set_contact_permission).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(PermissionSetActivity.this, SelectPermissionActivity.class);
                intent.putExtra("selected_permission", contactPermission);
                intent.putExtra("targetId", PERMISSION_TARGET_CONTACT);
                intent.putExtra("description", getResources().getString(R.string.crm_contact_permission_hint));
                startActivity(intent);
            }
        });
        findView(R.id.view_set_contract_permission).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(PermissionSetActivity.this, SelectPermissionActivity.class);
                intent.putExtra("selected_permission", contractPermission);
                intent.putExtra("targetId", PERMISSION_TARGET_CONTRACT);
                intent.putExtra("description", getResources().getString(R.string.crm_contract_permission_hint));
                startActivity(intent);
            }
        });

        mAvatar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Opens the contact card for the principal's user id, passed as a string.
                UserContactDetailActivity.runActivity(PermissionSetActivity.this, String.valueOf(principalUserId));
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Updates the row named by the event's target and then saves. If the user picks the level
     * already held, the method returns early and no request is made. The label comes from the
     * event's codeDescription, not from showPermissionText. For example, target 200 with code 2
     * while contactPermission is 1 sets it to 2, relabels the contact row and posts optionsContact
     * 2 with the other two levels unchanged.
     */
    public void onEvent(CrmPermissionEvent crmPermissionEvent) {
        int permissionTarget = crmPermissionEvent.permissionTargetId;
        if (permissionTarget == PERMISSION_TARGET_CUSTOMER) {
            if (customerPermission == crmPermissionEvent.code) {
                return;
            }
            customerPermission = crmPermissionEvent.code;
            mTvCustomerPermission.setText(crmPermissionEvent.codeDescription);
        } else if (permissionTarget == PERMISSION_TARGET_CONTACT) {
            if (contactPermission == crmPermissionEvent.code) {
                return;
            }
            contactPermission = crmPermissionEvent.code;
            mTvContactPermission.setText(crmPermissionEvent.codeDescription);
        } else if (permissionTarget == PERMISSION_TARGET_CONTRACT) {
            if (contractPermission == crmPermissionEvent.code) {
                return;
            }
            contractPermission = crmPermissionEvent.code;
            mTvContractPermission.setText(crmPermissionEvent.codeDescription);
        }
        saveJointOptions();
    }

    /**
     * A code outside 0 to 2 leaves the text view as it was.
     */
    private void showPermissionText(TextView textView, int code) {
        if (code == 0) {
            textView.setText(getString(R.string.crm_permission_no_hint));
        } else if (code == 1) {
            textView.setText(getString(R.string.crm_permission_access_hint));
        } else if (code == 2) {
            textView.setText(getString(R.string.crm_permission_edit_hint));
        }
    }
}
