/*
 * Shows one card per project with its budget total, its produced cost and a nested row for each
 * expense type. setData fills the model list. bindItem writes the header texts and wires the card
 * click to open the project's detail list, then refreshExpenseItems rebuilds the nested rows
 * inside the recycled item view. Nested rows are marked with a non-null tag so that the next bind
 * can strip them before adding the current model's rows. Each nested row opens the detail list
 * with its own expense type name and id.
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
import com.pelvara.app.oa.expense.ExpenseMainActivity;
import com.pelvara.app.oa.expense.model.ExpenseOverviewModel;
import com.pelvara.app.oa.expense.model.ProjectExpenseBean;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ExpenseOverviewAdapter extends BaseRecyclerAdapter{
    /**
     * Backing list indexed by bindItem and sized by getItemCount. It is changed only in setData,
     * which always calls notifyDataSetChanged.
     */
    private ArrayList<ExpenseOverviewModel> models;
    private Context context;
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ExpenseOverviewAdapter(Context context) {
        this.context = context;
        models = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    public ExpenseOverviewAdapter.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_project_taskboard, parent, false);
        return new ExpenseOverviewAdapter.ViewHolder(view);
    }

    public void bindItem(@NonNull ExpenseOverviewAdapter.ViewHolder holder, int position) {
        // Declared final so that the click listener below reads this position's project at click
        // time.
        final ExpenseOverviewModel model = models.get(position);
        holder.titleView.setText(model.project.title);
        holder.budgetView.setText("预算费用:" + StringUtils.formatMoney(new BigDecimal(model.projectBudgetTotalMoney), false));
        holder.costView.setText("总费用:" + StringUtils.formatMoney(new BigDecimal(model.produceMoney), false));
        /**
         * 点击跳转详情
         */
        holder.container.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // This is the same call the nested rows make, but with an empty expense name and a
                // null type id where those rows pass their own type's name and id.
                ExpenseMainActivity.startActivityDetailList(context, model.project.title, "", String.valueOf(model.project.id), null);
            }
        });
        // The holder may be recycled from another project, so its old nested rows must be removed
        // before new ones are added. Otherwise rows would accumulate across binds.
        refreshExpenseItems((ViewGroup) holder.itemView, model);
    }

    private void refreshExpenseItems(ViewGroup parent, ExpenseOverviewModel model) {
        // Tagged views are collected first and removed afterwards, because removing inside the
        // index loop shifts the children. For example, with tagged children at 3 and 4, removing 3
        // moves the other to 3 while i moves on to 4, so it would be missed.
        List<View> toRemoves = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            // This relies on the layout's own children having no tag. Any tagged child from the
            // layout would be removed here as well.
            if (view.getTag() != null) {
                toRemoves.add(view);
            }
        }
        for (View view : toRemoves) {
            parent.removeView(view);
        }
        //添加费用列表
        if (!CollectionUtils.isEmpty(model.projectExpenseBean)) {
            for (ProjectExpenseBean expenseBean : model.projectExpenseBean) {
                addExpenseView(parent, model, expenseBean);
            }
        }
    }

    private void addExpenseView(ViewGroup parent, final ExpenseOverviewModel model, final ProjectExpenseBean expenseBean) {
        View item = inflater.inflate(R.layout.item_project_user, parent, false);
        ((TextView) item.findViewById(R.id.tv_oppo_num_hint)).setText(expenseBean.expenseName);
        ((TextView) item.findViewById(R.id.tv_imgs)).setText(StringUtils.formatMoney(new BigDecimal(expenseBean.money), false));
        // The tag is what marks this view as a nested row. It must be non-null for
        // refreshExpenseItems to find and remove the row on the next bind.
        item.setTag(expenseBean.expenseTypeId);
        // Rows are appended after the layout's own children, in the order of projectExpenseBean.
        parent.addView(item);
        /**
         * 跳转到具体费用类型的列表
         */
        item.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // model and expenseBean are captured as final, so each row opens the list for the
                // project and type it was bound with.
                ExpenseMainActivity.startActivityDetailList(context, model.project.title, expenseBean.expenseName, String.valueOf(model.project.id), String.valueOf(expenseBean.expenseTypeId));
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public TextView titleView;
        public TextView budgetView;
        public TextView costView;

        public ViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.template_container);
            titleView = view.findViewById(R.id.cancel_preview);
            budgetView = view.findViewById(R.id.et_create_board);
            costView = view.findViewById(R.id.scrollerlayout);
            // The layout may lack this view, and the null check keeps holder creation working in
            // that case.
            View btnCancel = view.findViewById(R.id.btn_cancle);
            if (btnCancel != null) {
                btnCancel.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * With isClear true the models are replaced, and with false the data is appended. Null or
     * empty data adds nothing, yet the full refresh still runs and rebinds every card.
     */
    public void setData(List<ExpenseOverviewModel> data, boolean isClear) {
        if (isClear) {
            models.clear();
        }
        if(!CollectionUtils.isEmpty(data)){
            models.addAll(data);
        }
        notifyDataSetChanged();
    }
}
