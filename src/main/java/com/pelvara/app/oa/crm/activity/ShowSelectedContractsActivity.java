/*
 * Lists selected contracts, lets the user remove them when allowed, and returns the remaining list
 * to a caller on confirm. Both the contract list and the callback pass through App's shared data,
 * keyed by this class and by OnConfirmCallback; only the canDelete flag travels in the intent.
 * onCreate copies the stored list into contracts. The rows, the delete handler, the item-click
 * handler and the confirm action all share that list. showEmptyView switches between the list and
 * the empty placeholder, and it runs at start and after each removal.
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
import com.pelvara.app.oa.associate.model.ContractAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewHolder;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShowSelectedContractsActivity extends RootActivity {
    /**
     * Intent extra key. When the extra is absent, onCreate treats the screen as deletable.
     */
    public static final String CAN_DELETE = "canDelete";

    @BindView(R.id.recycleView_customer_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    private List<ContractModel> contracts = new ArrayList<>();
    private OnConfirmCallback callback;
    /**
     * Kept as a field so the delete handler can send per-item change notifications to it.
     */
    RecyclerCommonAdapter adapter;
    private boolean canDelete;

    /**
     * The models list is copied into contracts in onCreate, so deletions leave the caller's list
     * as it was. The callback receives the edited copy.
     */
    public static void runActivity(Context activity, List<ContractModel> models, boolean canDelete, OnConfirmCallback callback) {
        Intent intent = new Intent(activity, ShowSelectedContractsActivity.class);
        App.putData(ShowSelectedContractsActivity.class, models);
        App.putData(OnConfirmCallback.class, callback);
        intent.putExtra(CAN_DELETE, canDelete);
        activity.startActivity(intent);
    }

    /**
     * Sets the visibility of both the recycler and the placeholder in each branch, so it can be
     * called after every change.
     */
    private void showEmptyView() {
        if (contracts.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            TextView mEmptyTitle = mEmptyView.findViewById(R.id.tv_empty_title);
            ImageView emptyImage = mEmptyView.findViewById(R.id.empty_image);
            mEmptyTitle.setText("暂无合同");
            emptyImage.setImageResource(R.drawable.crm_empty_contract);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selected_crmdata);
        initToolbar();
        ButterKnife.bind(this);
        // Unchecked cast of the value App holds for this class. A null or empty value leaves
        // contracts empty.
        List<ContractModel> contractModels = (List<ContractModel>) App.getData(ShowSelectedContractsActivity.class);
        if (ArrayUtils.isNotEmpty(contractModels)) {
            contracts.addAll(contractModels);
        }
        callback = (OnConfirmCallback) App.getData(OnConfirmCallback.class);
        // Defaults to true when the extra is missing.
        canDelete = getIntent().getBooleanExtra(CAN_DELETE, true);
        // Runs before the adapter is attached, so an empty selection shows the placeholder
        // straight away.
        showEmptyView();
        setTitle("已选合同");
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecyclerCommonAdapter<ContractModel>(contracts, this) {
            @Override
            public void convert(ViewHolder holder, final int i) {
                ContractModel contractModel = contracts.get(i);
                TextView name = holder.getTextView(R.id.tv_contract_name);
                ImageView delete = holder.getImageView(R.id.img_delete_contract);
                name.setText(contractModel.name);
                if (canDelete) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            // i is the position captured at bind time. Clicks whose position is
                            // past the current end are dropped.
                            if (i < contracts.size()) {
                                // Clicks are ignored while RecyclerView is animating, so a removal
                                // animation finishes before the next removal.
                                if (mRecyclerView.isAnimating()) {
                                    return;
                                }
                                contracts.remove(i);
                                // notifyItemRemoved animates only the removed row. The range
                                // change then rebinds the rows from i onward so their listeners
                                // capture their new positions. For example, deleting i=1 of 3
                                // contracts calls notifyItemRangeChanged(1, 2), and the former
                                // third row is rebound as position 1.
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
                return R.layout.show_selected_contracts_item;
            }
        };
        adapter.setOnItemClickListener(new RecyclerCommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String position) {
                // The adapter reports the position as a String, which is converted back to an int
                // here to index contracts.
                int intPosition = StringUtils.toInt(position);
                Intent intent = ContractDetailActivity.buildIntent(ShowSelectedContractsActivity.this);
                // The detail screen gets the model through App, keyed by ContractDetailActivity,
                // and not through the intent.
                App.putData(ContractDetailActivity.class, contracts.get(intPosition));
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(adapter);
        // Converted once from 10 dp. Every row after position 0 gets it as a top gap.
        final int spacing = Utils.dp2px(10.0F);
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
        // The confirm item exists only when deletion is allowed.
        if (canDelete) {
            getMenuInflater().inflate(R.menu.crm_right_text, menu);
            menu.findItem(R.id.tv_right).setTitle("确定");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the confirm item triggers the callback and closes the screen; other items go
        // straight to the superclass.
        if (R.id.tv_right == item.getItemId()) {
            if (callback != null) {
                callback.onConfirm(contracts);
            }
            // Skips finish when the activity is already closing.
            if (!isFinishing()) {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Read-only variant. It converts the associate data with ContractModel.convertAssociate2 and
     * turns deletion off, so no confirm item is shown. No callback is stored here.
     */
    public static void runActivity(Context act, ContractAssociateType type) {
        Intent intent = new Intent(act, ShowSelectedContractsActivity.class);
        List<ContractModel> contracts = ContractModel.convertAssociate2(type.getData());
        App.putData(ShowSelectedContractsActivity.class, contracts);
        intent.putExtra(CAN_DELETE, false);
        act.startActivity(intent);
    }

    /**
     * Receives the contracts that remain after deletions.
     */
    public interface OnConfirmCallback {
        void onConfirm(List<ContractModel> contracts);
    }
}
