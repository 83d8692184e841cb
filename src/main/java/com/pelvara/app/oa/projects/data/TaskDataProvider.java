/*
 * Holds task rows as ConcreteData wrappers around TaskListItem payloads and answers count and
 * index lookups for a list. One removed row at a time can be held back: detachItem saves it with
 * its position, restoreItem puts it back, and setItems discards it. updateTask turns a TaskDetail
 * into a fresh TaskListItem and swaps it into the row with the same task id, leaving the list
 * alone when no row matches.
 */
package com.pelvara.app.oa.projects.data;

import com.pelvara.app.oa.projects.model.TaskDetail;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * a simple DataProvider
 */
public class TaskDataProvider extends AbstractDataProvider {

    public List<ConcreteData> items;
    /**
     * The single row held by detachItem; null when nothing can be restored.
     */
    public ConcreteData pendingData;
    /**
     * -1 means no saved position.
     */
    public int pendingPosition = -1;

    public TaskDataProvider() {
        items = new ArrayList<>();
    }

    /**
     * Returns the index of the replaced row, or -1 when data is null or no row has the same id;
     * tasks not already listed are never added here.
     */
    public int updateTask(TaskDetail data) {
        if (data == null) {
            return -1;
        }

        TaskListItem item = new TaskListItem();
        if (data.project != null) {
            TaskListItem.ProjectTitle projectTitle = new TaskListItem.ProjectTitle();
            item.project = projectTitle;
            projectTitle.title = data.project == null ? "" : data.project.title;
        }

        item.id = StringUtils.toLong(data.id);
        item.status = StringUtils.toLong(data.status);
        // assignStatus is 2 when the current user has completed the task and 0 otherwise.
        if (TaskUtils.isCompletedByCurrentUser(data)) {
            item.assignStatus = 2L;
        } else {
            item.assignStatus = 0L;
        }
        item.childTask = data.childTask;
        item.completedChildTask = data.completedChildTask;
        item.fileAmount = data.fileAmount;
        // A null dueDate leaves the item's field at its default.
        if (data.dueDate != null) {
            item.dueDate = StringUtils.toLong(data.dueDate);
        }
        item.priority = data.priority;
        item.title = data.title;
        item.userPermission = data.getUserPermission();

        int pos = -1;
        for (int i = 0; i < items.size(); i++) {
            ConcreteData d = items.get(i);
            // Every payload is a TaskListItem, since insertItem and addItems only add those.
            TaskListItem itemData = (TaskListItem) d.getPayload();
            if (itemData.id == item.id) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            // Removing first and then inserting at the same index keeps the row in place; the new
            // wrapper takes pos as its id.
            items.remove(pos);
            insertItem(item, pos);
        }
        return pos;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Data getItem(int index) {
        // Out-of-range indexes throw with the index in the message, before the list is touched.
        if (index < 0 || index >= getItemCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }

        return items.get(index);
    }

    /**
     * The wrapper's id is the insert position; a null payload is ignored.
     */
    public void insertItem(TaskListItem payload, int position) {
        if (payload != null) {
            items.add(position, new ConcreteData(position, 0, payload, 8192));
        }
    }

    public void addItems(List<TaskListItem> beans) {
        if (beans != null) {
            for (int i = 0; i < beans.size(); i++) {
                // Ids come from the list size at each add, so with 3 rows present two new beans
                // get ids 3 and 4; these may repeat ids given out by insertItem.
                final long id = items.size();
                final TaskListItem bean = beans.get(i);
                items.add(new ConcreteData(id, 0, bean, 8192));
            }
        }
    }

    /**
     * Drops the item for good; unlike detachItem it is not kept for restoreItem.
     */
    public void removeItem(int position) {
        items.remove(position);
    }

    @Override
    public void detachItem(int position) {
        // Only one row can be pending: a second detach replaces the first saved row, which
        // restoreItem can then no longer bring back.
        pendingData = items.remove(position);
        pendingPosition = position;
    }

    /**
     * A null beans list changes nothing, the pending row included. Otherwise the pending row is
     * dropped and beans are appended, after clearing only if cleanBeforeSet is true.
     */
    public void setItems(List<TaskListItem> beans, boolean cleanBeforeSet) {
        if (beans != null) {
            if (cleanBeforeSet) {
                items.clear();
            }
            pendingData = null;
            pendingPosition = -1;
            addItems(beans);
        }
    }

    @Override
    public int restoreItem() {
        if (pendingData != null) {
            int position;
            // A saved position outside the current list is clamped to the end: a row detached at 5
            // with 3 rows left comes back at 3.
            if (pendingPosition < 0 || pendingPosition >= items.size()) {
                position = items.size();
            } else {
                position = pendingPosition;
            }

            items.add(position, pendingData);

            pendingData = null;
            pendingPosition = -1;

            return position;
        } else {
            // -1 means nothing was pending.
            return -1;
        }
    }
}
