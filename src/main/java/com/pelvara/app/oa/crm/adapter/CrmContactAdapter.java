/*
 * Binds a list of ContactModel rows into a RecyclerView and picks one of four item layouts by
 * whether a contact has a customer name and a title. getItemViewType chooses a code,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills the name,
 * title and customer fields and wires the row's buttons. Both phone buttons pass the contact's
 * comma-separated phone string to showPhonePopup. It turns that string into a list and opens a
 * CallPhonePopupWindow at the bottom of the hosting Activity, dimming the window behind it. Row
 * clicks and long clicks go to listeners set through the two setters, and either listener may stay
 * null.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemLongClickListener;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.view.CallPhonePopupWindow;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表adapter
 */
public class CrmContactAdapter extends RecyclerView.Adapter {

    /**
     * Used for toasts and inflation. When it is an Activity it also hosts the phone popup; with
     * any other context no popup is ever shown.
     */
    private Context context;
    /**
     * Held by reference and not copied. It may be null, which getItemCount treats as an empty
     * list, and edits to it show only after the caller notifies the adapter.
     */
    private List<ContactModel> contacts;

    /**
     * Optional. While it is null, row clicks do nothing and long clicks return false, so the
     * long-click event is not consumed.
     */
    private RecyclerViewOnItemClickListener itemClickListener;
    private RecyclerViewOnItemLongClickListener itemLongClickListener;

    public CrmContactAdapter(Context context, List<ContactModel> contacts) {
        this.contacts = contacts;
        this.context = context;
    }

    /**
     * Splits the phone string on commas and drops empty pieces, so "123,,456" yields two entries
     * and ",," yields none. An empty input and an empty result end in the same toast. Each entry
     * gets an empty name, and the list goes in as the popup's second list, with null as the first.
     * The type is passed through unchanged: 1 from the call button and 2 from the message button.
     */
    private void showPhonePopup(String phoneString, int type) {
        if (TextUtils.isEmpty(phoneString)) {
            Toast.makeText(context, "该联系人没有电话", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] phones = phoneString.split(",");
        List<CustomerAndContactPhone> phoneList = new ArrayList<CustomerAndContactPhone>();
        for (String phone : phones) {
            if (!TextUtils.isEmpty(phone)) {
                CustomerAndContactPhone customerAndContactPhone = new CustomerAndContactPhone();
                customerAndContactPhone.setName("");
                customerAndContactPhone.setPhone(phone);
                phoneList.add(customerAndContactPhone);
            }

        }

        if (phoneList.isEmpty()) {
            Toast.makeText(context, "该联系人没有电话", Toast.LENGTH_SHORT).show();
        } else if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            PopupWindow window = new CallPhonePopupWindow(context, null, phoneList, type);
            window.showAtLocation(activity.getWindow().getDecorView(),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // CrmUtils.setWindowAlpha gets .6f when the popup opens and 1f from the dismiss listener, so every
            // shown popup ends with the 1f call.
            CrmUtils.setWindowAlpha(activity, .6f);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    CrmUtils.setWindowAlpha(activity, 1f);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType and onBindViewHolder are never called
        // against it.
        return contacts == null ? 0 : contacts.size();
    }

    /**
     * Returns 0 when both the customer name and the title are set, 1 for a title only, 2 for a
     * customer name only and 3 for neither. onCreateViewHolder maps these codes to layouts, so the
     * two methods must change together.
     */
    @Override
    public int getItemViewType(int position) {
        if (TextUtils.isEmpty(contacts.get(position).getCustomerName())) {
            if (TextUtils.isEmpty(contacts.get(position).getTitle())) {
                return 3;
            } else {
                return 1;
            }
        } else {
            if (TextUtils.isEmpty(contacts.get(position).getTitle())) {
                return 2;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ContactModel contact = contacts.get(position);
        // RecyclerView item layout params extend MarginLayoutParams, so this cast holds for item
        // views that this adapter creates.
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Only the first row gets the 5dp top gap. The else branch resets the margin because a
        // recycled view that once sat at position 0 would otherwise keep it.
        if (position == 0) {
            layoutParams.topMargin = Utils.dp2px(5);
        } else {
            layoutParams.topMargin = 0;
        }
        holder.itemView.setLayoutParams(layoutParams);
        // Every holder this adapter creates extends ContactBaseViewHolder, so the name and button
        // wiring runs for all four layouts.
        if (holder instanceof ContactBaseViewHolder) {
            ((ContactBaseViewHolder) holder).nameView.setText(contact.getName());

            ((ContactBaseViewHolder) holder).callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the contact captured at bind time. A later rebind replaces this
                    // listener with one for the new row.
                    showPhonePopup(contact.getPhone(), 1);
                }
            });
            ((ContactBaseViewHolder) holder).dialMessageButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showPhonePopup(contact.getPhone(), 2);
                }
            });

            ((ContactBaseViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the position captured at bind time, not one looked up when the
                        // click happens.
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });

            ((ContactBaseViewHolder) holder).itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        return itemLongClickListener.onItemLongClick(v, position);
                    }
                    return false;
                }
            });
        }

        // The three subclasses are siblings, so at most one branch matches. The base holder from
        // view type 3 matches none of them and shows only the name.
        if (holder instanceof ContactWithEverythingViewHolder) {
            ((ContactWithEverythingViewHolder) holder).titleView.setText(contact.getTitle());
            ((ContactWithEverythingViewHolder) holder).customerView.setText(contact.getCustomerName());
        } else if (holder instanceof ContactWithTitleViewHolder) {
            ((ContactWithTitleViewHolder) holder).titleView.setText(contact.getTitle());
        } else if (holder instanceof ContactWithCustomerViewHolder) {
            ((ContactWithCustomerViewHolder) holder).customerView.setText(contact.getCustomerName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Any code other than 0, 1 or 2 falls through to the name-only layout.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.crm_contact_list_item_with_everything, parent, false);
            return new ContactWithEverythingViewHolder(itemView);
        } else if (viewType == 1) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.crm_contact_list_item_without_customer, parent, false);
            return new ContactWithTitleViewHolder(itemView);
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.crm_contact_list_item_without_title, parent, false);
            return new ContactWithCustomerViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.crm_contact_list_item_without_anything, parent, false);
            return new ContactBaseViewHolder(itemView);
        }
    }

    public void setOnItemClickListener(RecyclerViewOnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(RecyclerViewOnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    /**
     * Holds the name view and the two phone buttons that all four layouts share. Each layout must
     * supply tv_contact_name, call_btn and dial_message_btn, since binding uses these views
     * without a null check.
     */
    private class ContactBaseViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public RelativeLayout dialMessageButton;
        public RelativeLayout callButton;

        public ContactBaseViewHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_contact_name);
            callButton = itemView.findViewById(R.id.call_btn);
            dialMessageButton = itemView.findViewById(R.id.dial_message_btn);
        }
    }

    /**
     * Used for view type 2: adds the customer name view to the base views.
     */
    private class ContactWithCustomerViewHolder extends ContactBaseViewHolder {
        public TextView customerView;

        public ContactWithCustomerViewHolder(final View itemView) {
            super(itemView);
            customerView = itemView.findViewById(R.id.tv_contact_customer);
        }
    }

    /**
     * Used for view type 1: adds the title view to the base views.
     */
    private class ContactWithTitleViewHolder extends ContactBaseViewHolder {
        public TextView titleView;

        public ContactWithTitleViewHolder(final View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_contact_title);
        }
    }

    /**
     * Used for view type 0, where the layout must contain both the customer and the title views.
     */
    private class ContactWithEverythingViewHolder extends ContactBaseViewHolder {
        public TextView customerView;
        public TextView titleView;

        public ContactWithEverythingViewHolder(final View itemView) {
            super(itemView);
            customerView = itemView.findViewById(R.id.tv_contact_customer);
            titleView = itemView.findViewById(R.id.tv_contact_title);
        }
    }
}
