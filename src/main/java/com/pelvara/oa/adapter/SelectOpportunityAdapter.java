/*
 * Shows opportunities for single selection, one row per opportunity with its name, its customer's
 * name and a checkbox. A row is checked when its id equals that of the selected opportunity. The
 * customer name is not in the model, so every bind queues a CustomerNameLoader for the row's
 * TextView and customer id on a thread pool owned by this adapter. Row clicks go to an
 * OpportunityItemClickListener built with this adapter and the row's model.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.model.CrmModel.OpportunityModel;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 机会选择适配器
 *
 */
public class SelectOpportunityAdapter extends BaseAdapter {
    Context mContext;
    /**
     * 数据源
     */
    private List<OpportunityModel> mList;
    /**
     * 选中数据
     */
    OpportunityModel mSelectedItem;
    /**
     * 线程池
     */
    private ThreadPoolExecutor executor;

    public SelectOpportunityAdapter(Context context, List<OpportunityModel> list, OpportunityModel selectedItem) {
        mContext = context;
        mList = list;
        // At most three lookups run at once. The maximum of 10 threads only takes effect when the
        // queue refuses work, which an unbounded LinkedBlockingQueue never does.
        mSelectedItem = selectedItem;
        // 3 core threads and an unbounded queue. Extra lookups wait in the queue
        // rather than being rejected.
        executor = new ThreadPoolExecutor(3, 10, 0,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public int getCount() {
        return this.mList.size();
    }

    public OpportunityModel getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        SelectOpportunityViewHolder holder = null;
        if (convertView == null) {
            holder = new SelectOpportunityViewHolder();

            convertView = LayoutInflater.from(mContext).inflate(R.layout.opportunity_select_list_item_layout, null);

            holder.name = (TextView) convertView.findViewById(R.id.opportunity_name);
            holder.customerName = (TextView) convertView.findViewById(R.id.customer_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

            convertView.setTag(holder);
        } else {
            holder = (SelectOpportunityViewHolder) convertView.getTag();
        }
        OpportunityModel model = getItem(position);
        holder.name.setText(model.getName());
        // A lookup is queued on every bind, including rebinds of recycled rows and repeated binds
        // of the same position.
        searchCustomer(holder.customerName, model.getCustomerId());
        // Matching is by id, so the selected item need not be the same object as the list entry.
        if (mSelectedItem != null && mSelectedItem.getId() == model.getId()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        convertView.setOnClickListener(new OpportunityItemClickListener(this, model));

        return convertView;
    }

    // 页面item客户查询
    private void searchCustomer(TextView view, long customerId) {
        // The loader gets this adapter, the target TextView and the customer id, and runs on the
        // pool instead of the calling thread.
        CustomerNameLoader loader = new CustomerNameLoader(this, view, customerId);
        executor.execute(loader);
    }

    /**
     * 获取选中数据
     * @return
     */
    public OpportunityModel getSelectedOpportunity() {
        return mSelectedItem;
    }

    /**
     * Replaces the list and redraws. Lookups already queued for earlier rows are not cancelled.
     */
    public void updateList(List<com.pelvara.oa.model.CrmModel.OpportunityModel> data) {
        this.mList = data;
        notifyDataSetChanged();
    }
}
