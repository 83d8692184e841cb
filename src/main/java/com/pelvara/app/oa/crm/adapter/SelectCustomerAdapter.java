/*
 * Shows customers as checkable rows with a name, a shortened status name, the owner, the update
 * time, a deal icon and, optionally, a formatted distance, and lets taps edit a caller-owned
 * selection list. Bind reads each customer from the list given to the constructor and checks
 * membership in the selection by id. A tap toggles that membership, replacing the selection in
 * mode 1002, then rebinds every row and fires the optional argument-free callback. The
 * SectionIndexer methods map list positions to and from the first character of each customer's
 * sort letters.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.db.CustomerDictsManager;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.UserMeta;

import java.text.DecimalFormat;
import java.util.List;

public class SelectCustomerAdapter extends RecyclerView.Adapter implements SectionIndexer {
    private LayoutInflater inflater;
    private List<CustomerModel> customers;
    /**
     * Caller's list, kept by reference and edited in place by taps; entries are matched by
     * getId().
     */
    private List<CustomerModel> selectedCustomers;
    private int selectMode;
    private OnSelectCallback selectCallback;

    public interface OnSelectCallback {
        void onSelect();
    }

    /**
     * Off unless setShowDistance(true) is called. It is read only during binding, so rows already
     * on screen change only after the list is refreshed.
     */
    private boolean showDistance;

    public SelectCustomerAdapter(List<CustomerModel> customerModels, Activity context, List<CustomerModel> selectedCustomerModels, int selectMode,
                                 OnSelectCallback selectCallback) {
        this.customers = customerModels;
        this.selectedCustomers = selectedCustomerModels;
        this.selectMode = selectMode;
        inflater = LayoutInflater.from(context);
        this.selectCallback = selectCallback;
    }

    /**
     * Removes the first entry with the customer's id, if any. A customer not in the list leaves it
     * unchanged.
     */
    private void removeCustomer(CustomerModel c) {
        int removedPos = -1;
        for (int i = 0, N = selectedCustomers.size(); i < N; i++) {
            if (selectedCustomers.get(i).getId() == c.getId()) {
                removedPos = i;
                break;
            }
        }
        if (removedPos >= 0) {
            selectedCustomers.remove(removedPos);
        }
    }

    private boolean isCustomerSelected(CustomerModel c) {
        boolean isFind = false;
        for (CustomerModel clientModel : selectedCustomers) {
            if (clientModel.getId() == c.getId()) {
                isFind = true;
                break;
            }
        }
        return isFind;
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    @Override
    public int getItemCount() {
        return customers == null ? 0 : customers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the top margin changes: 5dp on row 0 and zero elsewhere, reset each time because
        // holders are recycled. The params object is edited in place.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            layoutParams.topMargin = Utils.dp2px(5f);
        } else {
            layoutParams.topMargin = 0;
        }
        final CustomerModel customerModel = customers.get(position);
        MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.titleView.setText(customerModel.getName());
        // Status names of 10 or more characters are cut to their first 10 plus "...". Even a name
        // of exactly 10 characters gains the ellipsis, while a 9-character name is shown as is.
        String statusName = CustomerDictsManager.getInstance().getStatusOrUnknown(customerModel.getStatus()).getName();
        int length10 = 10;
        if (statusName.length() >= length10) {
            statusName = statusName.substring(0, length10) + "...";
        }
        viewHolder.statusView.setText(statusName);
        UserMeta userMeta = customerModel.getOwnerInfo();
        if (userMeta != null) {
            viewHolder.ownerView.setText(userMeta.fullname);
        } else {
            viewHolder.ownerView.setText("");
        }
        // The update time is formatted by DateUtils and followed by a fixed suffix.
        viewHolder.timeView.setText(DateUtils.formatTime(customerModel.updatedAt) + "更新");
        if (isCustomerSelected(customerModel)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        // dealStatus 0 hides the icon; any other value, not only 1, shows it.
        if (customerModel.dealStatus == 0) {
            viewHolder.approvedIcon.setVisibility(View.GONE);
        } else {
            viewHolder.approvedIcon.setVisibility(View.VISIBLE);
        }
        if (showDistance) {
            // An empty or null distance string shows the unknown-distance text instead of a
            // number.
            if (TextUtils.isEmpty(customerModel.getDistance())) {
                viewHolder.distanceView.setText("| " + "未知距离");
            } else {
                // The string is parsed and treated as kilometres, as the suffixes show. 0.05 gives
                // "<100m"; 0.5 gives "500m" after truncation to whole metres; 2.5 gives "2.50km";
                // 45 gives ">30km". Exactly 1 and exactly 30 fall to the two-decimal branch,
                // giving "1.00km" and "30.00km".
                final double distanceD = StringUtils.toDouble(customerModel.getDistance());
                String distanceRound;
                if (distanceD < 0.1) {
                    distanceRound = "<100m";
                } else if (distanceD >= 0.1 && distanceD < 1) {
                    distanceRound = (int) (distanceD * 1000) + "m";
                } else if (distanceD > 30) {
                    distanceRound = ">30km";
                } else {
                    final DecimalFormat df = new DecimalFormat("#.00");
                    distanceRound = df.format(distanceD) + "km";
                }
                viewHolder.distanceView.setText("| " + distanceRound);
            }
            // Visibility is set in both branches because a recycled row may have been shown or
            // hidden before.
            viewHolder.distanceView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.distanceView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A selected customer is removed. An unselected one is appended, or in mode 1002
                // replaces the current choice.
                if (isCustomerSelected(customerModel)) {
                    removeCustomer(customerModel);
                } else {
                    // 1002: single-select mode, only one customer stays selected
                    if (selectMode == 1002) {
                        selectedCustomers.clear();
                        selectedCustomers.add(customerModel);
                    } else {
                        selectedCustomers.add(customerModel);
                    }
                }
                // Whole-list rebind so that, in mode 1002, the row that lost its selection is
                // unchecked too.
                notifyDataSetChanged();
                if (selectCallback != null) {
                    selectCallback.onSelect();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.select_customer_list_item, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Returns null, so no section labels are offered; the two lookups below use raw characters as
     * section codes.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionCode) {
        // Scans from the top and returns the first row whose upper-cased first sort letter equals
        // the given code, e.g. 66 ('B') matches a customer sorted under "b...". Returns -1 when no
        // row matches or the list is empty. Every scanned customer must have non-empty sort
        // letters, or charAt(0) throws.
        int length = getItemCount();
        for (int index = 0; index < length; index++) {
            if (customers.get(index).getSortLetters().toUpperCase().charAt(0) == sectionCode) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the first sort character of the row as its char code, without upper-casing it.
     */
    @Override
    public int getSectionForPosition(int position) {
        return customers.get(position).getSortLetters().charAt(0);
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView ownerView;
        public TextView timeView;
        public CheckBox checkBox;
        public TextView statusView;
        public TextView distanceView;
        public ImageView approvedIcon;

        public MyViewHolder(View view) {
            super(view);
            // The row is clickable, and the checkbox is neither focusable nor clickable, so every
            // tap, even on the box, reaches the row's listener and the box only displays state.
            view.setClickable(true);
            titleView = view.findViewById(R.id.title);
            ownerView = view.findViewById(R.id.tv_owner_name);
            timeView = view.findViewById(R.id.tv_update_time);
            checkBox = view.findViewById(R.id.select_customer_btn);
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);
            checkBox.setClickable(false);
            statusView = view.findViewById(R.id.status);
            distanceView = view.findViewById(R.id.tv_distance);
            approvedIcon = view.findViewById(R.id.iv_approved);
        }
    }
}
