/*
 * Lists outdoor records the user has already picked, showing only each title, and a tap opens the
 * record's detail. When deletion is allowed, each row gets a delete button and the toolbar check
 * item is shown. Removals edit selectedOutdoors, which the adapter shares. Choosing a menu item
 * passes the current list to a confirm callback and closes the screen; the callback is handed over
 * through App data keyed by this class rather than through the Intent.
 */
package com.pelvara.app.oa.outdoor.moudle.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.OutdoorAssociateType;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.outdoor.model.OutdoorListItem;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.utils.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class ShowSelectedOutdoorActivity extends BaseActivity {

    @BindView(R.id.outdoor_list)
    RecyclerView mOutdoorList;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;

    /**
     * Own copy of the passed list; the adapter reads it directly and the delete buttons remove
     * from it, so the list onConfirm receives reflects the deletions.
     */
    private List<OutdoorListItem> selectedOutdoors = new ArrayList<>();
    private boolean canDelete;
    private SelectedOutdoorAdapter outdoorAdapter;
    private OnConfirmCallback callback;

    /**
     * Editable entry point. The list is cast to Serializable for the Bundle, so it must be a
     * serializable List such as ArrayList; the callback is stored in App data under this class and
     * read back in onCreate.
     */
    public static void runActivity(Context context, List<OutdoorListItem> outdoors, boolean canDelete, OnConfirmCallback callback) {
        Intent intent = new Intent(context, ShowSelectedOutdoorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_outdoor", (Serializable) outdoors);
        App.putData(ShowSelectedOutdoorActivity.class, callback);
        bundle.putBoolean("can_delete", canDelete);
        intent.putExtras(bundle);
        context.startActivity(intent);

    }

    /**
     * Read-only entry point: converts the associate's data to list items, forbids deletion and
     * stores no callback.
     */
    public static void runActivity(Context context, OutdoorAssociateType outdoor) {
        Intent intent = new Intent(context, ShowSelectedOutdoorActivity.class);
        List<OutdoorListItem> outdoors = OutdoorListItem.convertAssociate2(outdoor.getData());
        Bundle bundle = new Bundle();
        bundle.putSerializable("selected_outdoor", (Serializable) outdoors);
        bundle.putBoolean("can_delete", false);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_selected_outdoot);
        ButterKnife.bind(this);

        // A missing or empty extra leaves the list empty, which brings up the empty view.
        List<OutdoorListItem> temp = (List<OutdoorListItem>) getIntent().getSerializableExtra("selected_outdoor");
        if (ArrayUtils.isNotEmpty(temp)) {
            selectedOutdoors.addAll(temp);
        }

        canDelete = getIntent().getBooleanExtra("can_delete", false);

        // May be null, in which case confirming only closes the screen.
        callback = (OnConfirmCallback) App.getData(ShowSelectedOutdoorActivity.class);

        initView();
    }

    private void initView() {
        initToolbar();
        setTitle("已选外勤");
        mOutdoorList.setLayoutManager(new LinearLayoutManager(this));
        outdoorAdapter = new SelectedOutdoorAdapter(this, selectedOutdoors);
        mOutdoorList.setAdapter(outdoorAdapter);

        mEmptyView.setImage(R.drawable.empty_outdoor);
        mEmptyView.setTitle("暂无外勤");
        mEmptyView.setMessage("");

        // Set only at start when the list is empty; after that, each deletion toggles it.
        if (selectedOutdoors.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        MenuItem item = menu.findItem(R.id.ok);
        item.setIcon(R.drawable.ic_check_black);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The check item is made visible only when deleting is allowed; otherwise its visibility
        // is whatever the menu resource sets.
        if (canDelete) {
            menu.findItem(R.id.ok).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selected item's id is not checked, so any options item confirms with the current
        // list and then finishes.
        if (callback != null) {
            callback.onConfirm(selectedOutdoors);
        }
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * 对已选外勤进行确认的回调。
     */
    public interface OnConfirmCallback {
        void onConfirm(List<OutdoorListItem> selectItems);
    }

    /**
     * Non-static so it can read canDelete; type, time, location and checkbox are hidden so each
     * row shows only its title.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.outdoor_title)
        TextView mTitleTv;
        @BindView(R.id.outdoor_time)
        TextView mTimeTv;
        @BindView(R.id.outdoor_location)
        TextView mLocationTv;
        @BindView(R.id.outdoor_item)
        View mView;
        @BindView(R.id.select_outdoor_btn)
        CheckBox mCheckbox;
        @BindView(R.id.outdoor_type)
        ImageView mTypeIv;
        @BindView(R.id.delete_image)
        ImageView mDeleteBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            mTypeIv.setVisibility(View.GONE);
            mTimeTv.setVisibility(View.GONE);
            mLocationTv.setVisibility(View.GONE);
            mCheckbox.setVisibility(View.GONE);

            if (canDelete) {
                mDeleteBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inner adapter over the shared selectedOutdoors list, so it can update mEmptyView after a
     * deletion.
     */
    private class SelectedOutdoorAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<OutdoorListItem> items;
        private Context context;

        public SelectedOutdoorAdapter(Context context, List<OutdoorListItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.od_associate_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The holder's adapter position replaces the passed one and is captured for the delete
            // handler.
            position = holder.getAdapterPosition();
            final OutdoorListItem item = items.get(position);
            holder.mTitleTv.setText(item.title);
            final int pos = position;
            holder.mDeleteBtn.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The bounds check guards a stale captured position. notifyDataSetChanged then
                    // rebinds every row, so each delete button gets its new index; deleting row 0
                    // of three makes the former row 1 rebind with pos 0.
                    if (ArrayUtils.isNotEmpty(selectedOutdoors) && pos >= 0 && pos < selectedOutdoors.size()) {
                        selectedOutdoors.remove(pos);
                        SelectedOutdoorAdapter.this.notifyDataSetChanged();
                        mEmptyView.setVisibility(selectedOutdoors.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                }
            });

            holder.mView.setOnClickListener(new OnSingleClickListener(){
                @Override
                public void onSingleClick(View v) {
                    // Opens the detail screen with the item's id as a string.
                    OutdoorDetailActivity.runActivity(context, item.id + "", false);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return items == null ? 0 : items.size();
        }
    }
}
