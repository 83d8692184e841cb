/*
 * Shows a list of expense detail records in a RecyclerView. setData fills or extends the adapter's
 * own list and refreshes it, and onCreateViewHolder inflates one row layout whose ViewHolder
 * caches seven text views. onBindViewHolder hands each row to bindItem, which copies the bean at
 * that position into those views. The backing list is created in the constructor and is changed
 * only through setData.
 */
package com.pelvara.app.oa.expense.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.expense.model.ExpenseDetailBean;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExpenseDetailListAdapter extends BaseRecyclerAdapter {
    /**
     * Owned by the adapter: getItemCount returns its size and bindItem indexes it by position, so
     * changes to it must be followed by a notify call, as setData does.
     */
    private ArrayList<ExpenseDetailBean> items;
    private Context context;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns this adapter's ViewHolder type.
        bindItem((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ExpenseDetailListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    public ExpenseDetailListAdapter.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_project_task, parent, false);
        return new ExpenseDetailListAdapter.ViewHolder(view);
    }

    public void bindItem(@NonNull ExpenseDetailListAdapter.ViewHolder holder, int position) {
        // Position comes from the RecyclerView and stays below getItemCount, so it is always a
        // valid index here.
        ExpenseDetailBean bean = items.get(position);
        /**
         * 动态数据绑定
         */
        holder.applyDate.setText(bean.applyUserInfo.fullname);
        holder.expenseNumber.setText(bean.expenseDetailed.singleNumber);
        holder.projectTitle.setText(bean.project.title);
        holder.approvalState.setText(bean.approvalState);
        holder.money.setText(StringUtils.formatMoney(new BigDecimal(bean.expenseDetailed.money), false));
        // With no type info the text is set to empty rather than skipped, so a recycled row never
        // keeps the previous bean's type name.
        holder.expenseType.setText(bean.expenseTypeInfo == null ? "" : bean.expenseTypeInfo.name);
        holder.applyTime.setText(DateUtils.formatDateTime(bean.expenseDetailed.applyAt));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * 动态数据holder
         */
        public TextView applyDate, expenseNumber, projectTitle, approvalState, money, expenseType, applyTime;

        /**
         * Each view is looked up once per inflated row, so binding only sets text and does not
         * search the view tree again.
         */
        public ViewHolder(View view) {
            super(view);
            applyDate = view.findViewById(R.id.bottom_date);
            expenseNumber = view.findViewById(R.id.contract_layout);
            projectTitle = view.findViewById(R.id.tv_contract_owner_name);
            approvalState = view.findViewById(R.id.tv_schedule_start);
            money = view.findViewById(R.id.file_count);
            expenseType = view.findViewById(R.id.img_menu);
            applyTime = view.findViewById(R.id.btn_rename);

        }
    }

    /**
     * With isClear true the list is replaced, and with false the data is appended. For example, 10
     * items plus 5 with isClear false gives 15. Null or empty data adds nothing, but the clear and
     * the full refresh still run.
     */
    public void setData(List<ExpenseDetailBean> data, boolean isClear) {
        if (isClear) {
            items.clear();
        }
        if (!CollectionUtils.isEmpty(data)) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }
}
