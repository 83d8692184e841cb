/*
 * Shows a near full-screen popup with a vertical list of eight fixed function tabs. Tapping a row
 * passes that tab's type constant to the listener given at construction. Callers can mark a tab as
 * new or set its pending count by type. Each setter updates the matching Tab in mTabList and
 * refreshes only that row. The popup fills the space below the status bar and action bar and uses
 * the PopupFromBottom animation style.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户模块的更多功能
 */

public class CrmPlatformMorePopupWindow extends PopupWindow {

    /**
     * These type values are passed to onClickItem and looked up by setNewFunction and
     * setTodoCount. Each one appears exactly once in mTabList.
     */
    public static final int TYPE_SUB_CUSTOMER = 1; //下属客户
    public static final int TYPE_CONTRACT = 2; // 合同
    public static final int TYPE_OPENSEA = 3; // 公海
    public static final int TYPE_STATISTIC = 4; // 数据分析
    public static final int TYPE_DEAL = 5; // 待办事项
    public static final int TYPE_OPPORTUNITY = 6; // 商机
    public static final int TYPE_BUSINESS_SEARCH = 7; // 工商查询
    public static final int TYPE_SALES_LEAD = 8; // 线索库

    private Context mContext;
    private List<Tab> mTabList;
    private OnItemClickListener mOnItemClickListener;
    private TabAdapter mAdapter;

    /**
     * Receives the type constant of the tapped tab. A null listener makes taps do nothing.
     */
    public interface OnItemClickListener {
        void onClickItem(int type);
    }

    public CrmPlatformMorePopupWindow(Context context, final OnItemClickListener onItemClickListener) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.popup_crm_platform_more, null);
        this.mContext = context;
        this.mOnItemClickListener = onItemClickListener;
        // Must run before the adapter is attached, because the adapter reads mTabList for its
        // count and rows.
        initTabList();

        RecyclerView rv_function = contentView.findViewById(R.id.rv_function);
        rv_function.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new TabAdapter();
        rv_function.setAdapter(mAdapter);

        contentView.findViewById(R.id.tv_close).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });


        setContentView(contentView);
        float screenWidth = Utils.getScreenWidth(mContext);
        float screenHeight = Utils.getScreenHeight(mContext);

        // Width leaves a 10 dp margin. Height removes the status bar and the action bar height,
        // e.g. 1920 - 72 - 168 = 1680 px when those are the pixel sizes. The int casts below
        // truncate any fraction.
        float width = screenWidth - Utils.dp2px(10);
        float height = screenHeight - Utils.getStatusBarHeight(context) - mContext.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);

        setWidth((int) width);
        setHeight((int) height);
        setFocusable(true);
        setAnimationStyle(R.style.PopupFromBottom);
        // A transparent, non-null background, so the rounded look comes from the layout itself.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private void initTabList() {
        mTabList = new ArrayList<>();

        mTabList.add(new Tab(TYPE_SUB_CUSTOMER, "下属客户", R.drawable.icon_crm_platform_sub_customer));
        mTabList.add(new Tab(TYPE_CONTRACT, "合同", R.drawable.icon_crm_platform_contract));
        mTabList.add(new Tab(TYPE_OPENSEA, "公海", R.drawable.icon_crm_platform_opensea));
        mTabList.add(new Tab(TYPE_STATISTIC, "数据分析", R.drawable.icon_crm_platform_statistic));
        mTabList.add(new Tab(TYPE_DEAL, "待办事项", R.drawable.icon_crm_platform_deal));
        mTabList.add(new Tab(TYPE_OPPORTUNITY, "商机", R.drawable.icon_crm_platform_opportunity));
        mTabList.add(new Tab(TYPE_BUSINESS_SEARCH, "工商查询", R.drawable.icon_crm_platform_business));
        mTabList.add(new Tab(TYPE_SALES_LEAD, "线索库", R.drawable.icon_crm_platform_saleslead));
    }

    /**
     * Finds the first tab with this type and updates it, then rebinds just that row. An unknown
     * type changes nothing.
     */
    public void setNewFunction(int type, boolean isNewFunction) {
        int size = mTabList.size();
        for (int i = 0; i < size; ++i) {
            if (mTabList.get(i).type == type) {
                mTabList.get(i).isNewFunction = isNewFunction;
                mAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Same lookup as setNewFunction. A count above 0 shows the pending label, while 0 or a
     * negative count hides it.
     */
    public void setTodoCount(int type, int todoCount) {
        int size = mTabList.size();
        for (int i = 0; i < size; ++i) {
            if (mTabList.get(i).type == type) {
                mTabList.get(i).todoCount = todoCount;
                mAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    private class TabAdapter extends RecyclerView.Adapter {


        @Override
        public int getItemCount() {
            return ArrayUtils.sizeOf(mTabList);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TabViewHolder tabViewHolder = (TabViewHolder) holder;
            final Tab tab = mTabList.get(position);
            tabViewHolder.ivTab.setImageDrawable(mContext.getResources().getDrawable(tab.resId));
            tabViewHolder.tvName.setText(tab.name);
            tabViewHolder.iconNew.setVisibility(tab.isNewFunction ? View.VISIBLE : View.GONE);

            if (tab.todoCount > 0) {
                tabViewHolder.tvTodo.setVisibility(View.VISIBLE);
                tabViewHolder.tvTodo.setText(tab.todoCount + "条待处理");
            } else {
                tabViewHolder.tvTodo.setVisibility(View.GONE);
            }

            // The click handler is reset on each bind and captures this row's Tab. A recycled view
            // therefore reports the type of the tab it currently shows.
            tabViewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClickItem(tab.type);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for correct layout params but not attached, because
            // RecyclerView adds the view itself.
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_crm_platform_tab, parent, false);
            return new TabViewHolder(itemView);
        }

        private class TabViewHolder extends RecyclerView.ViewHolder {
            ImageView ivTab;
            TextView tvName;
            TextView tvTodo;
            View iconNew;

            public TabViewHolder(View itemView) {
                super(itemView);
                ivTab = itemView.findViewById(R.id.iv_tab);
                tvName = itemView.findViewById(R.id.tv_name);
                tvTodo = itemView.findViewById(R.id.tv_todo);
                iconNew = itemView.findViewById(R.id.layout_new);
            }
        }
    }

    private class Tab {
        public int type;
        public String name;
        public int resId;
        public int todoCount = 0;
        public boolean isNewFunction = false;

        public Tab(int type, String name, int resId) {
            this.type = type;
            this.name = name;
            this.resId = resId;
        }
    }
}
