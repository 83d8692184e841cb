/*
 * Lets the user tick any number of outdoor-record types and returns their ids. Callers pass
 * preselected ids as a serialized List<Long> under the "type" extra. onCreate reads them, builds
 * the type list from a string-array resource, marks matching entries checked and hands the list to
 * FilterTypeAdapter. Each row tap toggles an item and reports the new checked count through
 * SelectCall, so the confirm button label follows it. confirm sends the checked ids back under the
 * same "type" key with RESULT_OK.
 */
package com.pelvara.app.oa.outdoor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.MutipleFilter;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ODTypeSelectActivity extends BaseOrientationActivity {

    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.mConfirmBtn)
    Button mConfirmBtn;

    private FilterTypeAdapter adapter;
    /**
     * Ids passed in by the caller; null when none were sent, in which case nothing starts checked.
     */
    private List<Long> selectedIds;

    /**
     * Converts the filters to their ids before sending, and a null list sends a null extra. The
     * activity is started with startActivity, so the result that confirm sets reaches no caller.
     */
    public static void runActivity(Context context, List<MutipleFilter> filters) {
        if(context == null) return;
        Intent intent = new Intent(context, ODTypeSelectActivity.class);
        ArrayList<Long> ids = null;
        if (filters != null) {
            ids = new ArrayList<>();
            for (MutipleFilter filter : filters) {
                ids.add(filter.id);
            }
        }
        // The cast selects the Serializable overload of putExtra; ArrayList is Serializable, and
        // onCreate reads the value back with getSerializableExtra.
        intent.putExtra("type", (Serializable) ids);
        context.startActivity(intent);
    }

    /**
     * Only an Activity context can receive a result, so any other non-null context makes this call
     * do nothing.
     */
    public static void runActivityForResult(Context context, List<Long> type, int requestCode) {
        if(context == null) return;
        Intent intent = new Intent(context, ODTypeSelectActivity.class);
        // The cast throws ClassCastException if the passed List implementation is not
        // Serializable.
        intent.putExtra("type", (Serializable) type);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @OnClick(R.id.mConfirmBtn)
    public void confirm(){
        Intent intent = new Intent();
        // getCheckedIds gives null when the adapter holds no items, so the caller can receive a
        // null extra as well as an empty list.
        intent.putExtra("type", (Serializable) adapter.getCheckedIds());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.od_type_select_activity);
        ButterKnife.bind(this);

        // This is an unchecked cast; a missing extra yields null, which markChecked treats as no
        // preselection.
        selectedIds = (List<Long>) getIntent().getSerializableExtra("type");

        initToolbar();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter = new FilterTypeAdapter(this);
        mRecyclerView.setAdapter(adapter);
        adapter.setSelectCall(new FilterTypeAdapter.SelectCall() {
            @Override
            public void onSelectChanged(int size) {
                updateConfirmButton(size);
            }
        });
        // Order matters here. markChecked needs selectedIds from the intent, and the first button
        // label is counted from the flags it sets; for example, two preselected ids that match
        // resource entries give a count of 2.
        adapter.setItems(markChecked(loadFilters(R.array.od_filter_type)));
        updateConfirmButton(adapter.getCheckedCount());
    }

    /**
     * Appends the checked count in parentheses only when it is positive; zero shows the bare
     * label.
     */
    private void updateConfirmButton(int size) {
        if(size > 0){
            mConfirmBtn.setText("确定(" + String.valueOf(size) + ")");
        } else {
            mConfirmBtn.setText("确定");
        }
    }

    /**
     * Sets isCheck on every filter whose id equals a selected id, comparing selectedIds × filters
     * pairs. Duplicate selected ids set the same flag again, and ids with no matching entry are
     * ignored. The list is changed in place and returned.
     */
    private List<MutipleFilter> markChecked(List<MutipleFilter> filters) {
        if(filters == null || filters.isEmpty()) return filters;
        if(selectedIds == null) return filters;
        for (Long id : selectedIds) {
            for(MutipleFilter filter : filters){
                if(filter.id == id){
                    filter.isCheck = true;
                }
            }
        }
        return filters;
    }

    /**
     * Parses each resource entry as "id,content", so "5,Visit" gives id 5 and content "Visit". An
     * entry without a comma sets only the id, and text after a second comma is dropped because
     * only the first two split parts are read.
     */
    private List<MutipleFilter> loadFilters(int arrRes) {
        List<MutipleFilter> list = new ArrayList<>();
        String[] filterArray = this.getResources().getStringArray(arrRes);
        for (String temp : filterArray) {
            String[] filters = temp.split(",");
            MutipleFilter filter = new MutipleFilter();
            if (filters.length > 0) {
                filter.id = StringUtils.toLong(filters[0]);
            }
            if (filters.length > 1) {
                filter.content = filters[1];
            }
            list.add(filter);
        }
        return list;
    }

    /**
     * Row selection lives in each MutipleFilter's isCheck flag; the adapter keeps no separate
     * selection set.
     */
    public static class FilterTypeAdapter extends BaseRecyclerAdapter<MutipleFilter, FilterTypeAdapter.ViewHolder> {

        private SelectCall selectCall;

        /**
         * Called after a row tap with the total number of checked items.
         */
        public interface SelectCall {
            void onSelectChanged(int size);
        }

        public FilterTypeAdapter(Context context) {
            super(context);
        }

        public void setSelectCall(SelectCall call) {
            this.selectCall = call;
        }

        /**
         * Flips one item's flag, then redraws the whole list rather than a single row.
         */
        public void toggleItem(int position) {
            if (items != null && items.size() >= position) {
                items.get(position).isCheck = !items.get(position).isCheck;
            }
            notifyDataSetChanged();
        }

        /**
         * Returns null when there are no items; otherwise it returns the ids of checked items in
         * list order, which may be an empty list.
         */
        public List<Long> getCheckedIds() {
            if (items == null || items.isEmpty()) return null;
            List<Long> filters = new ArrayList<>();
            for (MutipleFilter filter : items) {
                if (filter.isCheck) {
                    filters.add(filter.id);
                }
            }
            return filters;
        }

        public int getCheckedCount() {
            int count = 0;
            if (items == null) return count;
            for (MutipleFilter filter : items) {
                if (filter.isCheck) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.od_filter_type_select_item, parent, false);
            return new ViewHolder(root);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final MutipleFilter item = getItem(position);
            if (item != null) {
                // The check image shows isCheck through its selected state.
                holder.checkView.setSelected(item.isCheck);
                holder.contentView.setText(item.content);
            }
            // The listener is attached again on every bind, so it toggles the position this holder
            // was last bound to and then reports the recount.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleItem(position);
                    if (selectCall != null) {
                        selectCall.onSelectChanged(getCheckedCount());
                    }
                }
            });
        }

        /**
         * Holds the row's container, check image and text view, looked up once per inflated row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout layout;
            public ImageView checkView;
            public TextView contentView;

            public ViewHolder(View parent) {
                super(parent);
                layout = parent.findViewById(R.id.mLinear);
                checkView = parent.findViewById(R.id.mCheckImg);
                contentView = parent.findViewById(R.id.mContentText);
            }
        }
    }

}
