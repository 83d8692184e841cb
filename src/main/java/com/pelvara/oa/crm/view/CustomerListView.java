/*
 * Shows customers in a ListView backed by a CustomerListAdapter, and opens a dial popup when the
 * adapter reports a call request. The customer list is one LinkedList that this view and the
 * adapter share, so setCustomers edits it in place and then notifies the adapter. On a call
 * request the customer is looked up and the phones are collected in one of two ways: from local
 * contacts when the current user owns the customer or it is joint, otherwise from
 * CustomerPhonesApi. Both paths end in showDialWindow, which adds the customer's own phone and
 * either shows a toast or opens the popup and informs the DialWindowListener.
 */
package com.pelvara.oa.crm.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.RootActivity;
import com.pelvara.oa.chat.CustomerContactRepository;
import com.pelvara.oa.manager.CustomerManager;
import com.pelvara.oa.crm.adapter.CustomerCallBack;
import com.pelvara.oa.crm.adapter.CustomerListAdapter;
import com.pelvara.oa.crm.controller.CustomerSortOption;
import com.pelvara.oa.model.CrmModel.ContactForOneCustomer;
import com.pelvara.oa.model.CrmModel.CustomerAndContactPhone;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.CrmNet.CustomerPhonesApi;
import com.pelvara.oa.net.CrmNet.CustomerPhonesApi.GetCustomerPhonesInfoApiResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.utils.DensityUtils;
import com.pelvara.oa.views.crm.ActivityStarter;
import com.pelvara.oa.views.crm.DialPopupWindow;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 客户列表 ListView
 */
public class CustomerListView extends ListView {

    /**
     * The adapter is given this same list reference on the next field, so it must never be
     * reassigned, only cleared and refilled.
     */
    private List<CustomerModel> mCustomers = new LinkedList<CustomerModel>();

    /**
     * Field initializers run after the super constructor, so getContext() here already returns the
     * context passed to the constructor.
     */
    private CustomerListAdapter mAdapter = new CustomerListAdapter(mCustomers, getContext());
    /**
     * Optional listener; it is null-checked before each callback.
     */
    DialWindowListener mDialWindowListener;

    public CustomerListView(Context context) {
        super(context);
        init();
    }

    public CustomerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each constructor calls this. A null divider with a non-zero height leaves a 10dp blank gap
     * between rows, and padding is 10dp left and right and 5dp top and bottom.
     */
    private void init() {
        setDivider(null);
        setDividerHeight(DensityUtils.dpToPx(getContext(), 10));
        setPadding(DensityUtils.dpToPx(getContext(), 10), DensityUtils.dpToPx(getContext(), 5), DensityUtils.dpToPx(getContext(), 10), DensityUtils.dpToPx(getContext(), 5));


        setAdapter(mAdapter);
        mAdapter.setCallBack(new CustomerCallBack() {
            @Override
            public void callCustomer(long customerId) {
                // The cached copy is tried only when the manager has no live entry for the id; if
                // both miss, the request is silently ignored.
                CustomerModel customer = CustomerManager.getInstance().getCustomerById(customerId);
                if (customer == null) {
                    customer = CustomerManager.getInstance().getCachedCustomerById(customerId);
                }
                if (customer != null) {
                    // 必须放在确保customer非null的分支里
                    if (YXUser.isCurrentUserId(getContext(), Integer.toString(customer.getOwner())) || customer.isJoint == 1) {
                        showDialWindowLocal(customer);
                    } else {
                        showDialWindowNet(customer);
                    }
                }
            }
        });
    }

    /**
     * A loading indicator is shown only when the context is a RootActivity. The handler is bound
     * to the api before execute is called. Its callback always dismisses loading and always calls
     * showDialWindow, so on failure a toast with the server message appears, and the customer's
     * own phone can still be offered with an empty contact list.
     */
    final void showDialWindowNet(final CustomerModel customer) {
        if (getContext() instanceof RootActivity) {
            ((RootActivity) getContext()).showLoading();
        }
        CustomerPhonesApi api = new CustomerPhonesApi(Long.toString(customer.getId()));
        new PelvaraHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse response) {
                if (getContext() instanceof RootActivity) {
                    ((RootActivity) getContext()).dismissLoading();
                }
                List<CustomerAndContactPhone> contactsPhones = new ArrayList<CustomerAndContactPhone>();
                if (response.status == 0) {
                    // The cast assumes that a status 0 response for this api is a
                    // GetCustomerPhonesInfoApiResponse.
                    GetCustomerPhonesInfoApiResponse resp = (GetCustomerPhonesInfoApiResponse) response;
                    if (resp.contactsPhones != null) {
                        contactsPhones.addAll(resp.contactsPhones);
                    }
                } else {
                    Toast.makeText(getContext(), response.msg, Toast.LENGTH_SHORT).show();
                }
                showDialWindow(customer, contactsPhones);
            }
        });
        PelvaraRestClient.execute(api);
    }

    /**
     * Builds the contact phone list from the contact repository. Each contact's phones field is a
     * comma-separated string, and every non-empty part becomes one entry carrying the contact's
     * name. For example, "123,,456" gives two entries.
     */
    final void showDialWindowLocal(CustomerModel customer) {
        final List<ContactForOneCustomer> allContacts = CustomerContactRepository.getInstance().getContactsForCustomer(customer);
        List<CustomerAndContactPhone> contactsPhones = new ArrayList<CustomerAndContactPhone>();
        for (ContactForOneCustomer contact : allContacts) {
            String[] phones;
            if (TextUtils.isEmpty(contact.getPhones())) {
                phones = null;
            } else {
                phones = contact.getPhones().split(",");
            }

            // An empty string gives null, and a string of only commas such as ",," splits to a
            // zero-length array because split drops trailing empty parts; both cases skip the
            // contact.
            if (phones == null || phones.length <= 0) {
                continue;
            } else {
                for (int j = 0; j < phones.length; j++) {
                    if (!TextUtils.isEmpty(phones[j])) {
                        CustomerAndContactPhone p = new CustomerAndContactPhone();
                        p.setName(contact.getName());
                        p.setPhone(phones[j]);
                        contactsPhones.add(p);
                    }
                }
            }
        }
        showDialWindow(customer, contactsPhones);
    }

    /**
     * The customer's own phone goes in a separate list from the contact phones, so the popup can
     * show the two groups apart.
     */
    final void showDialWindow(CustomerModel customer, final List<CustomerAndContactPhone> contactPhones) {
        final ArrayList<CustomerAndContactPhone> customerPhones = new ArrayList<CustomerAndContactPhone>(
        );
        if (!TextUtils.isEmpty(customer.getPhone())) {
            CustomerAndContactPhone customerPhoneX = new CustomerAndContactPhone();
            customerPhoneX.setName(customer.getName());
            customerPhoneX.setPhone(customer.getPhone());
            customerPhones.add(customerPhoneX);
        }

        // The toast appears only when neither the customer nor any contact has a phone.
        if (customerPhones.size() == 0 && contactPhones.size() == 0) {
            Toast.makeText(getContext(), "该客户没有电话", Toast.LENGTH_SHORT).show();
        } else {
            DialPopupWindow popup = new DialPopupWindow(getContext(), customerPhones, contactPhones);
            // The context is cast to Activity and must hold a view with id main; the popup is
            // anchored bottom-centre of it.
            popup.showAtLocation((View) ((Activity) getContext()).findViewById(R.id.main), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            // Intents raised by the popup are started from this view's context.
            popup.setActivityStarter(new ActivityStarter() {
                @Override
                public void call(Intent intent) {
                    getContext().startActivity(intent);
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mDialWindowListener != null) {
                        mDialWindowListener.onDialWindowDismiss();
                    }
                }
            });
            // onDialWindowShow fires once the popup is shown, and onDialWindowDismiss fires later
            // through the dismiss listener set above.
            if (mDialWindowListener != null) {
                mDialWindowListener.onDialWindowShow();
            }
        }
    }

    public void setDialWindowListener(DialWindowListener mDialWindowListener) {
        this.mDialWindowListener = mDialWindowListener;
    }

    /**
     * A null or empty argument leaves the view with no rows; otherwise the elements are copied
     * into the shared list.
     */
    public void setCustomers(List<CustomerModel> customers) {
        mCustomers.clear();
        if (customers != null && !customers.isEmpty()) {
            mCustomers.addAll(customers);
        }

        mAdapter.notifyDataSetChanged();
    }

    public List<CustomerModel> getCustomers() {
        return mCustomers;
    }

    /**
     * Only the adapter's sort option changes here; the customer list itself is left as it is.
     */
    public void refresh(CustomerSortOption sortOption) {
        mAdapter.setSort(sortOption);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 拨号窗口监听器
     */
    public interface DialWindowListener {
        /*
         * 拨号菜单显示的时候被调用
         */
        public void onDialWindowShow();

        /*
         * 拨号菜单消失的时候被调用
         */
        public void onDialWindowDismiss();
    }
}
