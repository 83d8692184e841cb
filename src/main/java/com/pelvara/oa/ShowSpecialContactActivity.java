/*
 * Shows one customer's contacts in a list driven by ShowContactAdapter; loadContacts asks the
 * server for them on create and again after some activity results. The plus button opens a popup
 * with two actions when the current user owns the customer, and anyone else gets a no-permission
 * toast. removeContact edits the shared contacts list, refreshes the adapter and sends the
 * remaining ids to the server, while importContacts starts a background task for the customer.
 * showPhoneNumbers raises a shared cover view behind the dial popup, and hideCoverView lowers it
 * again.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvara.oa.model.CrmModel.ContactForOneCustomer;
import com.pelvara.oa.model.CrmModel.CustomerAndContactPhone;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.CustomerAllContactsApi;
import com.pelvara.oa.net.CrmNet.UpdateCustomerContactsApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.views.crm.AddContactPopup;
import com.pelvara.oa.views.crm.DialPopupWindow;
import com.pelvara.uicomp.widget.iconview.IconCompoundText;

import java.util.ArrayList;
import java.util.List;

public class ShowSpecialContactActivity extends RootActivity implements View.OnClickListener {
    /**
     * Read from the "customer" intent extra in onCreate; its id keys every contacts request and
     * its owner sets isOwner.
     */
    CustomerModel customer;
    List<ContactForOneCustomer> contacts = new ArrayList<>();
    private View coverView;
    ShowContactAdapter contactAdapter;
    ContactForOneCustomer selectedContact;
    LinearLayout emptyLayout;
    /**
     * Set in onCreate to true only when the current user's id string equals the customer's owner
     * number as text; it gates the add menu.
     */
    boolean isOwner = true;

    /**
     * 从列表中移除联系人，并把剩余联系人同步到服务器
     */
    static void removeContact(ShowSpecialContactActivity activity, int position) {
        // The removed contact is kept in selectedContact before it leaves the list.
        activity.selectedContact = activity.contacts.get(position);
        activity.contacts.remove(position);
        activity.contactAdapter.notifyDataSetChanged();
        // Stays null when the last contact is removed, so the update request then carries null
        // rather than an empty array.
        long[] contactIds = null;
        if (activity.contacts.size() > 0) {
            // Ids of the remaining contacts in list order; for example ids 7, 9 and 12 with
            // position 1 removed give [7, 12].
            contactIds = new long[activity.contacts.size()];
            for (int i = 0; i < contactIds.length; i++) {
                contactIds[i] = activity.contacts.get(i).getId();
            }
        }
        UpdateCustomerContactsApi api = new UpdateCustomerContactsApi(activity.customer.getId(), contactIds);
        // The update request is tied to UpdateContactsCallback before execute sends it.
        new PelvaraHttpResponseHandler(activity, api, new UpdateContactsCallback(activity));
        PelvaraRestClient.execute(api);
    }

    /**
     * 仅当前用户是客户负责人或 isJoint 为 1 时，在后台线程处理该客户的联系人
     */
    static void importContacts(ShowSpecialContactActivity activity, CustomerModel model) {
        // The owner is compared as text, so an owner of 42 matches only a current user id of
        // exactly "42"; a customer with isJoint 1 passes whatever its owner.
        if (String.valueOf(activity.customer.getOwner()).equals(YXUser.currentUser(activity).getId())
                || activity.customer.isJoint == 1) {
            // The loading indicator is shown on the calling thread before the work moves to the
            // new thread.
            activity.showLoading();
            new Thread(new CustomerContactsTask(activity, model)).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_contact);
        customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        isOwner = TextUtils.equals(YXUser.currentUser(this).getId(), Integer.toString(customer.getOwner()));
        IconCompoundText titleText = findViewById(R.id.tv_title);
        titleText.setText("联系人");
        emptyLayout = findViewById(R.id.ll_empty);
        ImageView searchBtn = findViewById(R.id.iv_options);
        searchBtn.setImageResource(R.drawable.top_nav_plus_default);
        searchBtn.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        ListView listview = findViewById(R.id.lv_related_conversations);
        contactAdapter = new ShowContactAdapter(this);
        listview.setAdapter(contactAdapter);
        loadContacts();
        // The empty layout is made INVISIBLE, so it keeps its space, when the list holds contacts,
        // and VISIBLE otherwise.
        if (contacts != null && contacts.size() > 0) {
            emptyLayout.setVisibility(View.INVISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        coverView = findViewById(R.id.view_cover);
    }

    /**
     * Request code for the customer update screen; for it onActivityResult reloads only on result
     * code 20.
     */
    private static final int REQ_UPDATE_CUSTOMER = 4120;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_options:
                // Only the owner may add contacts, and isOwner is fixed once in onCreate.
                if (isOwner) {
                    showAddView(view);
                } else {
                    Toast.makeText(this, R.string.no_permission_to_edit, Toast.LENGTH_SHORT).show();
                }


                break;
        }
    }


    public void showAddView(View anchor) {
        final AddContactPopup menu = new AddContactPopup(this);
        View contentView = getLayoutInflater().inflate(R.layout.pop_add_contact, null);
        menu.setContentView(contentView);

        contentView.findViewById(R.id.btn_pick_from_localbook).setOnClickListener(new ContactPickItemListener(this, menu));
        contentView.findViewById(R.id.btn_contacts_import).setOnClickListener(new ContactImportItemListener(this, menu));
        // The vertical offset is dimen_54 in pixels minus the anchor's bottom minus 15; for
        // example 162 px with a bottom of 150 gives -3.
        menu.showAsDropDown(anchor, 0, getResources().getDimensionPixelSize(R.dimen.dimen_54) - anchor.getBottom() - 15);

    }

    final void loadContacts() {
        CustomerAllContactsApi api = new CustomerAllContactsApi(customer.getId() + "");
        showLoading();
        new PelvaraHttpResponseHandler(this, api, new AllContactsCallback(ShowSpecialContactActivity.this));
        PelvaraRestClient.execute(api);
    }

    /**
     * 选择要打的电话号码
     *
     * @param mobilePhones 要打的电话号码组成的字符串
     */
    public final void showPhoneNumbers(String mobilePhones) {
        // 将手机号码转换成CustomerAndContactPhone列表
        List<CustomerAndContactPhone> info = new ArrayList<CustomerAndContactPhone>();
        // split drops trailing empty pieces and the loop skips inner ones, so "138,,139," yields
        // two phone entries; a blank string yields none and the toast below.
        String[] number = mobilePhones.split(",");
        for (int i = 0; i < number.length; i++) {
            if (!number[i].equals("")) {
                CustomerAndContactPhone cacpInfo = new CustomerAndContactPhone();
                cacpInfo.setName("");
                cacpInfo.setPhone(number[i]);
                info.add(cacpInfo);
            }
        }

        if (info.size() > 0) {
            DialPopupWindow numbers = new DialPopupWindow(this, info, null);

            numbers.showAtLocation((View) findViewById(R.id.activity_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            numbers.setLabels("联系人", "客户");

            // 设置popupWindow消失的监听事件，用来隐藏遮盖层
            numbers.setOnDismissListener(new PhoneDialogDismissListener(this));

            // 弹窗显示时显示遮盖层
            if (coverView != null && !coverView.isShown()) {
                // Shown only when not already visible; hideCoverView is the matching hide.
                coverView.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(this, "该联系人没有电话", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 隐藏遮盖层
     */
    public final void hideCoverView() {
        // isShown also needs every ancestor to be visible, so a cover under a hidden parent is
        // left as it is.
        if (coverView != null && coverView.isShown()) {
            coverView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_UPDATE_CUSTOMER:
                switch (resultCode) {
                    case 20:
                        loadContacts();
                        break;
                }
                break;
            case 4102:
                // A cancelled result does not reload.
                if (RESULT_OK == resultCode) {
                    loadContacts();
                }
                break;
        }

    }

    /**
     * Built by the field initializer, so it exists before onCreate runs.
     */
    ContactHandler handler = new ContactHandler(this);

    @Override
    protected void onDestroy() {
        // Pending messages 1001 and 1002 are dropped so none of them reaches the handler after the
        // activity is destroyed.
        handler.removeMessages(1001);
        handler.removeMessages(1002);
        super.onDestroy();
    }
}
