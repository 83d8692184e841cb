/*
 * Shows a dropdown popup that lists report filters in a RecyclerView and lets the user fill each
 * one in. Tapping a row opens a day picker, a multi-select screen or a contact picker, chosen by
 * the filter's formatType and keyName. The picked values come back through handleActivityResult,
 * onEvent and setPrincipalIds, which write into the shared ProjectFilter objects and refresh their
 * rows. Those three methods depend on currentFilter, which onFilterClick sets first, and on the
 * host forwarding the results to them. Choosing a project clears every filter chained to it
 * through linkedKeys. The confirm button hands the same filter list to the callback and closes the
 * popup.
 */
package com.pelvara.app.oa.workreport.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.pelvara.app.oa.projects.model.ProjectFilter;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.utils.ProjectTypeUtils;
import com.pelvara.app.oa.workreport.activity.WorkReportManagerActivity;
import com.pelvara.app.oa.workreport.activity.WorkReportMutiActivity;
import com.pelvara.app.oa.workreport.activity.WorkReportTimeActivity;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.DayInfo;
import com.pelvara.app.oa.workreport.widget.calendar.selecttime.SelectTime;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.Callback;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkReportSearchPop extends PopupWindow {
    private RecyclerView filterList;
    private BaseActivity activity;
    private List<ProjectFilter> filters;
    private FilterAdapter adapter;
    /**
     * Maps a filter key to the key it depends on. For example, the pair "task" → "project" means
     * the task filter is cleared whenever a new project is chosen.
     */
    private HashMap<String, String> linkedKeys = new HashMap<>();
    private String reportType;
    private String initialValue;
    /**
     * The filter whose picker was opened last. Later results are written into this filter.
     */
    private ProjectFilter currentFilter;
    private ArrayList<DayInfo> selectedDays;
    private boolean cleared;
    private int sourceType = 0;
    private Button changeLineButton;
    /**
     * Contacts offered in the most recent contact picker. setPrincipalIds uses them to turn the
     * returned ids back into a description.
     */
    private List<Contact> principalContacts = new ArrayList<>();

    public WorkReportSearchPop(BaseActivity activity, List<ProjectFilter> filters, String reportType, String initialValue, int sourceType, final Callback<List<ProjectFilter>> callback) {
        super(activity);
        this.activity = activity;
        this.filters = filters;
        this.reportType = reportType;
        this.initialValue = initialValue;
        this.sourceType = sourceType;
        // The popup spans the full width and wraps its height, which limitListHeight caps later.
        // Focus plus a background drawable let it receive touches and the back key.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View convertView = LayoutInflater.from(activity).inflate(R.layout.project_main_tabs, null);
        filterList = convertView.findViewById(R.id.rl_distance);
        changeLineButton = convertView.findViewById(R.id.change_line);
        filterList.setLayoutManager(new LinearLayoutManager(activity));
        filterList.addItemDecoration(new DividerItemDecoration(activity, 1));

        adapter = new FilterAdapter(activity);
        filterList.setAdapter(adapter);

        // The reset button clears every filter in place. The popup stays open and the callback is
        // not called.
        convertView.findViewById(R.id.contract_amount_type).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clearAllFilters();
            }
        });

        changeLineButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The callback receives the live list, not a copy. These are the same objects the
                // pickers have been changing.
                if (null != callback) {
                    callback.call(WorkReportSearchPop.this.filters);
                }
                dismiss();
            }
        });
        setContentView(convertView);
        limitListHeight();
    }

    public void setButtonStyle(Drawable backgound, int textColor){
        if (changeLineButton != null){
            changeLineButton.setBackground(backgound);
            changeLineButton.setTextColor(textColor);
        }
    }

    /**
     * Measures the list and converts its height to dp. If it is over 380 dp, the height is fixed
     * at 380 dp. Example: 1200 px at density 3 is 400 dp, so the list is capped to 1140 px. A
     * shorter list leaves the params untouched, so an earlier cap stays in place.
     */
    private void limitListHeight() {
        Utils.measureView(filterList);
        ViewGroup.LayoutParams params = filterList.getLayoutParams();
        int height = Utils.px2dp(filterList.getMeasuredHeight());
        if (height > 380) {
            params.height = Utils.dp2px(380.0F);
            filterList.setLayoutParams(params);
        }
    }

    /**
     * The adapter reads the filters field directly, so swapping the reference and notifying is
     * enough to show the new list. The list is then measured again to apply the height cap.
     */
    public void updateFilters(List<ProjectFilter> filters) {
        this.filters = filters;
        adapter.notifyDataSetChanged();
        limitListHeight();
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void linkFilterKey(String key, String linkedKey) {
        linkedKeys.put(key, linkedKey);
    }

    /**
     * Resets every field that the pickers write. Each filter must have non-null selectedItems and
     * selectDays, because both are cleared in place.
     */
    public void clearAllFilters() {
        cleared = true;
        for (ProjectFilter filter : filters) {
            filter.value = null;
            filter.selectedItems.clear();
            filter.desc = null;
            filter.principalIds = null;
            filter.selectDays.clear();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the first filter whose keyName equals key, or null when no filter matches.
     */
    private ProjectFilter findFilterByKey(String key) {
        for (ProjectFilter filter : filters) {
            if (TextUtils.equals(key, filter.keyName)) {
                return filter;
            }
        }
        return null;
    }

    /**
     * The position is captured when the row is bound and is used to refresh only that row. The
     * callback reads the day selection from the SelectTime singleton, not from the intent.
     */
    private void openTimeSelector(final ProjectFilter filter, final int position) {
        Intent intent = WorkReportTimeActivity.getIntent(activity,
                new WorkReportTimeActivity.OnTimeSelectedCallback() {
                    @Override
                    public void onTimeSelected() {
                        Map<String, List<DayInfo>> map = SelectTime.getInstance().getSelectedDays().getDayGroups();
                        Set<Map.Entry<String, List<DayInfo>>> entry = map.entrySet();
                        ArrayList<DayInfo> selectedDays = new ArrayList<>();
                        // Group keys are ignored. All the days are flattened into a single list.
                        for (Map.Entry<String, List<DayInfo>> itemEntry : entry) {
                            String key = itemEntry.getKey();
                            List<DayInfo> item = itemEntry.getValue();
                            selectedDays.addAll(item);
                        }
                        // Labels are compared as strings, so the order is lexicographic. The first
                        // element after sorting becomes the start of the summary text.
                        Collections.sort(selectedDays, new Comparator<DayInfo>() {
                            @Override
                            public int compare(DayInfo dayInfo1, DayInfo dayInfo2) {
                                return dayInfo1.getLable().compareTo(dayInfo2.getLable());
                            }
                        });
                        WorkReportSearchPop.this.selectedDays = selectedDays;
                        // An empty selection leaves the filter unchanged. The previous days and
                        // description are kept.
                        if (!CollectionUtils.isEmpty(WorkReportSearchPop.this.selectedDays)) {
                            filter.desc = WorkReportSearchPop.this.selectedDays.get(0).getLable() + "...";
                            filter.selectDays = WorkReportSearchPop.this.selectedDays;
                            adapter.notifyItemChanged(position);
                        }
                    }
                });
        activity.startActivity(intent);
    }

    /**
     * Routes by keyName. "project" opens the multi-select directly. "task" and "workloadMen" first
     * need a project value and show a toast when it is missing. Any other key only updates
     * currentFilter. Request code 4114 must match the one checked in handleActivityResult.
     */
    private void onFilterClick(final ProjectFilter filter) {
        currentFilter = filter;
        if (TextUtils.equals(filter.keyName, "project")) {
            WorkReportMutiActivity.runActivity(activity, "workProjectSelect",
                    filter.title, "", filter.selectedItems, sourceType, 4114);
        } else if (TextUtils.equals(filter.keyName, "task")) {
            ProjectFilter filterProject = findFilterByKey("project");
            if (filterProject == null || TextUtils.isEmpty(filterProject.value)) {
                App.showToast("请先选择项目名称");
            } else {
                // The project value is passed so that the task list can be scoped to the chosen
                // project.
                WorkReportMutiActivity.runActivity(activity, "workTaskSelect", filter.title, filterProject.value, filter.selectedItems, sourceType, 4114);
            }
        } else if (TextUtils.equals(filter.keyName, "workloadMen")) {
            ProjectFilter filterProject = findFilterByKey("project");
            if (filterProject == null || TextUtils.isEmpty(filterProject.value)) {
                App.showToast("请先选择项目名称");
            } else {
                loadProjectContacts(filterProject.value);
            }
        }
    }

    /**
     * 加载当前项目的项目成员和项目负责人
     *
     * @param projectId 项目Id
     */
    public void loadProjectContacts(final String projectId) {
        // The loading dialog is dismissed on both success and error. On success, it is dismissed
        // before the empty-list early return.
        activity.showDialog();
        JSONObject object = new JSONObject();
        try {
            object.put("sort", 0);
            object.put("type", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PelvaraRestClient.post("api/project/main/project/LeaderAndParticipator").body(object.toString()).execute(new WbgResponseCallback<WbgResponse<WbgListModel<ProjectModel>>>() {
            @Override
            public void onSuccess(WbgResponse<WbgListModel<ProjectModel>> response) {
                activity.dismissDialog();
                if (null == response.data.items || response.data.items.size() <= 0)
                    return;
                List<Long> selectIds = new ArrayList<Long>();
                // Principals picked earlier are preselected in the contact book.
                if ((currentFilter.principalIds != null) && (currentFilter.principalIds.length > 0)) {
                    selectIds.addAll(Arrays.asList(currentFilter.principalIds));
                }
                // The cast means this path works only when the host activity is a
                // WorkReportManagerActivity.
                final ContactBookParam param = ContactBookParam.buildMultiSelectParam("选择报工人", selectIds, (WorkReportManagerActivity) activity);

                param.sourceItems = new ArrayList<>();
                for (ProjectModel projectModel : response.data.items) {
                    // Only the returned project whose id, as a string, equals projectId adds
                    // contacts. Participators are added before leaders.
                    if (TextUtils.equals(projectId, String.valueOf(projectModel.id))) {
                        if (!CollectionUtils.isEmpty(projectModel.participatorsInfo)) {//项目成员
                            for (int i = 0; i < projectModel.participatorsInfo.size(); i++) {
                                // Each id is parsed with Long.parseLong, so a non-numeric id
                                // throws NumberFormatException inside the callback.
                                param.sourceItems.addAll(ContactDoc.getInstance().getContactsFromCollection(Arrays.asList(Long.parseLong(projectModel.participatorsInfo.get(i).id))));
                            }
                        }
                        if (!CollectionUtils.isEmpty(projectModel.leadersInfo)) {//项目负责人
                            for (int i = 0; i < projectModel.leadersInfo.size(); i++) {
                                param.sourceItems.addAll(ContactDoc.getInstance().getContactsFromCollection(Arrays.asList(Long.parseLong(projectModel.leadersInfo.get(i).id))));
                            }
                        }

                    }
                }

                principalContacts.clear();
                principalContacts.addAll(param.sourceItems);
                // When the project has no matching contacts, any earlier principal selection is
                // cleared instead of opening an empty picker.
                if (CollectionUtils.isEmpty(principalContacts)) {
                    currentFilter.principalIds = null;
                    currentFilter.desc = null;
                    adapter.notifyItemChanged(filters.indexOf(currentFilter));
                    App.showToast("该任务暂无报工人");
                    return;
                }
                ContactBookActivity.runActivity((WorkReportManagerActivity) activity, param);
            }

            @Override
            public void onError(String code, String error) {
                App.showToast(error);
                activity.dismissDialog();
            }
        });
    }

    /**
     * 处理多选界面返回的结果，已处理时返回 true
     */
    public boolean handleActivityResult(int req, Intent data) {
        boolean flag = false;
        // Returns false so the caller can tell the result was not handled. This happens for any
        // other request code, a null intent, or when no filter has been opened yet.
        if (req != 4114 || data == null || currentFilter == null) {
            return flag;
        }
        List selectedItems = (List) data.getSerializableExtra("muti_select_data_key");
        currentFilter.selectedItems.clear();
        currentFilter.selectedItems.addAll(selectedItems);
        // value holds the joined ids that are sent as the filter. desc holds the joined titles
        // shown in the row.
        currentFilter.value = ProjectTypeUtils.joinIds(selectedItems);
        currentFilter.desc = ProjectTypeUtils.joinTitles(selectedItems);
        adapter.notifyItemChanged(filters.indexOf(currentFilter));

        // Walks the dependency chain down from "project" and clears each linked filter. Example:
        // with links task→project and workloadMen→task, the first loop clears task and then
        // workloadMen, and stops when nothing links to workloadMen.
        if (TextUtils.equals(currentFilter.keyName, "project")) {
            ProjectFilter lastFilter = findLinkedFilter("project");
            while (lastFilter != null) {
                lastFilter.value = null;
                lastFilter.desc = null;
                lastFilter.setSelectedItems(null);
                adapter.notifyItemChanged(filters.indexOf(lastFilter));
                lastFilter = findLinkedFilter(lastFilter.keyName);

                adapter.notifyItemChanged(filters.indexOf(lastFilter));
            }

            // The second walk starts at "task" and also resets principalIds, which the first walk
            // leaves alone. This is how the workload person selection gets dropped.
            ProjectFilter filterTask = findLinkedFilter("task");
            while (filterTask != null) {
                filterTask.value = null;
                filterTask.desc = null;
                filterTask.principalIds = null;
                filterTask.setSelectedItems(null);
                adapter.notifyItemChanged(filters.indexOf(filterTask));
                filterTask = findLinkedFilter(filterTask.keyName);

                adapter.notifyItemChanged(filters.indexOf(filterTask));
            }
        }
        flag = true;
        return flag;
    }

    /**
     * Does a reverse lookup on linkedKeys: it finds a key whose linked value equals linkedKey and
     * returns that key's filter. If several keys link to the same value, only the first one met in
     * HashMap order is returned.
     */
    private ProjectFilter findLinkedFilter(String linkedKey) {
        if (linkedKeys.containsValue(linkedKey)) {
            for (Map.Entry<String, String> entry : linkedKeys.entrySet()) {
                if (TextUtils.equals(entry.getValue(), linkedKey)) {
                    return findFilterByKey(entry.getKey());
                }
            }
        }
        return null;
    }

    /**
     * A single id and name pick replaces the current filter's value. The row is refreshed only
     * when the id actually changed.
     */
    public void onEvent(OnSimpleIdNameEvent event) {
        if (currentFilter == null) {
            return;
        }
        if (!TextUtils.equals(currentFilter.value, event.id)) {
            currentFilter.value = event.id;
            currentFilter.desc = event.name;
            adapter.notifyItemChanged(filters.indexOf(currentFilter));
        }

        // The cascade runs whenever the current filter is "project", even if the id was unchanged.
        // It uses the same two walks as handleActivityResult.
        if (TextUtils.equals(currentFilter.keyName, "project")) {
            ProjectFilter lastFilter = findLinkedFilter("project");
            while (lastFilter != null) {
                lastFilter.value = null;
                lastFilter.desc = null;
                lastFilter.setSelectedItems(null);
                adapter.notifyItemChanged(filters.indexOf(lastFilter));
                lastFilter = findLinkedFilter(lastFilter.keyName);

                adapter.notifyItemChanged(filters.indexOf(lastFilter));
            }

            ProjectFilter filterTask = findLinkedFilter("task");
            while (filterTask != null) {
                filterTask.value = null;
                filterTask.desc = null;
                filterTask.principalIds = null;
                filterTask.setSelectedItems(null);
                adapter.notifyItemChanged(filters.indexOf(filterTask));
                filterTask = findLinkedFilter(filterTask.keyName);

                adapter.notifyItemChanged(filters.indexOf(filterTask));
            }
        }
    }

    /**
     * Called with the ids returned from the contact picker. They go into the filter opened last,
     * which must be non-null.
     */
    public void setPrincipalIds(List<Long> ids) {
        if (ids.size() > 0) {
            currentFilter.principalIds = new Long[ids.size()];
            ids.toArray(currentFilter.principalIds);
            List<Contact> contacts = new ArrayList<>();
            // The description is built only from contacts offered in the last picker. Ids outside
            // that set are stored but not described.
            for (Contact contact : principalContacts) {
                if (ids.contains(contact.getId())) {
                    contacts.add(contact);
                }
            }
            currentFilter.desc = ProjectTypeUtils.getContactSelectDesc(contacts);
        } else {
            currentFilter.principalIds = null;
            // An empty description hides the description view when the row is bound.
            currentFilter.desc = "";
        }
        adapter.notifyItemChanged(filters.indexOf(currentFilter));

    }

    /**
     * Binds one row per filter and turns taps into the picker flows.
     */
    private class FilterAdapter extends RecyclerView.Adapter<ViewHolder> {
        private LayoutInflater inflater;

        public FilterAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = inflater.inflate(R.layout.item_task_new_attachment, parent, false);
            return new ViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final ProjectFilter filter = filters.get(position);
            holder.titleView.setText(filter.title);
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.color_54C4E8));
            // Rows with no description show the title alone.
            if (TextUtils.isEmpty(filter.desc)) {
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setText(filter.desc);
                holder.descView.setVisibility(View.VISIBLE);
            }
            boolean disabled;
            // The project row is not clickable unless reportType is "0". A null listener makes
            // taps do nothing.
            disabled = !TextUtils.equals("0", reportType)
                    && TextUtils.equals(filter.keyName, "project");
            holder.itemView.setOnClickListener(disabled ? null : new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // formatType 4 or 5 opens a list or contact picker. Every other value opens
                    // the day picker.
                    if (filter.formatType == 4 || filter.formatType == 5) {
                        onFilterClick(filter);
                    } else {
                        openTimeSelector(filter, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView descView;
        public ImageView iconView;

        public ViewHolder(View convertView) {
            super(convertView);
            titleView = convertView.findViewById(R.id.tv_oppo_num_hint);
            descView = convertView.findViewById(R.id.button_key);
            iconView = convertView.findViewById(R.id.circular);
        }
    }

}
