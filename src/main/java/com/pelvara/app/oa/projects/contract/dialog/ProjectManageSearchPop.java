/*
 * Lets the user edit a list of project filters in a full-width popup, one row per filter. Tapping
 * a row opens an editor chosen by its formatType. Text, number, date and contact editors write
 * value and desc into the ProjectFilter through callbacks. The single and multi select screens use
 * request codes 4113 and 4114 and take effect only when the host passes their results to
 * handleActivityResult, which relies on selectedFilter. Confirm hands the same list, edited in
 * place, to the callback, and buildFilterJson turns its non-empty values into a query object.
 */
package com.pelvara.app.oa.projects.contract.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.crm.activity.CrmUpdateActivity;
import com.pelvara.app.oa.crm.activity.SelectTimeActivity;
import com.pelvara.app.oa.projects.ProjectMutiSelectActivity;
import com.pelvara.app.oa.projects.ProjectSingleActivity;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.app.oa.projects.model.ProjectFilter;
import com.pelvara.app.oa.projects.utils.ProjectSingleHelper;
import com.pelvara.app.oa.projects.utils.ProjectTypeUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectManageSearchPop extends PopupWindow {

    /**
     * Held by reference, so every edit here lands in the caller's list. setFilters replaces it
     * wholesale.
     */
    private List<ProjectFilter> filters;

    private BaseActivity activity;
    private RecyclerView recyclerView;
    private FilterAdapter adapter;
    /**
     * The filter whose select screen was opened last. handleActivityResult writes the returned
     * choice into it, so it must still be set when the result arrives.
     */
    private ProjectFilter selectedFilter;

    public ProjectManageSearchPop(final BaseActivity activity,
                                  List<ProjectFilter> filters, final Callback<List<ProjectFilter>> resultCallback) {
        super(activity);
        this.activity = activity;
        this.filters = filters;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        View view = LayoutInflater.from(activity).inflate(R.layout.popwindow_project_manage, null);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        adapter = new FilterAdapter(activity);
        recyclerView.setAdapter(adapter);

        // Reset only clears the rows. The result callback is not called until confirm is pressed.
        view.findViewById(R.id.reset).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                resetFilters();
            }
        });
        view.findViewById(R.id.ok).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (resultCallback != null) {
                    // Passes the live list rather than a copy, after every editor has already
                    // written its changes into it.
                    resultCallback.call(ProjectManageSearchPop.this.filters);
                }
                ProjectManageSearchPop.this.dismiss();
            }
        });

        okButton = view.findViewById(R.id.ok);
        setContentView(view);
        adjustListHeight();
    }

    private View okButton;

    /**
     * Background of the confirm button, for screens that theme the pop differently.
     */
    public void setBtnOkColor(Drawable background) {
        // Changes only the confirm button; the reset button keeps its own style.
        if (okButton != null) {
            okButton.setBackground(background);
        }
    }

    //解析开始时间
    private long parseStartTime(String timeStr) {
        return parseTimeAt(timeStr, 0);
    }

    //解析结束时间
    private long parseEndTime(String timeStr) {
        return parseTimeAt(timeStr, 1);
    }

    //仅仅解析 , 分割的值部分
    private long parseTimeAt(String timeStr, int index) {
        if (TextUtils.isEmpty(timeStr)) {
            return 0;
        }
        String[] timeStrs = timeStr.split(",");
        if (timeStrs.length == 2 && index < 2) {
            String time = timeStrs[index];
            if (TextUtils.equals(time, "*")) {
                return 0;
            }
            return StringUtils.toLong(time);
        }
        return 0;
    }

    /**
     * Zero marks an open side. (0, 0) gives null, which hides the row's description; (0, end)
     * gives "早于" plus the end date; (start, 0) gives "晚于" plus the start date; both set gives
     * "start至end".
     */
    private String formatTimeRange(long start, long end) {
        String startText = DateUtils.formatDate(String.valueOf(start));
        String endText = DateUtils.formatDate(String.valueOf(end));
        if (start == 0 && end == 0) {
            return null;
        }
        if (start == 0) {
            return "早于" + endText;
        } else if (end == 0) {
            return "晚于" + startText;
        } else {
            return startText + "至" + endText;
        }
    }

    //输入
    private void openTextInput(final ProjectFilter filter, final int position) {
        // Edits the value as a decimal number. On save, the typed text becomes both value and
        // desc, and only this row is redrawn, using the position captured at bind time.
        Intent intent = CrmUpdateActivity.getIntent(activity, filter.title, -1,
                false, filter.value, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new CrmUpdateActivity.OnUpdateCallback() {

                    @Override
                    public void onUpdate(String content) {
                        filter.desc = content;
                        filter.value = content;
                        adapter.notifyItemChanged(position);
                    }
                });

        activity.startActivity(intent);
    }

    //选择联系人
    private void selectContacts(final ProjectFilter filter, final int position) {
        // The stored value is a comma-separated id list, parsed so the contact book opens with
        // those users already ticked.
        ArrayList<Long> ids = Contact.toIds(filter.value);

        ContactBookParam param = ContactBookParam.buildMultiUserSelectParam(filter.title, new ContactBookParam.ISelect() {
            @Override
            public boolean onSelect(List<Long> selectedContactIds, int selectMode) {
                ArrayList<Contact> selectContacts = ContactDoc.getInstance().getContactsFromCollection(selectedContactIds);

                // Stores the ids joined by commas for the query and the contacts' names joined
                // with "、" for the row text. Returning true accepts the selection.
                filter.value = StringUtils.join(selectedContactIds, ",");
                filter.desc = Contact.buildContactsString(selectContacts, "、");

                adapter.notifyItemChanged(position);
                return true;
            }
        });
        param.selectedIds = ids;

        ContactBookActivity.runActivity(activity, param);
    }

    //打开单选界面
    private void openSingleSelect(ProjectFilter filter) {
        // Must be set before either screen starts, because the choice comes back later through
        // handleActivityResult rather than a callback.
        selectedFilter = filter;
        // A "status" filter always opens single choice, preselected by its value string. Other
        // formatType 4 filters preselect the id of their first selected item. Any other filter,
        // which from the adapter means formatType 5, opens multi-select with its current items.
        if (TextUtils.equals(filter.keyName, "status")) {
            ProjectSingleHelper.SelectData data = new ProjectSingleHelper.SelectData(filter.title, filter.allItems, filter.value);

            ProjectSingleActivity.startAction(activity, data, 4113);
        } else if (filter.formatType == 4) {
            //单选
            ProjectSingleHelper.SelectData data = new ProjectSingleHelper.SelectData(filter.title, filter.allItems,
                    CollectionUtils.isEmpty(filter.selectedItems) ? null : filter.selectedItems.get(0).getId());
            ProjectSingleActivity.startAction(activity, data, 4113);
        } else {
            //多选
            ProjectMutiSelectActivity.startAction(activity, filter.title, filter.allItems, filter.selectedItems,
                    4114);
        }
    }

    //多行文本输入
    private void openNumberInput(final ProjectFilter filter, final int position) {
        // Opens a multi-line free-text editor. As with the numeric editor, the result becomes both
        // value and desc.
        Intent intent = CrmUpdateActivity.getIntent(activity, filter.title, -1,
                false, filter.value, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, new CrmUpdateActivity.OnUpdateCallback() {

                    @Override
                    public void onUpdate(String content) {
                        filter.desc = content;
                        filter.value = content;
                        adapter.notifyItemChanged(position);
                    }
                });
        activity.startActivity(intent);
    }

    private void openTimeSelect(final ProjectFilter filter, final int position) {
        long startTime = parseStartTime(filter.value);
        long endTime = parseEndTime(filter.value);
        Intent intent = SelectTimeActivity.getIntent(activity, filter.title, startTime, endTime, new SelectTimeActivity.OnTimeSelectedCallback() {
            @Override
            public void onTimeSelected(long startTime, long endTime) {
                filter.desc = formatTimeRange(startTime, endTime);
                // Re-encodes the range in the form parseTimeAt reads, with "*" for an open side.
                // For example, start 1000 with no end gives "1000,*". Clearing both sides gives an
                // empty value, which buildFilterJson skips.
                if (startTime == 0 && endTime == 0) {
                    filter.value = "";
                } else if (startTime == 0) {
                    filter.value = "*," + endTime;
                } else if (endTime == 0) {
                    filter.value = startTime + ",*";
                } else {
                    filter.value = startTime + "," + endTime;
                }

                adapter.notifyItemChanged(position);
            }
        });
        activity.startActivity(intent);
    }

    private void adjustListHeight() {
        // Resets to WRAP_CONTENT before measuring, so a cap applied earlier does not limit the new
        // measurement after setFilters.
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        recyclerView.setLayoutParams(layoutParams);
        Utils.measureView(recyclerView);
        // Caps the list at 380 dp and lets it scroll beyond that. For example, a list measuring
        // 500 dp is set to the pixel size of 380 dp, while one of 200 dp keeps wrap content.
        if (Utils.px2dp(recyclerView.getMeasuredHeight()) > 380) {
            layoutParams.height = Utils.dp2px(380.0F);
            recyclerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Ordinary and linked fields go in as top-level keys named by keyName, while custom fields are
     * appended to "fieldItemList" under "projectFieldValue". Filters with an empty value are
     * skipped entirely.
     */
    public JSONObject buildFilterJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject filterJsonObject = new JSONObject();
            jsonObject.put("projectFieldValue", filterJsonObject);

            JSONArray infoArr = new JSONArray();
            filterJsonObject.put("fieldItemList", infoArr);

            for (ProjectFilter filter : filters) {

                if (TextUtils.isEmpty(filter.value)) {
                    continue;
                }

                //普通字段
                if (filter.fieldType == 1) {
                    //字符串
                    if (filter.formatType == 1 || filter.formatType == 2 || filter.formatType == 3) {
                        // Text, number and date values go in as raw strings; a date keeps its
                        // "start,end" form with "*".
                        jsonObject.put(filter.keyName, filter.value);
                    } else if (filter.formatType == 6) {
                        if (!TextUtils.isEmpty(filter.value)) {
                            jsonObject.put(filter.keyName, filter.value);
                        }
                    } else if (filter.formatType == 4 || filter.formatType == 5) {
                        // Choice fields are sent as an array of numeric ids read from
                        // selectedItems, not from value. So nothing is written when selectedItems
                        // is empty, even if value is set.
                        if (!CollectionUtils.isEmpty(filter.selectedItems)) {
                            JSONArray array = new JSONArray();
                            for (MutiSelectModel model : filter.selectedItems) {
                                array.put(StringUtils.toLong(model.getId()));
                            }
                            jsonObject.put(filter.keyName, array);
                        }
                    }
                    //关联字段
                } else if (filter.fieldType == 2) {
                    if (filter.formatType == 5) {
                        if (!CollectionUtils.isEmpty(filter.selectedItems)) {
                            JSONArray array = new JSONArray();
                            for (MutiSelectModel model : filter.selectedItems) {
                                array.put(StringUtils.toLong(model.getId()));
                            }
                            jsonObject.put(filter.keyName, array);
                        }
                    } else if (filter.formatType == 4) {
                        // A linked single-choice field is sent as its id string from value, not as
                        // an array.
                        jsonObject.put(filter.keyName, filter.value);
                    }
                    //自定义字段
                } else if (filter.fieldType == 3) {
                    // For example, a custom field with formatType 2 and value "12" adds an entry
                    // with its id, type 2 and value "12". fieldType values other than 1, 2 and 3
                    // add nothing.
                    JSONObject itemObj = new JSONObject();
                    itemObj.put("id", filter.id);
                    itemObj.put("type", filter.formatType);
                    itemObj.put("value", filter.value);
                    infoArr.put(itemObj);
                }
            }

        } catch (Exception e) {
            // A JSON error is only printed, and the object built up to that point is returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns true only for codes 4114 or 4113 with data present and a pending filter; otherwise
     * the caller handles the result itself.
     */
    public boolean handleActivityResult(int requestCode, Intent data) {
        if (requestCode == 4114) {//多选
            if (data == null) {
                return false;
            }

            if (selectedFilter == null) {
                return false;
            }
            List<MutiSelectModel> selectModels = (List<MutiSelectModel>) data.getSerializableExtra("muti_select_data_key");
            //清空上次的选择 , 设置上新的选择
            selectedFilter.selectedItems.clear();
            // The new choice replaces the old items, and value and desc are rebuilt from the new
            // list.
            selectedFilter.selectedItems.addAll(selectModels);
            selectedFilter.value = ProjectTypeUtils.joinIds(selectModels);
            selectedFilter.desc = ProjectTypeUtils.joinTitles(selectModels);
            adapter.notifyItemChanged(this.filters.indexOf(selectedFilter));
            return true;
        } else if (requestCode == 4113) {//单选
            if (data == null) {
                return false;
            }
            if(selectedFilter == null){
                return false;
            }

            String title = data.getStringExtra("single_select_title_key");
            String id = data.getStringExtra("single_select_id_key");
            selectedFilter.desc = title;
            selectedFilter.value = id;
            //进行伪构造
            List<MutiSelectModel> list = new ArrayList<>();
            // Builds a one-item list from the returned id and title so that selectedItems matches
            // value. buildFilterJson and a later single-select preselection then read it like any
            // other choice.
            list.add(new MutiSelectModel(id, title));
            selectedFilter.setSelectedItems(list);
            adapter.notifyItemChanged(filters.indexOf(selectedFilter));
            return true;
        }
        return false;
    }

    public void resetFilters() {
        for (ProjectFilter filter : filters) {
            filter.value = null;
            // selectedItems is cleared, not set to null, so each filter must arrive with a
            // non-null list; the multi-select result handling relies on this too.
            filter.selectedItems.clear();
            filter.desc = null;
        }
        adapter.notifyDataSetChanged();
    }

    public void setFilters(List<ProjectFilter> filters) {
        this.filters = filters;
        adapter.notifyDataSetChanged();
        // Recomputes the height because the new list may need more or less room, up to the 380 dp
        // cap.
        adjustListHeight();
    }

    private class FilterAdapter extends RecyclerView.Adapter<ViewHolder> {
        private LayoutInflater inflater;

        public FilterAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_project_manage_filter, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // position is captured for the editors, which use it to redraw only this row when
            // their callback fires.
            final ProjectFilter filter = filters.get(position);
            //显示

            holder.nameView.setText(filter.title);
            // An empty desc hides the second line, so a cleared filter shows only its title.
            if (TextUtils.isEmpty(filter.desc)) {
                holder.typeView.setVisibility(View.GONE);
            } else {
                holder.typeView.setText(filter.desc);
                holder.typeView.setVisibility(View.VISIBLE);
            }

            holder.itemView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // formatType picks the editor: 1 for multi-line text, 2 for a decimal number,
                    // 3 for a date range, 4 or 5 for a select screen, and 6 for contacts. Any
                    // other value makes the row do nothing.
                    if (filter.formatType == 1) {
                        //多行文本
                        openNumberInput(filter, position);
                    } else if (filter.formatType == 2) {
                        //输入
                        openTextInput(filter, position);
                    } else if (filter.formatType == 3) {
                        //日期选择
                        openTimeSelect(filter, position);
                    } else if (filter.formatType == 4 || filter.formatType == 5) {
                        //单选或多选
                        openSingleSelect(filter);
                    } else if (filter.formatType == 6) {
                        //联系人
                        selectContacts(filter, position);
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
        public TextView nameView, typeView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            typeView = itemView.findViewById(R.id.type_text);
        }
    }
}
