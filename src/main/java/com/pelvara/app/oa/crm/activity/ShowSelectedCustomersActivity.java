/*
 * Displays selected customers, allows deletion when the caller enables it, and hands the remaining
 * list back to the caller on confirm. runActivity puts the customer list and the callback in App's
 * shared data, keyed by this class and by OnConfirmCallback; only the canDelete flag goes in the
 * intent. onCreate copies the list into customers, which the rows, the delete handler and the
 * confirm action all share. showEmptyView toggles the placeholder at start and after each removal.
 * Tapping a row opens that customer's detail by id.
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
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewHolder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShowSelectedCustomersActivity extends RootActivity {

    @BindView(R.id.recycleView_customer_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;
    /**
     * Intent extra key. When the extra is absent, onCreate defaults to allowing deletion.
     */
    public static final String CAN_DELETE = "canDelete";

    private List<CustomerModel> customers = new ArrayList<>();
    RecyclerCommonAdapter adapter;
    private OnConfirmCallback callback;
    private boolean canDelete;

    /**
     * models is copied into this activity's own list in onCreate, so removals leave the caller's
     * list as it was. The callback receives the edited copy.
     */
    public static void runActivity(Context activity, List<CustomerModel> models, boolean canDelete, OnConfirmCallback callback) {
        Intent intent = new Intent(activity, ShowSelectedCustomersActivity.class);
        App.putData(ShowSelectedCustomersActivity.class, models);
        App.putData(OnConfirmCallback.class, callback);
        intent.putExtra(CAN_DELETE, canDelete);
        activity.startActivity(intent);
    }

    /**
     * Sets the visibility of both views in each branch, so it can run again after every removal.
     */
    private void showEmptyView() {
        if (customers.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            TextView mEmptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
            ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
            mEmptyTitle.setText("暂无客户");
            emptyImage.setImageResource(R.drawable.crm_empty_customer);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selected_crmdata);
        ButterKnife.bind(this);
        initToolbar();
        List<CustomerModel> customerModels = null;
        // Any exception from reading or casting the stored values is caught here and clears the
        // callback. If the list cast was the one that failed, customerModels stays null and the
        // screen starts empty.
        try {
            customerModels = (List<CustomerModel>) App.getData(ShowSelectedCustomersActivity.class);
            callback = (OnConfirmCallback) App.getData(OnConfirmCallback.class);
        } catch (Exception e) {
            callback = null;
        }
        // A null or empty stored list leaves customers empty.
        if (ArrayUtils.isNotEmpty(customerModels)) {
            customers.addAll(customerModels);
        }
        // Runs before canDelete is read, because it depends only on whether customers is empty.
        showEmptyView();
        // Defaults to true when the extra is missing.
        canDelete = getIntent().getBooleanExtra(CAN_DELETE, true);
        setTitle("已选客户");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerCommonAdapter<CustomerModel>(customers, this) {
            @Override
            public void convert(ViewHolder holder, final int i) {
                CustomerModel customerModel = customers.get(i);
                TextView name = holder.getTextView(R.id.tv_customer_name);
                ImageView delete = holder.getImageView(R.id.img_delete_customer);
                name.setText(customerModel.getName());

                if (canDelete) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            // i is the position captured at bind time. Clicks past the current end
                            // are dropped, and clicks during an animation are ignored.
                            if (i < customers.size()) {
                                if (mRecyclerView.isAnimating()) {
                                    return;
                                }
                                customers.remove(i);
                                // Removal is animated for row i, then rows from i onward are
                                // rebound so their listeners capture their new positions. For
                                // example, deleting i=0 of 2 rebinds the remaining row as position
                                // 0.
                                adapter.notifyItemRemoved(i);
                                adapter.notifyItemRangeChanged(i, adapter.getItemCount());
                                showEmptyView();
                            }
                        }
                    });
                } else {
                    delete.setVisibility(View.GONE);
                }
            }

            @Override
            public int getLayoutId(int viewType) {
                return R.layout.layout_selected_customers_item;
            }
        };
        adapter.setOnItemClickListener(new RecyclerCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String position) {
                // The adapter supplies the position as a String, which is converted to an int
                // index into customers.
                int intPosition = StringUtils.toInt(position);
                // Opens the detail screen for the tapped customer, identified only by its id.
                CustomerDetailActivity.navToCustomerDetail(ShowSelectedCustomersActivity.this,customers.get(intPosition).getId());
            }
        });
        mRecyclerView.setAdapter(adapter);
        final int spacing = Utils.dp2px(10.0F);
        // Every row after adapter position 0 gets a top gap of 10 dp, converted to pixels, so
        // there is no gap above the first row.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = spacing;
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm item is inflated only when deletion is allowed.
        if (canDelete) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle("确定");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for any selected menu item. A non-null callback gets the current customers list,
        // and then the screen finishes.
        if (callback != null) {
            callback.onConfirm(customers);
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Read-only variant. It converts the associate data with CustomerModel.convertAssociate2,
     * stores null in place of a callback, and turns deletion off.
     */
    public static void runActivity(Context act, CustomerAssociateType type) {
        Intent intent = new Intent(act, ShowSelectedCustomersActivity.class);
        List<CustomerModel> customers = CustomerModel.convertAssociate2(type.getData());
        App.putData(ShowSelectedCustomersActivity.class, customers);
        App.putData(OnConfirmCallback.class, null);
        intent.putExtra(CAN_DELETE, false);
        act.startActivity(intent);
    }

    /**
     * Receives the customers that remain after deletions.
     */
    public interface OnConfirmCallback {
        void onConfirm(List<CustomerModel> customers);
    }
}
