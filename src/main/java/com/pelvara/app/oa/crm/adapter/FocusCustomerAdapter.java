/*
 * Renders followed customers as RecyclerView rows with name, status, owner, last update time and
 * score, plus phone and message buttons. Pressing either button requests the customer's phone
 * numbers through CustomerApiController. A loading indicator is shown while the request runs when
 * the context is a RootActivity. On success, a CallPhonePopupWindow opens at the bottom of the
 * activity, and the window stays dimmed until the popup is dismissed. The type value, 1 for
 * calling and 2 for messaging, passes unchanged from the button through loadPhonesAndShow to the
 * popup. Row taps go to the listener registered with setOnItemClickListener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.db.CustomerDictsManager;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.view.CallPhonePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.List;

public class FocusCustomerAdapter extends RecyclerView.Adapter {
    private List<CustomerModel> customers;
    private Context context;
    /**
     * Stays 0 until setTabIndex is called; values below 4 give the last row the "more" background.
     */
    private int tabIndex;

    public FocusCustomerAdapter(Context context, List<CustomerModel> customers) {
        this.context = context;
        this.customers = customers;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    private void showCallPhonePopup(final List<CustomerAndContactPhone> customerAndContactPhones,
                                    final List<CustomerAndContactPhone> contactAndContactPhones,
                                    final int type) {

        // Both lists are dereferenced here; when both are empty, a toast replaces the popup.
        if (customerAndContactPhones.size() == 0 && contactAndContactPhones.size() == 0) {
            Toast.makeText(context, "该客户没有电话", Toast.LENGTH_SHORT).show();
        } else {
            // The popup needs an Activity window to anchor to and dim, so with any other context
            // nothing is shown.
            if (context instanceof Activity) {
                final Activity activity = (Activity) context;
                final PopupWindow popupWindow = new CallPhonePopupWindow(context,
                        customerAndContactPhones, contactAndContactPhones, type);
                popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Dims the activity to 0.6 alpha; the dismiss listener restores 1f so the screen
                // does not stay dimmed after the popup closes.
                CrmUtils.setWindowAlpha(activity, 0.6f);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        CrmUtils.setWindowAlpha(activity, 1f);
                    }
                });
            }
        }
    }

    /**
     *
     * @param customerModel 客户信息
     * @param type 1-拨打电话，2-发短信
     */
    private void loadPhonesAndShow(final CustomerModel customerModel, final int type) {

        // The loading indicator is shown only for a RootActivity, and both callbacks dismiss it
        // under the same check.
        if (context instanceof RootActivity) {
            ((RootActivity) context).showLoading();
        }
        CustomerApiController.getCustomerPhones(context, Long.toString(customerModel.getId()), new CustomerApiController.CustomerApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                if (context instanceof RootActivity) {
                    ((RootActivity) context).dismissLoading();
                }
            }

            @Override
            public void onResult(Object... objs) {
                if (context instanceof RootActivity) {
                    ((RootActivity) context).dismissLoading();
                }
                // The callback delivers customer phones at index 0 and contact phones at index 1,
                // both read with unchecked casts.
                List<CustomerAndContactPhone> customerAndContactPhones = (List<CustomerAndContactPhone>) objs[0];
                List<CustomerAndContactPhone> contactAndContactPhones = (List<CustomerAndContactPhone>) objs[1];
                showCallPhonePopup(customerAndContactPhones, contactAndContactPhones, type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView statusText;
        public TextView ownerText;
        public TextView timeText;
        public TextView dealIndexText;
        public View phoneLayout;
        public View messageLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_customer_name);
            statusText = itemView.findViewById(R.id.tv_status);
            ownerText = itemView.findViewById(R.id.tv_owner);
            timeText = itemView.findViewById(R.id.tv_time);
            dealIndexText = itemView.findViewById(R.id.tv_deal_index);
            phoneLayout = itemView.findViewById(R.id.layout_phone);
            messageLayout = itemView.findViewById(R.id.layout_message);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof MyViewHolder){
            MyViewHolder viewHolder = (MyViewHolder) holder;
            final CustomerModel customerModel = customers.get(position);

            // Example: with 6 customers and tabIndex 0, position 5 gets the "more" selector and
            // every other row gets the button selector.
            if (position == customers.size() - 1 && tabIndex < 4) {
                viewHolder.itemView.setBackgroundResource(R.drawable.crm_platform_more_selector);
            } else {
                viewHolder.itemView.setBackgroundResource(R.drawable.crm_platform_button_selector);
            }

            viewHolder.nameText.setText(customerModel.getName());
            viewHolder.statusText.setText(CustomerDictsManager.getInstance().getStatusOrUnknown(customerModel.getStatus()).getName());
            // The owner name is set only when owner info exists and a matching contact is found.
            // Otherwise the view is left empty.
            viewHolder.ownerText.setText("");
            if (customerModel.getOwnerInfo() != null) {
                Contact contact = ContactDoc.getInstance().getContact(StringUtils.toLong(customerModel.getOwnerInfo().id));
                if (contact != null) {
                    viewHolder.ownerText.setText(contact.getFullName());
                }
            }
            // updatedAt is formatted as a date-time from its decimal string, followed by the
            // update label.
            viewHolder.timeText.setText(DateUtils.formatDateTime(String.valueOf(customerModel.updatedAt)) + "  更新");

            // The int cast truncates toward zero, so a fractional score such as 87.9 would show as
            // 87.
            viewHolder.dealIndexText.setText(String.valueOf((int) customerModel.customerScore));
            // Both buttons capture this binding's customerModel; rebinding replaces the listeners,
            // so a tap always requests phones for the customer currently shown.
            viewHolder.phoneLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    loadPhonesAndShow(customerModel, 1);
                }
            });
            viewHolder.messageLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    loadPhonesAndShow(customerModel, 2);
                }
            });

            viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }

                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View customerView = LayoutInflater.from(context).inflate(R.layout.item_focus_customer,
                parent, false);
        return new MyViewHolder(customerView);
    }

    private RecyclerViewOnItemClickListener itemClickListener;

    public void setOnItemClickListener(final RecyclerViewOnItemClickListener listener){
        this.itemClickListener = listener;
    }
}
