/*
 * Drives a drop-down popup that lists CRM filters and lets the user edit each one in a picker
 * screen chosen by the filter's type or key. The controller holds the shared filter list, the
 * selected scene and the filterChanged flag. The inner CrmFilterWindow changes those filters in
 * place from picker callbacks and EventBus events, then redraws the affected rows and updates the
 * clear button. Dictionary and scene results arrive as events, so the controller registers with
 * EventBus when created, and unregister must be called when it is no longer used. Confirm hands
 * the same changed list to the OnConfirmListener.
 */
package com.pelvara.app.oa.crm.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.CrmDictsActivity;
import com.pelvara.app.oa.crm.activity.CrmUpdateActivity;
import com.pelvara.app.oa.crm.activity.SceneManagerListActivity;
import com.pelvara.app.oa.crm.activity.SelectTimeActivity;
import com.pelvara.app.oa.crm.adapter.FilterAdapter;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.event.OnSelectSceneEvent;
import com.pelvara.app.oa.crm.listener.RecyclerViewOnItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.app.oa.crm.utils.FilterUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.ContactSection;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CrmFilterController {
    private CrmFilterWindow filterWindow;
    private Context context;
    private List<Filter> filters;
    private OnConfirmListener confirmListener;
    /**
     * Set true when a picker returns something different from the filter's earlier value. While it
     * is true, every later update clears the selected scene and the first type-1 filter; only
     * onSceneSelected sets it back to false.
     */
    private boolean filterChanged; //选中了筛选项而非场景
    /**
     * The scene chosen in the scene list; its id is sent back to that list when it opens again,
     * and -1 is sent when none is chosen.
     */
    private CustomerSceneModel selectedScene;

    public CrmFilterController(Context context, List<Filter> filters) {
        this.context = context;
        // Must be assigned before the window is built, because the window's adapter is created
        // from this field.
        this.filters = filters;
        filterWindow = new CrmFilterWindow(context);
        // Registers the onEvent methods below; unregister is the matching call that stops
        // delivery.
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the list and refreshes the adapter, which also re-evaluates the clear button and
     * the scene reset.
     */
    public void setFilters(List<Filter> filters) {
        this.filters = filters;
        filterWindow.refreshList();
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        filterWindow.setOnDismissListener(listener);
    }

    public void showAsDropDown(View anchor) {
        filterWindow.showAsDropDown(anchor);
    }

    /**
     * Result of the dictionary picker opened by openDictPicker, applied to the filter that was
     * remembered as pending.
     */
    public void onEvent(OnSelectDictEvent event) {
        filterWindow.onDictSelected(event.selectedItems);
    }

    public void onEvent(OnSelectSceneEvent event) {
        filterWindow.onSceneSelected(event.model);
    }

    private class CrmFilterWindow extends PopupWindow {
        private TextView cancelView;
        private TextView clearView;
        private Button confirmButton;
        private RecyclerView filterList;
        private View contentView;
        private FilterAdapter adapter;
        /**
         * The filter whose dictionary picker is open, needed because the result arrives as an
         * event that carries no position.
         */
        private Filter pendingFilter;

        public CrmFilterWindow(Context context) {
            super(context);
            this.setFocusable(true);
            // Fully transparent background.
            this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            this.setAnimationStyle(R.style.PopupFromTop);

            contentView = LayoutInflater.from(context).inflate(R.layout.popup_crm_filter, null);
            clearView = contentView.findViewById(R.id.btn_clear);
            cancelView = contentView.findViewById(R.id.btn_cancel);
            confirmButton = contentView.findViewById(R.id.btn_confirm);

            filterList = contentView.findViewById(R.id.rv_filter_list);
            filterList.setLayoutManager(new LinearLayoutManager(context));
            adapter = new FilterAdapter(context, filters);
            filterList.setAdapter(adapter);

            setContentView(contentView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            //调整列表高度
            Utils.measureView(filterList);
            // A list taller than 380dp is capped at 380dp, and a shorter one keeps its wrap
            // height; the measured pixel height is converted to dp before the comparison.
            ViewGroup.LayoutParams layoutParams = filterList.getLayoutParams();
            int measuredHeight = filterList.getMeasuredHeight();
            if (Utils.px2dp(measuredHeight) > 380) {
                layoutParams.height = Utils.dp2px(380f);
                filterList.setLayoutParams(layoutParams);
            }

            adapter.setOnItemClickListener(new RecyclerViewOnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    // The order of checks matters: type 1 opens the scene list, then the key
                    // "scope" takes precedence over any type, then types 2, 3, 5 and 4. Any other
                    // type does nothing.
                    final Filter selectFilter = filters.get(position);
                    if (selectFilter.type == 1) { //自定义场景
                        openScenePicker();
                    } else if (TextUtils.equals(selectFilter.key, "scope")) { // 客户归属
                        openScopePicker(selectFilter, position);
                    } else if (selectFilter.type == 2) { //用户选择器
                        openUserPicker(selectFilter, position);
                    } else if (selectFilter.type == 3) { // 文本
                        openTextEditor(selectFilter, position);
                    } else if (selectFilter.type == 5) { //字典选择器
                        openDictPicker(selectFilter);
                    } else if (selectFilter.type == 4) { //时间范围选择器
                        openTimePicker(selectFilter, position);
                    }
                }
            });

            //清空
            clearView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Clearing also drops the scene, and the button hides itself directly because
                    // every filter is now empty.
                    FilterUtils.clearFilters(filters);
                    selectedScene = null;
                    adapter.notifyDataSetChanged();

                    clearView.setVisibility(View.GONE);
                }
            });

            //确定
            confirmButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (confirmListener != null) {
                        // The listener receives the live list, not a copy, so it sees the in-place
                        // edits.
                        confirmListener.onConfirm(filters);
                    }
                    dismiss();
                }
            });

            //取消
            cancelView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismiss();
                }
            });

        }

        private void updateClearVisibility() {
            // The clear button is shown only while at least one filter has a value, as judged by
            // FilterUtils.isAllEmpty.
            if (FilterUtils.isAllEmpty(filters)) {
                clearView.setVisibility(View.GONE);
            } else {
                clearView.setVisibility(View.VISIBLE);
            }

            // Manual edits and a scene are never both active: the scene and the first type-1
            // filter are cleared, and only that row is redrawn.
            if (filterChanged) { // 当筛选出现了变动，清除场景
                selectedScene = null;
                if (ArrayUtils.isNotEmpty(filters)) {
                    for (int i=0,size=filters.size(); i<size; i++) {
                        if (filters.get(i).type == 1) {
                            filters.get(i).clear();
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }

        private void onDictSelected(List<DictItem> items) {
            // Events that arrive with no pending filter are ignored and change nothing.
            if (pendingFilter != null) {
                if (!CrmUtils.sameDictItems(pendingFilter.selectedItems, items)) {
                    filterChanged = true;
                }

                // The description holds the names joined with 、 and the value holds the ids joined
                // with commas; items 3 "A" and 5 "B" give "A、B" and "3,5".
                pendingFilter.setSelectedItems(items);
                pendingFilter.desc = buildNamesString(items);
                pendingFilter.value = buildIdsString(items);

                // The position is looked up again here. At -1 no row is redrawn, but the clear
                // button is still updated.
                int index = filters.indexOf(pendingFilter);
                if (index != -1) {
                    adapter.notifyItemChanged(index);
                }
                updateClearVisibility();
            }
        }

        private void onSceneSelected(CustomerSceneModel sceneModel) {
            // Choosing a scene is not counted as a manual change, so the refresh below keeps the
            // scene after FilterUtils fills the filters from its conditions.
            selectedScene = sceneModel;
            filterChanged = false;
            FilterUtils.applySceneCondition(filters, sceneModel);
            refreshList();
        }

        private String buildNamesString(List<DictItem> items) {
            if (!ArrayUtils.isNotEmpty(items)) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            for (DictItem item : items) {
                sb.append(item.getName());
                sb.append('、');
            }
            // The trailing separator is removed only when something comes before it, so a single
            // item with an empty name yields just "、".
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) == '、') {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }

        private String buildIdsString(List<DictItem> items) {
            if (!ArrayUtils.isNotEmpty(items)) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            for (DictItem item : items) {
                sb.append(item.getId());
                sb.append(',');
            }
            if (sb.length() > 1 && sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        }

        private long parseEnd(String value) {
            return parseTimePart(value, 1);
        }

        private long parseStart(String value) {
            return parseTimePart(value, 0);
        }

        /**
         * The value format is "start,end", with "*" for an open side, so "*,500" gives start 0 and
         * end 500. An empty value, or one that does not split into exactly two parts, gives 0.
         */
        private long parseTimePart(String value, int index) {
            long result = 0;
            if (!TextUtils.isEmpty(value)) {
                String[] parts = value.split(",");
                if (parts.length == 2 && index < 2) {
                    String part = parts[index];
                    if (!TextUtils.equals(part, "*")) {
                        result = StringUtils.toLong(part);
                    }
                }
            }
            return result;
        }

        private String formatTimeRange(long begin, long end) {
            String beginDate = DateUtils.formatDate(String.valueOf(begin));
            String endDate = DateUtils.formatDate(String.valueOf(end));
            // Zero means that side is open: both zero give a null description, one zero gives a
            // before or after phrase, and otherwise both dates are joined. Both dates are
            // formatted before these checks, even when unused.
            if (begin == 0 && end == 0) {
                return null;
            }
            if (begin == 0) {
                return "早于" + endDate;
            }
            if (end == 0) {
                return "晚于" + beginDate;
            }

            return beginDate + "至" + endDate;
        }

        private void openScopePicker(final Filter selectFilter, final int position) {
            // The context must be an Activity here, as it must in openDictPicker.
            ContactScopeController scopeController = new ContactScopeController((Activity) context);
            scopeController.setIncludeCurrentUser(false);
            scopeController.setListener(new ContactScopeController.OnContactScopeListener() {
                @Override
                public void onScopeLoaded(List<Long> departmentIds, List<Long> userIds) {
                    String title = "选择部门或人员";
                    // The current value's ids preselect contacts. A department section, added only
                    // when there are department ids, comes first, followed by the person sections
                    // that ContactDoc.buildSections builds from the user ids.
                    List<Long> selectedIds = Contact.toIds(selectFilter.value);
                    final ContactBookParam param = ContactBookParam.buildMultiSelectParam(title, selectedIds, new ContactBookParam.ISelect() {
                        @Override
                        public boolean onSelect(List<Long> selectedKeyList, int flag) {
                            ArrayList<Contact> selectedList = ContactDoc.getInstance().getContactsFromCollection(selectedKeyList);
                            // The value becomes the selected ids joined by commas and the
                            // description becomes their contact names joined by 、, as in the user
                            // picker.
                            selectFilter.value = StringUtils.join(selectedKeyList, ",");
                            selectFilter.desc = Contact.buildContactsString(selectedList, "、");
                            adapter.notifyItemChanged(position);
                            updateClearVisibility();
                            return true;
                        }
                    });
                    ArrayList<ContactSection> sections = new ArrayList<>();
                    List<ContactSection> departments =  new ArrayList<>();
                    if (!departmentIds.isEmpty()) {
                        ContactSection section = new ContactSection();
                        section.isDepartment = true;
                        section.title = "部门";
                        section.contacts = ContactDoc.getInstance().getContactsFromCollection(departmentIds);
                        departments.add(section);
                    }
                    ArrayList<ContactSection> persons = new ArrayList<>();
                    ArrayList<Contact> personContacts =
                            ContactDoc.getInstance().getContactsFromCollection(userIds);
                    ContactDoc.buildSections(personContacts, persons);
                    sections.addAll(departments);
                    sections.addAll(persons);
                    param.sourceSections = sections;
                    param.bGlobalSearch = false;
                    ContactBookActivity.runActivity(context, param);
                }
            });
            scopeController.requestScope();
        }

        private void openUserPicker(final Filter selectFilter, final int position) {
            // Captured when the picker opens, so onSelect can compare the new selection against
            // it.
            final List<Long> ids = Contact.toIds(selectFilter.value);
            String title = selectFilter.title;
            ContactBookParam param = ContactBookParam.buildMultiUserSelectParam(title, new ContactBookParam.ISelect() {
                @Override
                public boolean onSelect(List<Long> list, int i) {
                    if (!CrmUtils.sameIds(ids, list)) {
                        filterChanged = true;
                    }

                    ArrayList<Contact> selectedList = ContactDoc.getInstance().getContactsFromCollection(list);
                    selectFilter.value = StringUtils.join(list, ",");
                    selectFilter.desc = Contact.buildContactsString(selectedList, "、");
                    adapter.notifyItemChanged(position);
                    updateClearVisibility();
                    return true;
                }
            });
            param.selectedIds = ids;
            ContactBookActivity.runActivity(context, param);
        }

        private void openDictPicker(Filter selectFilter) {
            // onDictSelected writes the dictionary result into this filter when the
            // OnSelectDictEvent arrives.
            pendingFilter = selectFilter;
            Intent intent = CrmDictsActivity.getIntent(context,
                    (ArrayList<DictItem>) selectFilter.selectedItems,
                    (ArrayList<DictItem>) selectFilter.allItems,
                    false, selectFilter.title, false, -1);
            ((Activity) context).startActivityForResult(intent, 4135);
        }

        private void openScenePicker() {
            Intent intent = SceneManagerListActivity.buildIntent(context,
                    selectedScene == null ? -1L : selectedScene.id);
            context.startActivity(intent);
        }

        private void openTimePicker(final Filter selectFilter, final int position) {
            // Captured when the picker opens, so the callback can tell whether the range changed.
            final long start = parseStart(selectFilter.value);
            final long end = parseEnd(selectFilter.value);
            Intent intent = SelectTimeActivity.getIntent(context, selectFilter.title, start, end,
                    new SelectTimeActivity.OnTimeSelectedCallback() {
                        @Override
                        public void onTimeSelected(long startTime, long endTime) {
                            if (start != startTime || end != endTime) {
                                filterChanged = true;
                            }

                            selectFilter.desc = formatTimeRange(startTime, endTime);
                            // The encoding mirrors parseTimePart: an end of 500 alone gives
                            // "*,500", a start of 300 alone gives "300,*", and both zero clear the
                            // value.
                            if (startTime == 0 && endTime == 0) {
                                selectFilter.value = "";
                            } else if (startTime == 0) {
                                selectFilter.value = "*," + endTime;
                            } else if (endTime == 0){
                                selectFilter.value = startTime + ",*";
                            } else {
                                selectFilter.value = startTime + "," + endTime;
                            }
                            adapter.notifyItemChanged(position);
                            updateClearVisibility();
                        }
                    });
            context.startActivity(intent);
        }

        private void openTextEditor(final Filter selectFilter, final int position) {
            // Uses the same 5000-character limit and multi-line text input as text custom fields.
            Intent intent = CrmUpdateActivity.getIntent(context, selectFilter.title, 5000,
                    false, selectFilter.value, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                    new CrmUpdateActivity.OnUpdateCallback() {
                        @Override
                        public void onUpdate(String value) {
                            // Compared against the description, which this editor keeps equal to
                            // the value.
                            if (!TextUtils.equals(selectFilter.desc, value)) {
                                filterChanged = true;
                            }

                            selectFilter.desc = value;
                            selectFilter.value = value;
                            adapter.notifyItemChanged(position);
                            updateClearVisibility();
                        }
                    });
            context.startActivity(intent);
        }

        private void refreshList() {
            // Points the adapter at the current list again, since setFilters may have replaced it.
            adapter.setFilters(filters);
            adapter.notifyDataSetChanged();
            updateClearVisibility();
        }
    }

    /**
     * Called on confirm, before the popup dismisses.
     */
    public interface OnConfirmListener {
        void onConfirm(List<Filter> filters);
    }
}
