/*
 * Lets a form pick one project or one task, depending on propertiesExternalType, and keeps the
 * matching association list in sync. Data is a one-item list holding a map with "id" and "name";
 * an item with a null id and the name "无" is the empty choice for fields that are not required.
 * The change listener opens ApprovalSingleListActivity. An OnSimpleIdNameEvent from the bus
 * replaces the item, and for a real id the project or task is fetched over REST and posted in an
 * AssociateEvent. A task selector needs a project id first, which it keeps in selectedTaskId.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelvara.app.oa.app.OnSimpleIdNameEvent;
import com.pelvara.app.oa.approval.base.BaseElement;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.associate.event.AssociateEvent;
import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.app.oa.associate.model.ProjectAssociateType;
import com.pelvara.app.oa.associate.model.TaskAssociateType;
import com.pelvara.app.oa.projects.ApprovalSingleListActivity;
import com.pelvara.app.oa.projects.model.ProjectModel;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关联项目ProjectElement
 */

public class ProjectElement extends BaseElement<List<Map>, TextView> {

    /**
     * Holds the id from the last projectSelect or onlyProjectId event seen by a task selector. It
     * is passed to the task list and must be set before a task can be picked.
     */
    private String selectedTaskId;

    public ProjectElement(Context context, ApprovalOptionsModel options, boolean editable) {
        super(context, options, editable);
        // Runs after the base constructor. An optional field with no data gets the placeholder
        // item, set without notifying. Editable forms then fetch the association for any existing
        // id.
        if (isEmpty() && !required) {
            setData(Collections.singletonList(createEmptyItem()));
        }
        if (editable) {
            loadAssociateFromData();
        }
    }

    @NonNull
    private Map createEmptyItem() {
        // The null id makes loadAssociateFromData and isChosen skip this item, while bindContent
        // shows its name.
        Map emptyItem = new HashMap(2);
        emptyItem.put("id", null);
        emptyItem.put("name", "无");
        return emptyItem;
    }

    private void loadProjectAssociate(String projectId) {
        // Fetches the project by id and posts it as the only item of a ProjectAssociateType,
        // marked as coming from this control and deletable. Failures only show the server message.
        PelvaraRestClient
                .get(String.format("project/projects/%s", projectId))
                .execute(new WbgResponseCallback<WbgResponse<ProjectModel>>() {
                    @Override
                    public void onError(String code, String msg) {
                        App.showToast(msg);
                    }

                    @Override
                    public void onSuccess(WbgResponse<ProjectModel> response) {
                        AssociateData associateData = ProjectModel.convertAssociate(response.data);
                        associateData.isFromControl = true;
                        associateData.isCanDelete = true;
                        AssociateType associateType = new ProjectAssociateType();
                        List<AssociateData> dataList = new ArrayList<>();
                        dataList.add(associateData);
                        associateType.setDataList(dataList);
                        AssociateEvent event = new AssociateEvent(associateType, true);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    private void loadTaskAssociate(String taskId) {
        // Same flow as loadProjectAssociate, but it reads the task endpoint, converts the item
        // with toAssociateData and wraps it in a TaskAssociateType.
        PelvaraRestClient
                .get(String.format("api/project/projects/tasks/%s", taskId))
                .execute(new WbgResponseCallback<WbgResponse<TaskListItem>>() {
                    @Override
                    public void onError(String code, String msg) {
                        App.showToast(msg);
                    }

                    @Override
                    public void onSuccess(WbgResponse<TaskListItem> response) {
                        AssociateData associateData = response.data.toAssociateData();
                        associateData.isFromControl = true;
                        associateData.isCanDelete = true;
                        AssociateType associateType = new TaskAssociateType();
                        List<AssociateData> dataList = new ArrayList<>();
                        dataList.add(associateData);
                        associateType.setDataList(dataList);
                        AssociateEvent event = new AssociateEvent(associateType, true);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    private void setSingleItem(String id, String name) {
        Map item = new HashMap(2);
        item.put("id", id);
        item.put("name", name);
        // Replaces the data with one item and notifies; the id may be null or empty when the
        // selection was cleared.
        setDataAndNotify(Collections.singletonList(item), false);
    }

    private void loadAssociateFromData() {
        // Only the first item's id is used. The placeholder and empty ids are skipped, and an
        // external type other than projectSelect or taskSelect loads nothing.
        List<Map> dataList = getData();
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        Map firstMap = dataList.get(0);
        String id = (String) firstMap.get("id");
        if (TextUtils.isEmpty(id)) {
            return;
        }
        String type = options.propertiesExternalType();
        if ("projectSelect".equals(type)) {
            loadProjectAssociate(id);
        } else if ("taskSelect".equals(type)) {
            loadTaskAssociate(id);
        }
    }

    @Override
    protected TextView createContentView(Context context, LayoutInflater layoutInflater) {
        TextView textView = createTextView(context);
        // Multi-line so that long project or task names wrap.
        textView.setSingleLine(false);
        return textView;
    }

    @Override
    protected void bindContent(TextView view, List<Map> data) {
        if (CollectionUtils.isEmpty(data)) {
            view.setText(null);
        } else {
            Map firstItem = data.get(0);
            // Text is set only when the first item has both keys; otherwise the previous text
            // stays.
            if (firstItem.containsKey("id")
                    && firstItem.containsKey("name")) {
                view.setText((String) firstItem.get("name"));
            }
        }
    }

    @Override
    protected void bindPlaceholder(TextView view, String value) {
        view.setHint("请选择");
    }

    @Override
    public boolean isEmpty() {
        // Only a null list counts as empty, so neither the placeholder item nor an empty list is
        // treated as empty here.
        return data == null;
    }

    @Override
    protected IChangeDataListener<List<Map>> createChangeListener() {
        return new RadioOnChangeDateListener();
    }

    /**
     * 绑定初始化数据
     */
    @Override
    protected void bindOptions(ApprovalOptionsModel options) {
        if (options == null) {
            return;
        }
        if (options.getValue() == null) {
            return;
        }
        // Only a List value is handled. Its first Map becomes the single item, e.g. a list of two
        // projects keeps the first. A list whose first element is not a Map clears the data.
        if (options.getValue() instanceof List) {
            List value = (List) options.getValue();
            if (!CollectionUtils.isEmpty(value) && value.get(0) instanceof Map) {
                List<Map> data = Collections.singletonList((Map) value.get(0));
                setDataAndNotify(data, false);
            } else {
                setDataAndNotify(null, false);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register call in init.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Whether the id is the one already chosen; a null id never is.
     */
    private boolean isChosen(String id) {
        List<Map> data = getData();
        return id != null && data != null && !data.isEmpty() && TextUtils.equals(id, (String) data.get(0).get("id"));
    }

    public void onEvent(OnSimpleIdNameEvent event) {
        String propertiesExternalType = options.propertiesExternalType();
        String id = event.id;
        // Handles three event types: projectSelect, taskSelect and onlyProjectId. This element's
        // own external type decides whether each one applies.
        if ("projectSelect".equals(event.type)) {
            if ("projectSelect".equals(propertiesExternalType)) {
                if (isChosen(id)) {
                    // 相同id，不处理
                    return;
                }
                // An empty id posts an empty ProjectAssociateType to clear the project
                // association, and a real id fetches and posts the project. Either way the chosen
                // id and name become the data.
                if (TextUtils.isEmpty(id)) {
                    AssociateEvent associateEvent = new AssociateEvent(new ProjectAssociateType(), true);
                    EventBus.getDefault().post(associateEvent);
                } else {
                    loadProjectAssociate(event.id);
                }
                setSingleItem(id, event.name);
            } else if ("taskSelect".equals(propertiesExternalType)) {
                // For a task selector, choosing a project resets the task. The same project again
                // is ignored; otherwise task associations are cleared and the new project id is
                // stored.
                if (id != null && TextUtils.equals(id, selectedTaskId)) {
                    // 相同的项目id，不处理
                    return;
                }
                // 移除所有与任务关联的项目
                AssociateEvent associateEvent = new AssociateEvent(new TaskAssociateType(), true);
                EventBus.getDefault().post(associateEvent);

                selectedTaskId = id;
                // Data is first cleared with notification. With no project the placeholder is then
                // set with notification; otherwise an optional field gets the placeholder silently
                // and a required one stays null.
                setDataAndNotify(null, false);
                if (TextUtils.isEmpty(selectedTaskId)) {
                    setDataAndNotify(Collections.singletonList(createEmptyItem()), false);
                } else {
                    if (!required) {
                        setData(Collections.singletonList(createEmptyItem()));
                    }
                }
            }
        } else if ("taskSelect".equals(event.type)) {
            if (!"taskSelect".equals(propertiesExternalType)) {
                // 非任务选择，不处理
                return;
            }
            if (isChosen(id)) {
                // 相同的任务id，不处理
                return;
            }
            // 移除所有与项目关联的任务
            if (TextUtils.isEmpty(id)) {
                // Mirrors the project branch: an empty id clears the task association, a real id
                // fetches and posts the task, and the chosen id and name become the data.
                AssociateEvent associateEvent = new AssociateEvent(new TaskAssociateType(), true);
                EventBus.getDefault().post(associateEvent);
            } else {
                loadTaskAssociate(event.id);
            }
            setSingleItem(id, event.name);
        } else if ("onlyProjectId".equals(event.type)) {
            if (!"taskSelect".equals(propertiesExternalType)) {
                // 非任务选择，不处理
                return;
            }
            if (id != null && TextUtils.equals(id, selectedTaskId)) {
                // 相同的项目id, 不处理
                return;
            }
            // Only records the project id; unlike projectSelect, it keeps the current task data
            // and associations.
            this.selectedTaskId = id;
        }
    }


    private class RadioOnChangeDateListener implements IChangeDataListener<List<Map>> {

        @Override
        public void onDataChanged(List<Map> value) {
            // Project selection passes the current id, which is null for no data or the
            // placeholder. Task selection without a stored project id only shows a toast;
            // otherwise it passes that project id and the current task id.
            if ("projectSelect".equals(options.propertiesExternalType())) {
                ApprovalSingleListActivity.runActivity(context, options.propertiesExternalType(),
                        CollectionUtils.isEmpty(value) ? null : (String) value.get(0).get("id"), null);
            } else if ("taskSelect".equals(options.propertiesExternalType())) {
                if (TextUtils.isEmpty(selectedTaskId)) {
                    App.showToast("请先选择一个项目");
                } else {
                    ApprovalSingleListActivity.runActivity(context, options.propertiesExternalType(),
                            selectedTaskId, CollectionUtils.isEmpty(value) ? null : (String) value.get(0).get("id"));
                }
            }
        }
    }

    @Override
    protected boolean shouldShowArrow() {
        return editable;
    }

    @Override
    public void init() {
        super.init();
        // OnSimpleIdNameEvents arrive only after this call, and only until onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }
}
