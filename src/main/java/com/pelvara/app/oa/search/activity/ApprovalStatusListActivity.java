/*
 * Shows a list of approval statuses, lets the user pick one, posts a StatusEvent with the numeric
 * code and label on the default EventBus, and closes. The displayed names come from a string array
 * resource and the codes from a parallel int array, both chosen by the search type passed through
 * navApprovalStatusListActivity. Tapping the row that is already checked clears the choice
 * instead, posting INTENT_SELECT_NONE with an empty label.
 */
package com.pelvara.app.oa.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApprovalStatusListActivity extends BaseActivity {
    public static final String INTENT_SELECT_STATUS = "_select_status";
    /**
     * Sentinel for "no status chosen". It is -2 so it cannot collide with -1, the first real code
     * in both tables.
     */
    public static final int INTENT_SELECT_NONE = -2;
    public static final String INTENT_SEARCH_TYPE = "_search_type";
    @BindView(R.id.list)
    RecyclerView recyclerView;

    StatueAdapter statusAdapter;
    List<String> statusNames = new ArrayList<>();
    /**
     * Read at the same index as statusNames, so row i stands for code statusValues[i].
     */
    protected int[] statusValues;
    /**
     * Starts as the code passed in the intent, or INTENT_SELECT_NONE when absent.
     */
    int selectedStatus;
    int searchType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_approval_category_list_layout);
        ButterKnife.bind(this);
        initToolbar();
        initList();
        initData();
    }

    private void initData() {
        selectedStatus = getIntent().getIntExtra(INTENT_SELECT_STATUS, INTENT_SELECT_NONE);
        // With no type extra the type defaults to 7. Any type other than 7 or 10 keeps the empty
        // name list, so no rows show.
        searchType = getIntent().getIntExtra(INTENT_SEARCH_TYPE, 7);
        if(searchType == 7) {
            statusNames = Arrays.asList(getResources().getStringArray(R.array.approval_status_list));
            // Codes are not contiguous. For example, under type 7 row 8 maps to 9 and row 9 to 10,
            // and under type 10 row 6 maps to 6.
            statusValues = new int[]{-1, 0, 1, 2, 3, 4, 5, 6, 9, 10};
        } else if(searchType == 10) {
            statusNames = Arrays.asList(getResources().getStringArray(R.array.bpm_status_list));
            statusValues = new int[]{-1, 0, 1, 2, 3, 4, 6};
        }
    }

    private void initList() {
        setTitle("选择状态");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        statusAdapter = new StatueAdapter();
        recyclerView.setAdapter(statusAdapter);
    }

    class StatueAdapter extends RecyclerView.Adapter<StatusViewHolder> {

        @Override
        public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StatusViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_approval_category_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final StatusViewHolder holder, int position) {
            holder.name.setText(statusNames.get(position));
            // A row is checked when its code equals the saved code. A sentinel value matches no
            // row.
            if (selectedStatus == statusValues[position]) {
                holder.check.setChecked(true);
            } else {
                holder.check.setChecked(false);
            }
            // The position is captured at bind time. A rebind installs a new listener with the
            // fresh position.
            final int adapterPosition = holder.getAdapterPosition();
            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    StatusEvent status = new StatusEvent();
                    // An unchecked row selects its code and label. The checked row clears back to
                    // the sentinel with an empty label.
                    if (!holder.check.isChecked()) {
                        selectedStatus = statusValues[adapterPosition];
                        holder.check.setChecked(true);
                        status.status = selectedStatus;
                        status.label = statusNames.get(adapterPosition);
                    } else {
                        selectedStatus = INTENT_SELECT_NONE;
                        holder.check.setChecked(false);
                        status.status = selectedStatus;
                        status.label = "";
                    }
                    // The event is posted before the screen closes, so receivers get it even
                    // though this list's refresh is about to be discarded.
                    EventBus.getDefault().post(status);
                    statusAdapter.notifyDataSetChanged();
                    finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the names list only.
            return statusNames.size();
        }
    }

    /**
     * Result posted on selection: the numeric status code, or INTENT_SELECT_NONE when cleared,
     * plus its display label.
     */
    class StatusEvent {
        public int status;
        public String label;
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name)
        public TextView name;
        @BindView(R.id.check)
        public CheckBox check;

        public StatusViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * selectedStatus is the code to mark as checked, or INTENT_SELECT_NONE. searchType picks the
     * name and code tables.
     */
    public static void navApprovalStatusListActivity(Context context, int selectedStatus, int searchType) {
        Intent intent = new Intent(context, ApprovalStatusListActivity.class);
        intent.putExtra(INTENT_SELECT_STATUS, selectedStatus);
        intent.putExtra(INTENT_SEARCH_TYPE, searchType);
        context.startActivity(intent);
    }
}
