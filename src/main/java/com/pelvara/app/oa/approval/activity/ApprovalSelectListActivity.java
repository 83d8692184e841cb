/*
 * Fetches the approval option tree from the "options/all/withClassification" endpoint and shows it
 * so the user can pick an approval type to start. onCreate runs initView before initData, so the
 * list, its header of reimburse and vacate buttons, and the retry view exist before the request
 * callback uses them. On success the response goes into the shared options field, and both nested
 * adapters read that field on every call. Each top-level child of options becomes an expandable
 * group, and each group has one child row holding a grid of that group's own children. Picking a
 * header button or a filled grid cell opens the next screen and finishes this one. A failed
 * request shows the empty view, and tapping it hides the view and requests again.
 */
package com.pelvara.app.oa.approval.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.webactivity.WebActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.view.MyGridView;
import com.pelvara.design.view.EmptyView;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.List;

public class ApprovalSelectListActivity extends BaseActivity {

    private ExpandableListView listView;
    private Context context;
    private View headerView;

    private ApprovalOptionsModel options;
    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultTransitionEnabled = false;
        setContentView(R.layout.approval_list_layout);
        initToolbar();
        // The adapters and click listeners use this stored activity reference to inflate rows and
        // start the next screens.
        this.context = this;
        // Must come before initData: the callback in loadOptions uses listView, headerView and
        // emptyView, which initView assigns.
        initView();
        initData();
    }

    private void initData() {
        loadOptions();
    }

    /**
     * Called once at startup and again from each empty-view retry. Every successful response
     * builds a new group adapter over the new options.
     */
    private void loadOptions() {
        showDialog();
        BaseRequest request = PelvaraRestClient.get("options/all/withClassification");
        request.tag(this);
        ((GetRequest) request).execute(new WbgResponseCallback<WbgResponse<ApprovalOptionsModel>>() {
            @Override
            public void onSuccess(WbgResponse<ApprovalOptionsModel> response) {
                options = response.data;
                // Index 0 controls the vacate entry and index 1 the reimburse entry. For {0, 0}
                // the whole header is removed. For {0, 3} only the vacate layout is hidden, and
                // for {2, 0} only the reimburse layout. When both are non-zero the header stays as
                // inflated. The else-if needs no check of index 1 when index 0 is zero, because
                // the case where both are zero is handled first.
                int[] freeTimes = DataPreprocessUtil.extractVacateAndReimburse(options);
                if(freeTimes[0] == 0 && freeTimes[1] == 0) {
                    if (headerView != null && listView != null) {
                        listView.removeHeaderView(headerView);
                    }
                }else {
                    if(freeTimes[0] == 0) {
                        // This is looked up through the activity rather than headerView, and the
                        // null check skips the hide when the view is not found.
                        View vacateLayout = findViewById(R.id.vacate_layout);
                        if(vacateLayout != null) {
                            vacateLayout.setVisibility(View.GONE);
                        }
                    }else if(freeTimes[1] == 0) {
                        View reimburseLayout = findViewById(R.id.reimburse_layout);
                        if(reimburseLayout != null) {
                            reimburseLayout.setVisibility(View.GONE);
                        }
                    }
                }
                // The adapter is replaced only when the response has a children list. Otherwise
                // the list keeps whatever adapter it had before.
                if(options != null && options.getChildren() != null) {
                    if(listView != null) {
                        listView.setAdapter(new ApprovalExpandableListAdpter());
                    }
                    // The size check keeps expandGroup(0) from running on an empty group list.
                    int groupCount = options.getChildren().size();
                    if(groupCount > 0) {
                        // Group 0 starts expanded. getGroupView gives it the up arrow, as it does
                        // for every expanded group.
                        listView.expandGroup(0);
                    }
                }
            }

            @Override
            public void onError(String error, String errorMessage) {
                // Only reveals the retry view. Its click listener, set in initView, hides it and
                // calls loadOptions again.
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Closes the dialog opened at the start of loadOptions.
                dismissDialog();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        // setElevation exists only from API 21, so the runtime check guards the call. @TargetApi
        // keeps lint from flagging it.
        if (Utils.getSdkVersion() >= 21)
        {
            AppBarLayout appBar = findViewById(R.id.appbar);
            if(appBar != null) {
                appBar.setElevation(0);
            }
        }
        listView = findViewById(R.id.approval_list);
        if(listView != null) {
            // Removes the built-in group indicator. The arrow ImageView in each group row takes
            // its place.
            listView.setGroupIndicator(null);
        }

        headerView = LayoutInflater.from(this).inflate(R.layout.approval_list_head_layout,null);
        // Passing false makes the header row itself unselectable, so only its buttons react. The
        // header is added here, before loadOptions sets any adapter.
        listView.addHeaderView(headerView,null,false);

        setTitle(getResources().getString(R.string.approval_list_title));

        // Both header buttons open their creation screen and then finish this one, so going back
        // skips this list.
        headerView.findViewById(R.id.reimburse_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReimburseCreateActivity.navReimburseCreateActivity(context);
                finish();
            }
        });

        headerView.findViewById(R.id.vacate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralApprovalActivity.navGeneralApprovalActivity(context, "vacate");
                finish();
            }
        });

        //获取最外层group点击事件
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ImageView image = v.findViewById(R.id.arrow);
                if(image != null) {
                    if (listView.isGroupExpanded(groupPosition)) {
                        image.setImageResource(R.drawable.down_arrow_icon);
                    } else {
                        image.setImageResource(R.drawable.up_arrow_icon);
                    }
                }
                return false;
            }
        });

        emptyView = findViewById(R.id.empty_view);
        // Tapping the empty view hides it first so it does not stay over a fresh load, then
        // repeats the request.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyView.setVisibility(View.GONE);
                loadOptions();
            }
        });
        // Records an analytics event each time the view is set up.
        PelvaraAgent.onEvent("M00034");
    }

    /**
     * Maps each top-level child of options to a group. Every group has exactly one child row,
     * which holds a grid of that group's items.
     */
    private class ApprovalExpandableListAdpter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            if(options != null && options.getChildren() != null) {
                return options.getChildren().size();
            }
            return  0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // This is fixed at 1 even for groups with no items. In that case getChildView shows
            // the empty hint instead of a grid.
            return 1;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group rows fill only titleView and arrowView of the shared ViewHolder. Recycled rows
            // reuse the holder stored in their tag.
            ViewHolder holder = null;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.approval_grid_title_layout,null);
                holder.titleView = convertView.findViewById(R.id.title);
                holder.arrowView = convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }

            // If the position is out of range or the option is null, the title is not set, and a
            // recycled row keeps the text from its last use.
            if(options != null && options.getChildren() != null && groupPosition < options.getChildren().size()) {
                ApprovalOptionsModel option = options.getChildren().get(groupPosition);
                if(option != null) {
                    holder.titleView.setText(option.getName());
                }
            }
            // Expanded groups show the up arrow and collapsed groups the down arrow, on every redraw.
            if(isExpanded) {
                holder.arrowView.setImageResource(R.drawable.up_arrow_icon);
            }else {
                holder.arrowView.setImageResource(R.drawable.down_arrow_icon);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.approval_list_class_item_layout,null);
                holder.gridView = convertView.findViewById(R.id.item_grid);
                holder.emptyHint = convertView.findViewById(R.id.empty_hint);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility is reset to grid-shown on every bind, because a recycled row may still
            // show the hint. A group with a null or empty children list then swaps back to the
            // hint. Each bind gives the grid a new item adapter.
            if(options != null && options.getChildren() != null && options.getChildren().size() > 0 && groupPosition < options.getChildren().size()) {
                holder.gridView.setVisibility(View.VISIBLE);
                holder.emptyHint.setVisibility(View.GONE);
                ApprovalOptionsModel option = options.getChildren().get(groupPosition);
                if(option != null && option.getChildren() != null &&  option.getChildren().size() > 0) {
                    holder.gridView.setAdapter(new ApprovalItemAdapter(option.getChildren()));
                }else {
                    holder.gridView.setVisibility(View.GONE);
                    holder.emptyHint.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if(options != null && options.getChildren() != null && groupPosition < options.getChildren().size()) {
                return options.getChildren().get(groupPosition);
            }
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Both levels are bounds-checked, so this returns null instead of throwing for a
            // missing group or item.
            if (options != null && options.getChildren() != null && options.getChildren().size() > groupPosition) {
                ApprovalOptionsModel group = options.getChildren().get(groupPosition);
                if (group != null && group.getChildren() != null && group.getChildren().size() > childPosition) {
                    return group.getChildren().get(childPosition);
                }
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition+childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids come from positions, so the list is told they are not stable across data
            // changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // The child row itself is not selectable. Selection happens through the click
            // listeners on the grid cells inside it.
            return false;
        }
    }

    /**
     * Feeds one group's items into its grid, one cell per item plus an optional blank cell.
     */
    private class ApprovalItemAdapter extends BaseAdapter {
        private List<ApprovalOptionsModel> items;

        public ApprovalItemAdapter(List<ApprovalOptionsModel> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            if (items == null)
                return 0;
            // Odd counts get one extra cell, so the grid always has an even number of cells. For
            // example, 5 items give 6 cells, and position 5 is blank.
            if(items.size() % 2 != 0) {
                return items.size()+1;
            }
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (items == null)
                return null;

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.approval_grid_item_layout, null);
                holder.titleView = convertView.findViewById(R.id.item_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // This branch handles the padding cell. With 5 items, position 5 is greater than 4.
            // Because cells are recycled, the other branch must restore clickability and the
            // background that this branch clears.
            if(position > items.size()-1){
                convertView.setClickable(false);
                convertView.setBackgroundDrawable(null);
            }else {
                convertView.setClickable(true);
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.approval_item_bg));
                // A null item shows an empty title rather than throwing.
                holder.titleView.setText(items.get(position) == null ? "" : items.get(position).getName());
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final and captured, so the click reads the item at that
                        // index when the tap happens.
                        ApprovalOptionsModel model = items.get(position);
                        // Items with properties enabled open the native form for their type. Any
                        // other item, including a null one, opens the web approval page with a
                        // fixed title and no menu. Both paths then finish this screen.
                        if (model != null && model.propertiesEnabled()) {
                            GeneralApprovalActivity.navGeneralApprovalActivity(context, model.getType());
                        } else {
                            //H5审批流
                            WebActivity.Params params = new WebActivity.Params(AppConstants.getApproveUrl());
                            params.setTitle(context.getString(R.string.plus_approval))
                                    .setMenuFlag(WebActivity.Params.FLAG_M_NONE);
                            WebActivity.runActivity(context, params);
                        }
                        finish();
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * One holder class serves three layouts. Group rows use titleView and arrowView, child rows
     * use gridView and emptyHint, and grid cells use only titleView.
     */
    public class ViewHolder {
        public TextView titleView;
        public MyGridView gridView;
        public ImageView arrowView;
        public View emptyHint;
    }
}
