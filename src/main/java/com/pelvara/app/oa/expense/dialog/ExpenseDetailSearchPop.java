/*
 * Shows a full-width popup that lists search filters for expense details. Tapping a row opens an
 * editor or picker chosen by the filter's formatType, and the result is written back into that
 * ProjectFilter's value and desc. The filter list is shared by reference, so the editors change
 * the caller's own objects, and the confirm button passes that same list to the callback before
 * dismissing. Filters can depend on each other through parentKeys: a child row stays locked until
 * its parent has a value, and choosing a parent option replaces the child's options and clears the
 * chain below it. Option pickers report back through handleActivityResult or onEvent, which the
 * host must forward; both write into currentFilter, which is set just before a picker opens.
 */
package com.pelvara.app.oa.expense.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.crm.activity.CrmUpdateActivity;
import com.pelvara.app.oa.crm.activity.SelectTimeActivity;
import com.pelvara.app.oa.expense.NumberRangeActivity;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.ProjectMutiSelectActivity;
import com.pelvara.app.oa.projects.ProjectSingleActivity;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectFilter;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.app.oa.projects.utils.ProjectTypeUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpenseDetailSearchPop extends PopupWindow {

    private BaseActivity activity;
    private RecyclerView recyclerView;
    private Button confirmButton;
    private List<ProjectFilter> filters;
    private FilterAdapter adapter;
    /**
     * Filter whose option picker is open. handleActivityResult and onEvent write their results
     * into it, so selectOption or a preset bind must set it before those calls arrive.
     */
    private ProjectFilter currentFilter;
    /**
     * When both preset values are non-empty, the row titled "所属项目" shows them, ignores taps, and
     * is overwritten with them on every bind.
     */
    private String presetProjectId;
    private String presetProjectName;
    /**
     * Set by resetFilters and cleared by a single-select result. While it is true, rows under an
     * empty relation filter are not dimmed.
     */
    private boolean filtersCleared;

    /**
     * Maps a filter keyName to the keyName of the filter it depends on. Several keys may share one
     * parent, but findParentFilter returns only the first match it meets.
     */
    private HashMap<String, String> parentKeys = new HashMap<>();

    public ExpenseDetailSearchPop(BaseActivity activity, List<ProjectFilter> filters, String projectId, String projectName, final Callback<List<ProjectFilter>> callback) {
        super(activity);

        this.activity = activity;
        this.filters = filters;
        presetProjectId = projectId;
        presetProjectName = projectName;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = LayoutInflater.from(activity).inflate(R.layout.expense_detail_search_pop, null);

        recyclerView = contentView.findViewById(R.id.rl_distance);
        confirmButton = contentView.findViewById(R.id.change_line);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));

        adapter = new FilterAdapter(activity);
        recyclerView.setAdapter(adapter);

        // Reset clears every filter in place and keeps the popup open; results leave only through
        // the confirm button.
        contentView.findViewById(R.id.contract_amount_type).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                resetFilters();
            }
        });
        confirmButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (callback != null) {
                    // The callback receives the same list object that the editors have been
                    // changing; nothing is copied.
                    callback.call(ExpenseDetailSearchPop.this.filters);
                }
                ExpenseDetailSearchPop.this.dismiss();
            }
        });

        setContentView(contentView);

        // Measured after the adapter is attached, so the 380 dp height cap takes the initial rows
        // into account.
        adjustListHeight();
    }

    /**
     * Points currentFilter at this row and fills it with the preset name and id. Because binding
     * calls this, every bind of the preset row restores those values.
     */
    private void applyPresetProject(ProjectFilter filter){
        currentFilter = filter;
        if(currentFilter != null) {
            currentFilter.desc = presetProjectName;
            currentFilter.value = presetProjectId;
        }
    }

    public void setButtonBackground(Drawable drawable){
        if(confirmButton != null){
            confirmButton.setBackground(drawable);
        }
    }

    /**
     * Caps the height only: a list measured at 500 dp is set to 380 dp, while a 200 dp list keeps
     * its layout height. Nothing removes the cap if the list later shrinks.
     */
    private void adjustListHeight() {
        Utils.measureView(recyclerView);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        if (Utils.px2dp(recyclerView.getMeasuredHeight()) > 380) {
            params.height = Utils.dp2px(380f);
            recyclerView.setLayoutParams(params);
        }
    }

    /**
     * Replaces the list used by the adapter and by the confirm callback, then re-measures so the
     * height cap fits the new rows.
     */
    public void setFilters(List<ProjectFilter> filters){
        this.filters = filters;

        adapter.notifyDataSetChanged();

        adjustListHeight();
    }

    /**
     * Records that key depends on parentKey. A later call with the same key replaces the earlier
     * parent.
     */
    public void setParentKey(String key, String parentKey){
        parentKeys.put(key, parentKey);
    }

    /**
     * Empties value, desc and selectedItems but keeps allItems, so option lists narrowed by an
     * earlier parent choice stay narrowed. The preset row gets its values back on its next bind.
     */
    public void resetFilters(){
        filtersCleared = true;
        for(ProjectFilter filter : filters){
            filter.value = null;
            filter.selectedItems.clear();
            filter.desc = null;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * True for a "relationObjectIds" filter that has neither a value nor options; rows that depend
     * on it are dimmed and ignore taps. A null filter gives false.
     */
    private boolean isEmptyRelationFilter(ProjectFilter filter){
        return filter != null && TextUtils.isEmpty(filter.value) &&
                TextUtils.equals("relationObjectIds", filter.keyName) && CollectionUtils.isEmpty(filter.allItems);
    }

    private class FilterAdapter extends RecyclerView.Adapter<ViewHolder>{

        private LayoutInflater inflater;

        public FilterAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_task_new_attachment, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Rows map one-to-one onto filters by index, so position is also the index that the
            // editors pass to notifyItemChanged.
            final ProjectFilter projectFilter = filters.get(position);

            holder.titleView.setText(projectFilter.title);
            // color_E9F5FD marks a locked row and is used when the parent's value is "-1". Both
            // arrow visibility and the click gate compare against this same color.
            holder.titleView.setTextColor(activity.getResources().getColor(
                    isParentNotApplicable(projectFilter) ? R.color.color_E9F5FD : R.color.color_54C4E8));
            // The preset row is recognised by its title, not its keyName, and only when both the
            // preset id and name are non-empty.
            boolean isPresetProject = !TextUtils.isEmpty(presetProjectId) && !TextUtils.isEmpty(presetProjectName) && "所属项目".equals(projectFilter.title);

            ProjectFilter parentFilter = findFilterByKey(parentKeys.get(projectFilter.keyName));
            // A row is also locked while its parent is an empty relation filter, unless
            // resetFilters has run since the last single-select result.
            if(isEmptyRelationFilter(parentFilter) && !filtersCleared){
                holder.titleView.setTextColor(activity.getResources().getColor(R.color.color_E9F5FD));
            }
            // The arrow is hidden exactly when the title ended up in the locked color, so the text
            // color alone carries the locked state to the click handler.
            holder.arrowView.setVisibility(holder.titleView.getCurrentTextColor() == activity.getResources().getColor(R.color.color_E9F5FD) ?
                    View.GONE : View.VISIBLE);

            // Runs on every bind, so the preset row shows the preset even after resetFilters.
            if(isPresetProject){
                applyPresetProject(projectFilter);
            }

            if (TextUtils.isEmpty(projectFilter.desc)) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setText(projectFilter.desc);
                holder.descView.setVisibility(View.VISIBLE);
            }
            // The preset row gets no listener. Other rows get a new listener on each bind that
            // captures the current position.
            holder.itemView.setOnClickListener(isPresetProject ? null : new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Dependent rows are gated. A locked row under an empty relation filter
                    // ignores the tap silently. A row whose parent has no value shows a toast with
                    // the parent's title, or a generic prompt when no filter carries the parent
                    // key.
                    if (!TextUtils.isEmpty(parentKeys.get(projectFilter.keyName))) {
                        ProjectFilter parentFilter = findFilterByKey(parentKeys.get(projectFilter.keyName));
                        if (isEmptyRelationFilter(parentFilter) && holder.titleView.getCurrentTextColor() == activity.getResources().getColor(R.color.color_E9F5FD)) {
                            //关联对象为空，不可选择
                            return;
                        }
                        if (parentFilter == null || TextUtils.isEmpty(parentFilter.value)) {
                            App.showToast("请先选择" + (parentFilter == null ? "前一项" : parentFilter.title));//前一项没选，无法选下一项
                            return;
                        }
                    }
                    // formatType picks the editor: 1 text, 2 number or money range, 3 time range,
                    // 4 single option, 5 multiple options, 6 people. Any other value does nothing.
                    if (projectFilter.formatType == 1) {//文本输入
                        editTextFilter(projectFilter, position);
                    } else if (projectFilter.formatType == 2) {//数值输入
                        editNumberOrText(projectFilter, position);
                    } else if (projectFilter.formatType == 3) {//时间选择
                        selectTimeFilter(projectFilter, position);
                    } else if (projectFilter.formatType == 4 || projectFilter.formatType == 5) {//选项选择
                        ProjectFilter parentFilter = TextUtils.isEmpty(parentKeys.get(projectFilter.keyName)) ? null : findFilterByKey(parentKeys.get(projectFilter.keyName));
                        // A row without a parent gets a "未归类" option appended unless its last
                        // option is already "未归类" or "手动录入". Checking the last item keeps repeated
                        // taps from adding duplicates, and an empty list also gets the option.
                        if (parentFilter == null && (CollectionUtils.isEmpty(projectFilter.allItems) ||
                                (!CollectionUtils.isEmpty(projectFilter.allItems) && !TextUtils.equals("手动录入", projectFilter.allItems.get(projectFilter.allItems.size() - 1).getTitle())
                                        && !TextUtils.equals("未归类", projectFilter.allItems.get(projectFilter.allItems.size() - 1).getTitle())))) {
                            MutiSelectModel selectModel = new MutiSelectModel();
                            selectModel.setTitle("未归类");//没有前一项时，增加"未归类"
                            projectFilter.allItems.add(selectModel);
                        } else {
                            //前一项的值为"-1"时不可选择
                            boolean isNoneType = parentFilter != null && isNoneValue(parentFilter.value);
                            // A parent set to "-1" leaves nothing to pick, so the tap is ignored
                            // without a message.
                            if (isNoneType) {
                                return;
                            }
                            //只有费用类型才能"手动录入"
                            if (parentFilter != null && TextUtils.equals("费用类型", parentFilter.title)) {
                                if(!CollectionUtils.isEmpty(projectFilter.allItems) && !TextUtils.equals("手动录入", projectFilter.allItems.get(projectFilter.allItems.size() - 1).getTitle())) {//增加"手动录入"
                                    MutiSelectModel selectModel = new MutiSelectModel();
                                    selectModel.setTitle("手动录入");
                                    projectFilter.allItems.add(selectModel);
                                }
                            }
                        }
                        selectOption(projectFilter);
                    } else if (projectFilter.formatType == 6) {//人员选择
                        selectContactFilter(projectFilter, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }

    private boolean isParentNotApplicable(ProjectFilter filter){
        if(!TextUtils.isEmpty(parentKeys.get(filter.keyName))){
            ProjectFilter parentFilter = findFilterByKey(parentKeys.get(filter.keyName));
            if(parentFilter != null && isNoneValue(parentFilter.value)){
                return true;
            }
        }
        return false;
    }
    private boolean isNoneValue(String value){
        return TextUtils.equals("-1", value);
    }

    private ProjectFilter findFilterByKey(String keyName){
        for(ProjectFilter filter : filters){
            if(TextUtils.equals(keyName, filter.keyName)){
                return filter;
            }
        }
        return null;
    }

    //文本新建
    private void editTextFilter(final ProjectFilter filter, final int position) {
        // Opens the text editor prefilled with the current value. The callback stores the text as
        // both value and desc and refreshes just this row.
        Intent intent = CrmUpdateActivity.getIntent(activity, filter.title, -1, false, filter.value, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, new CrmUpdateActivity.OnUpdateCallback() {
            @Override
            public void onUpdate(String text) {
                filter.desc = text;
                filter.value = text;
                adapter.notifyItemChanged(position);
            }
        });
        activity.startActivity(intent);
    }

    //数值新建
    private void editNumberOrText(final ProjectFilter filter, final int position) {
        // The money filter stores a range as "start,end". For example, "100.0,500.0" splits into
        // start "100.0" and end "500.0", and a value without a comma yields only a start.
        if(TextUtils.equals("expenseMoney", filter.keyName)){
            String start = "", end = "";
            if(!TextUtils.isEmpty(filter.value)){
                String[] values = filter.value.split(",");
                start = values[0];
                if(values.length > 1){
                    end = values[1];
                }
            }
            final String currentStart = start;
            final String currentEnd = end;
            NumberRangeActivity.start(activity, filter.title, currentStart, currentEnd, new NumberRangeActivity.NumberRangeCallback() {
                @Override
                public void onRangeSelected(double start, double end) {
                    // Doubles are concatenated, so a range of 100 to 500 is stored as value
                    // "100.0,500.0" and desc "100.0 - 500.0".
                    filter.value = start + "," + end;
                    filter.desc = start + " - " + end;
                    adapter.notifyItemChanged(position);
                }
            });
        }else {
            // Other numeric filters use the text editor with a decimal number keyboard and store
            // the raw text.
            Intent intent = CrmUpdateActivity.getIntent(activity, filter.title, -1, false, filter.value, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new CrmUpdateActivity.OnUpdateCallback() {
                @Override
                public void onUpdate(String text) {
                    filter.desc = text;
                    filter.value = text;
                    adapter.notifyItemChanged(position);
                }
            });
            activity.startActivity(intent);
        }
    }

    //选择时间
    private void selectTimeFilter(final ProjectFilter filter, final int position) {
        // Seeds the picker from the stored "start,end" value, where 0 means an unset side.
        long st = parseStartTime(filter.value);
        long et = parseEndTime(filter.value);
        activity.startActivity(SelectTimeActivity.getIntent(activity, filter.title, st, et, new SelectTimeActivity.OnTimeSelectedCallback() {
            @Override
            public void onTimeSelected(long startTime, long endTime) {
                filter.desc = formatTimeRange(startTime, endTime);
                // A 0 from the picker means an open side. Start 0 with end E gives "*,E", start S
                // with end 0 gives "S,*", and both zero gives an empty value.
                if(startTime == 0 && endTime == 0){
                    filter.value = "";
                }else if(startTime == 0){
                    filter.value  = "*," + endTime;
                }else if(endTime == 0){
                    filter.value  = startTime + ",*";
                }else{
                    filter.value  = startTime + "," + endTime;
                }
                adapter.notifyItemChanged(position);
            }
        }));
    }

    //选择人员
    private void selectContactFilter(final ProjectFilter filter, final int position){
        // Preselects contacts by the ids in the comma-joined value. On selection the ids are
        // joined with "," as the value and the names with "、" as the desc.
        ArrayList<Long> selectedIds = Contact.toIds(filter.value);
        ContactBookParam param = ContactBookParam.buildMultiUserSelectParam(filter.title, new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> ids, int type) {
                ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(ids);
                filter.value = StringUtils.join(ids, ",");
                filter.desc = Contact.buildContactsString(contacts, "、");
                adapter.notifyItemChanged(position);
                return true;
            }
        });
        param.selectedIds = selectedIds;
        ContactBookActivity.runActivity(activity, param);
    }

    /**
     * Routes option filters to a picker and sets currentFilter first. The project and task pickers
     * take no request code here, unlike the 4113 and 4114 pickers that handleActivityResult
     * consumes.
     */
    private void selectOption(ProjectFilter projectFilter) {
        currentFilter = projectFilter;
        if (TextUtils.equals(projectFilter.keyName, "project")) {//关联项目
            ApprovalSingleListActivity.runActivity(activity, "expenseProjectSelect", null, projectFilter.value);
        } else if (TextUtils.equals(projectFilter.keyName, "task")) {//关联任务
            ProjectFilter parentFilter = findFilterByKey("project");
            // The task list is scoped by the project filter's value, so without a chosen project
            // only a toast appears.
            if (parentFilter != null && !TextUtils.isEmpty(parentFilter.value)) {
                ApprovalSingleListActivity.runActivity(activity, "taskSelect", parentFilter.value, projectFilter.value);
            } else {
                App.showToast("请先选择所属项目");
            }
        } else if (TextUtils.equals(projectFilter.keyName, "status")) {//状态
            // status always uses the single picker and is seeded from its value, not from
            // selectedItems.
            ProjectSingleHelper.SelectData selectData = new ProjectSingleHelper.SelectData(projectFilter.title, projectFilter.allItems, projectFilter.value);
            ProjectSingleActivity.startAction(activity, selectData, 4113);
        } else if(projectFilter.formatType == 4){//单选
            // The single picker is seeded with the first selected item's id, or null when nothing
            // is selected.
            ProjectSingleHelper.SelectData selectData = new ProjectSingleHelper.SelectData(projectFilter.title, projectFilter.allItems, CollectionUtils.isEmpty(projectFilter.selectedItems) ? null : projectFilter.selectedItems.get(0).getId());
            ProjectSingleActivity.startAction(activity, selectData, 4113);
        } else {//多选
            ProjectMutiSelectActivity.startAction(activity, projectFilter.title, projectFilter.allItems, projectFilter.selectedItems, 4114);
        }
    }

    private long parseStartTime(String timeStr) {
        return parseTimePart(timeStr, 0);
    }

    private long parseEndTime(String timeStr) {
        return parseTimePart(timeStr, 1);
    }

    private String formatTimeRange(long startTime, long endTime) {
        // Both dates are formatted before the zero checks. Start 0 yields "早于" plus the end date,
        // and both zero yields null, so the row hides its desc line.
        String startString = DateUtils.formatDate(String.valueOf(startTime));
        String endString = DateUtils.formatDate(String.valueOf(endTime));
        if(startTime == 0 && endTime == 0){
            return null;
        }else if (startTime == 0) {
            return "早于" + endString;
        } else if (endTime == 0) {
            return "晚于" + startString;
        } else {
            return startString + "至" + endString;
        }
    }

    /**
     * Returns the part at index from a "start,end" value as a long. Empty input, a "*" part, or a
     * value that does not split into exactly two parts gives 0. For example, "*,1700" gives 0 for
     * index 0 and 1700 for index 1.
     */
    private long parseTimePart(String timeStr, int index) {
        if (!TextUtils.isEmpty(timeStr)) {
            String[] timeParts = timeStr.split(",");
            if (timeParts.length == 2 && index < 2) {
                String part = timeParts[index];
                if (!TextUtils.equals(part, "*")) {
                    return StringUtils.toLong(part);
                }
            }
        }
        return 0;
    }

    /**
     * The host activity passes its results here, and the method returns true when it consumed one.
     * 4114 carries a multi-select result and 4113 a single-select result.
     */
    public boolean handleActivityResult(int requestCode, Intent data) {
        if (requestCode == 4114 && data != null) {
            if (currentFilter != null) {
                // Multi-select replaces selectedItems wholesale and derives value and desc from
                // the ids and titles of the chosen models.
                List<MutiSelectModel> selects = (List<MutiSelectModel>) data.getSerializableExtra("muti_select_data_key");
                currentFilter.selectedItems.clear();
                currentFilter.selectedItems.addAll(selects);
                currentFilter.value = ProjectTypeUtils.joinIds(selects);
                currentFilter.desc = ProjectTypeUtils.joinTitles(selects);
                adapter.notifyItemChanged(filters.indexOf(currentFilter));

                return true;
            }
        } else if (requestCode == 4113 && data != null && currentFilter != null) {
            // After a single-select result, rows under empty relation filters are dimmed again.
            filtersCleared = false;

            String title = data.getStringExtra("single_select_title_key");
            String id = data.getStringExtra("single_select_id_key");
            currentFilter.desc = title;
            currentFilter.value = id;
            // Despite its name, findParentFilter returns the filter that lists keyName as its
            // parent, which is the row that depends on currentFilter.
            ProjectFilter childFilter = findParentFilter(currentFilter.keyName);
            if (childFilter != null) {
                //重新计算下级选择
                for (MutiSelectModel select : currentFilter.allItems) {
                    if (TextUtils.equals(select.getId(), id)) {
                        //用下级列表替换子列表
                        childFilter.allItems = select.getChildren();
                        break;
                    }
                }

                //清空所有需要删除的下级选择
                while (childFilter != null) {
                    childFilter.value = null;
                    childFilter.desc = null;
                    childFilter.setSelectedItems(null);
                    adapter.notifyItemChanged(filters.indexOf(childFilter));

                    childFilter = findParentFilter(childFilter.keyName);
                }
            }

            // selectedItems is rebuilt as just the chosen id and title, so a later single pick on
            // this row is seeded with that id.
            List<MutiSelectModel> list = new ArrayList<>();
            list.add(new MutiSelectModel(id, title));
            currentFilter.setSelectedItems(list);
            adapter.notifyItemChanged(filters.indexOf(currentFilter));

            return true;
        }

        return false;
    }

    /**
     * Reverse lookup in parentKeys. With "task" mapped to "project", passing "project" returns the
     * task filter. When several keys share a parent, the first in HashMap iteration order wins.
     */
    private ProjectFilter findParentFilter(String keyName) {
        if (parentKeys.containsValue(keyName)) {
            for (Map.Entry<String, String> entry : parentKeys.entrySet()) {
                if (TextUtils.equals(entry.getValue(), keyName)) {
                    return findFilterByKey(entry.getKey());
                }
            }
        }

        return null;
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView descView;
        public ImageView arrowView;

        public ViewHolder(final View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_oppo_num_hint);
            descView = itemView.findViewById(R.id.button_key);
            arrowView = itemView.findViewById(R.id.circular);
        }

    }

    /**
     * Applies an id and name chosen elsewhere to currentFilter, refreshing the row only when the
     * id differs from the stored value. currentFilter must already be set by selectOption or a
     * preset bind.
     */
    public void onEvent(OnSimpleIdNameEvent event) {
        if (!TextUtils.equals(currentFilter.value, event.id)) {
            currentFilter.value = event.id;
            currentFilter.desc = event.name;

            adapter.notifyItemChanged(filters.indexOf(currentFilter));
        }
    }

}
