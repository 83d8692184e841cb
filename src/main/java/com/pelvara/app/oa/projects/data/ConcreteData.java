/*
 * Wraps one task list item as a data-provider entry, with a fixed id and view type. The item
 * itself is returned as the payload.
 */
package com.pelvara.app.oa.projects.data;

import com.pelvara.app.oa.projects.model.TaskListItem;

public class ConcreteData extends AbstractDataProvider.Data {

    private final long itemId;

    private final TaskListItem taskItem;
    private final int viewType;
    public ConcreteData(long itemId, int position, TaskListItem item, int viewType) {
        this.itemId = itemId;
        this.taskItem = item;
        this.viewType = viewType;
    }

    @Override
    public long getId() {
        return itemId;
    }

    @Override
    public Object getPayload() {
        return taskItem;
    }

    public void setSelected(boolean selected) {
    }

    /**
     * Returns the view type passed to the constructor, not a count of items.
     */
    @Override
    public int getCount() {
        return viewType;
    }
}
