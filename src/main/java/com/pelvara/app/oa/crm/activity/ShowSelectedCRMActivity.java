/*
 * Shows a list of customers handed over by a static runActivity call, can let the user remove
 * entries, and on a menu action passes the remaining list to a callback and closes. runActivity
 * stores the list and callback with App.putData, keyed by class, and puts the delete flag in the
 * intent; onCreate reads them back with App.getData, so the screen expects to be started through
 * runActivity. The adapter rows and the removal handler share the customers list, and
 * showEmptyView switches between the list and the empty view after loading and after each removal.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.LLYCRMAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.model.LLYCRMCustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewHolder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShowSelectedCRMActivity extends RootActivity {
    /**
     * Intent key for the delete flag. If the extra is missing, onCreate treats it as true.
     */
    public static final String CAN_DELETE = "canDelete";
    @BindView(R.id.recycleView_customer_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;
    RecyclerCommonAdapter adapter;
    private List<LLYCRMCustomerModel> customers = new ArrayList<>();
    private boolean allowDelete;
    private OnConfirmCallback confirmCallback;

    /**
     * @param context    上下文
     * @param customers  客户列表
     * @param canDelete  是否可以删除
     * @param onConfirm 确认后的回调
     */
    public static void runActivity(Context context, List<LLYCRMCustomerModel> customers, boolean canDelete, OnConfirmCallback onConfirm) {
        Intent intent = new Intent(context, ShowSelectedCRMActivity.class);
        // The customers and the callback are put under separate keys, so neither replaces the
        // other.
        App.putData(ShowSelectedCRMActivity.class, customers);
        App.putData(OnConfirmCallback.class, onConfirm);

        intent.putExtra(CAN_DELETE, canDelete);
        context.startActivity(intent);
    }

    // for customer associate
    public static void runActivity(Context context, LLYCRMAssociateType associateType) {
        Intent intent = new Intent(context, ShowSelectedCRMActivity.class);

        App.putData(ShowSelectedCRMActivity.class, LLYCRMCustomerModel.convertAssociate2(associateType.getData()));
        App.putData(OnConfirmCallback.class, null);

        intent.putExtra(CAN_DELETE, false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selected_crmdata);
        ButterKnife.bind(this);
        initToolbar();

        List<LLYCRMCustomerModel> models = null;
        try {
            // The two takes use the keys of runActivity. Any exception here leaves models null and
            // the callback null, so the screen shows the empty view.
            List<LLYCRMCustomerModel> data = (List<LLYCRMCustomerModel>) App.getData(ShowSelectedCRMActivity.class);
            confirmCallback = (OnConfirmCallback) App.getData(OnConfirmCallback.class);
            models = data;
        } catch (Exception e) {
            confirmCallback = null;
        }

        // A null or empty result leaves customers empty, and showEmptyView then shows the empty
        // view.
        if (ArrayUtils.isNotEmpty(models)) {
            customers.addAll(models);
        }

        showEmptyView();

        allowDelete = getIntent().getBooleanExtra(CAN_DELETE, true);
        setTitle("已选客户");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        (adapter = new RecyclerCommonAdapter(customers, this) {
            @Override
            public void convert(ViewHolder holder, final int i) {
                LLYCRMCustomerModel model = customers.get(i);

                TextView tvName = holder.getTextView(R.id.tv_customer_name);
                ImageView ivDelete = holder.getImageView(R.id.img_delete_customer);
                tvName.setText(model.getCusName());

                if (allowDelete) {
                    ivDelete.setVisibility(View.VISIBLE);
                    ivDelete.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // The bounds check and the animation check skip taps that arrive while
                            // a removal is still animating or whose index has gone stale.
                            if (i < customers.size() && !mRecyclerView.isAnimating()) {
                                customers.remove(i);
                                adapter.notifyItemRemoved(i);
                                // Rebinding from i to the end gives each later row a new captured
                                // index. For example, removing index 1 of 3 rebinds the old row 2,
                                // so a tap on it now removes index 1.
                                adapter.notifyItemRangeChanged(i, adapter.getItemCount());
                                showEmptyView();
                            }
                        }
                    });
                } else {
                    ivDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public int getLayoutId(int i) {
                return R.layout.layout_selected_customers_item;
            }
        }).setOnItemClickListener(new RecyclerCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String uuid) {
                showToast("请前往示例公司CRM系统查看！");
            }
        });
        mRecyclerView.setAdapter(adapter);

        // Every row except the one at adapter position 0 gets a 10dp top gap, so there is spacing
        // between rows but none above the first.
        final int itemSpacing = Utils.dp2px(10f);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int p = parent.getChildAdapterPosition(view);
                if (p != 0) {
                    outRect.top = itemSpacing;
                }
            }
        });
    }

    /**
     * Chooses which view to show from the shared customers list. The empty view's text and image
     * are set each time it is shown.
     */
    private void showEmptyView() {
        if (customers.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            TextView tvEmpty = mEmptyView.findViewById(R.id.tv_empty_title);
            ImageView imgEmtpty = mEmptyView.findViewById(R.id.empty_image);
            tvEmpty.setText("暂无客户");
            imgEmtpty.setImageResource(R.drawable.crm_empty_customer);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

    }

    /**
     * The confirm item is added only when deletion is allowed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (allowDelete) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            MenuItem item = menu.findItem(R.id.tv_right);
            item.setTitle("确定");
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Any selected menu item reports the current list, with removals applied, to the callback when
     * there is one, then closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (confirmCallback != null) {
            confirmCallback.onConfirm(customers);
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    public interface OnConfirmCallback {
        void onConfirm(List<LLYCRMCustomerModel> customers);
    }
}
