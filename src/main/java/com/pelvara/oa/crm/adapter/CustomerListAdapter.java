/*
 * Binds customer rows for a list: the name, a status line with the status name followed by the
 * owner's name in grey, and a date line whose kind follows the current sort option. Each bind
 * attaches fresh tap, long-press and overflow-image listeners built with this adapter and the
 * row's customer or position. The sort option starts as type 1 and is replaced through setSort. A
 * separate method fetches the customer resource list over the network and hands the result to a
 * callback tied to a given customer.
 */
package com.pelvara.oa.crm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.crm.controller.CustomerSortOption;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.manager.CustomerStatusManager;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.CrmNet.CustomerResourceListApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ScreenTextUtils;

import java.util.List;

public class CustomerListAdapter extends BaseAdapter {

    Context mContext;
    List<CustomerModel> mList;
    private LayoutInflater layoutInflater;
    private CustomerSortOption mSort;

    /**
     * 通过构造函数传入数据
     */
    public CustomerListAdapter(List<CustomerModel> list, Context context) {
        mList = list;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        layoutInflater = LayoutInflater.from(context);
        // default sort type 1 (by update time)
        mSort = new CustomerSortOption(1, "", "", "", null);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be created before data arrives.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CustomerModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One span instance is shared by every row's status text.
     */
    private ForegroundColorSpan mForegroundSpan = new ForegroundColorSpan(Color.parseColor("#8B9097"));

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        CustomerViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CustomerViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_customer, null);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_customer_title_txt);
            viewHolder.actionView = (ImageView) convertView.findViewById(R.id.item_customer_overflow_img);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.item_customer_status_txt);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.item_customer_date_txt);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CustomerViewHolder) convertView.getTag();
        }

        CustomerModel customerModel = mList.get(position);

        viewHolder.nameView.setText(customerModel.getName());

        String ownerName = customerModel.getOwnerName();
        if (TextUtils.isEmpty(customerModel.getOwnerName())) {
            // With no owner name on the model, the owner's numeric id is turned into a string and
            // looked up among local users; an unknown user leaves the name empty.
            User user = UserModel.getInstance(mContext).queryUserByUserId(Integer.toString(customerModel.getOwner()));
            ownerName = user == null ? "" : user.getFullname();
        }

        SpannableString spannableString = new SpannableString(CustomerStatusManager.getInstance()
                .getStatus(customerModel.getStatus()).getName() + "  " + ownerName);
        // The grey span starts right after the status name, so it covers the two spaces and the
        // owner name; for status "Active" and owner "Li" the text is "Active  Li" and characters 6
        // to 10 turn grey.
        spannableString.setSpan(mForegroundSpan, CustomerStatusManager.getInstance()
                .getStatus(customerModel.getStatus()).getName().length(), spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.statusView.setText(spannableString);

        // Listeners are replaced on every bind because a recycled view would otherwise act on the
        // position or customer it showed before.
        viewHolder.actionView.setOnClickListener(new ImageClickListener(this, position));

        viewHolder.dateView.setText(getDateText(position));

        convertView.setClickable(true);
        convertView.setOnClickListener(new ItemClickListener(this,customerModel));
        convertView.setOnLongClickListener(new ItemLongClickListener(this,customerModel));

        return convertView;
    }

    // sort types: 1 and 2 show the update time, 3 the creation time, 4 the last follow-up
    private String getDateText(int position) {
        StringBuilder builder = new StringBuilder();
        if (mSort.sortType == 1 || mSort.sortType == 2) {
            builder.append(ScreenTextUtils.formatDate(Long.toString(getItem(position).updatedAt)) + " ")
                    .append(
                            " 更新");
        } else if (mSort.sortType == 3) {
            builder.append(ScreenTextUtils.formatDate(Long.toString(getItem(position).createdAt)) + " ")
                    .append(
                            " 录入");
        } else if (mSort.sortType == 4) {
            // A follow-up time of 0 means there has been none, so a not-followed-up label is shown
            // instead of a formatted date.
            if (getItem(position).followupAt == 0) {
                builder.append("未跟进");
            } else {
                builder.append(ScreenTextUtils.formatDate(Long.toString(getItem(position).followupAt)) + " ")
                        .append(
                                " 最后跟进");
            }
        }
        // Any sort type other than 1 to 4 yields an empty string.
        return builder.toString();
    }

    /**
     * A null option is ignored and the previous one is kept; rows already on screen show the new
     * date kind only once the list redraws them.
     */
    public void setSort(CustomerSortOption sort) {
        if (sort != null) {
            mSort = sort;
        }
    }

    /**
     * The response handler is built around the request before it is executed, so the result
     * reaches a ResourceListCallback holding this adapter and the given customer.
     */
    final void getCustomerResourceList(CustomerModel customerModel) {
        CustomerResourceListApi listApi = new CustomerResourceListApi();
        new PelvaraHttpResponseHandler(listApi,
                new ResourceListCallback(this,customerModel));
        PelvaraRestClient.execute(listApi);
    }

    CustomerCallBack callBack;
    public void setCallBack(CustomerCallBack callBack){
        this.callBack=callBack;
    }
}
