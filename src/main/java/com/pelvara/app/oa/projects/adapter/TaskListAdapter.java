/*
 * Shows task rows in a RecyclerView and lets the swipe library drive a swipe-to-remove gesture on
 * them. Rows are read by position from a TaskDataProvider, and onBindViewHolder fills the views
 * from each item's TaskListItem payload, with TaskListAdapterHelper formatting due time, title and
 * priority. During a swipe the library calls onSetSwipeBackground to paint the row according to
 * the item's userPermission. It then calls onSwipeItem, which builds a TaskSwipeResultAction whose
 * onPerformAction detaches the item and reports the position to the EventListener, which also
 * receives single clicks on rows.
 */
package com.pelvara.app.oa.projects.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.data.ConcreteData;
import com.pelvara.app.oa.projects.data.TaskDataProvider;
import com.pelvara.app.oa.projects.data.TaskListAdapterHelper;
import com.pelvara.app.oa.projects.model.TaskListItem;
import com.pelvara.app.oa.projects.utils.TaskUtils;
import com.pelvara.design.OnSingleClickListener;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.ViewHolder>
        implements SwipeableItemAdapter<TaskListAdapter.ViewHolder> {

    /**
     * Chooses which status goes to setTaskTitle and whether onBindViewHolder sets
     * completeStatusText; it is fixed at construction.
     */
    private int listType;
    private Context context;
    private TaskDataProvider taskDataProvider;
    /**
     * May be null, and every callback checks it first, so clicks and removals go unreported until
     * setEventListener is called.
     */
    private EventListener eventListener;

    public interface EventListener {

        void onItemRemoved(int position);

        void onItemClick(View v, TaskListItem item);
    }

    public static class ViewHolder extends AbstractSwipeableItemViewHolder {

        View viewPriority;
        TextView nameText;
        TextView dueTimeText;
        TextView projectTitleText;
        TextView fileCountText;
        TextView childCountText;
        TextView completeStatusText;
        View layout;

        public ViewHolder(View v) {
            super(v);

            viewPriority = v.findViewById(R.id.view_priority);
            nameText = v.findViewById(R.id.tv_name);
            dueTimeText = v.findViewById(R.id.tv_task_due_time);
            projectTitleText = v.findViewById(R.id.tv_project_task);
            fileCountText = v.findViewById(R.id.file_count);
            childCountText = v.findViewById(R.id.child_count);
            completeStatusText = v.findViewById(R.id.complete_status);
            layout = v.findViewById(R.id.layout);
        }

        /**
         * Only the inner layout slides during a swipe, so the background painted on itemView in
         * onSetSwipeBackground shows behind it.
         */
        @Override
        public View getSwipeableContainerView() {
            return layout;
        }
    }

    public TaskListAdapter(Context context, TaskDataProvider taskDataProvider, int listType) {
        this.context = context;
        this.taskDataProvider = taskDataProvider;
        this.listType = listType;
        // With stable ids RecyclerView matches rows through getItemId, which returns the
        // provider's id for each position; this must be set before the adapter is attached.
        setHasStableIds(true);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TaskListItem item = (TaskListItem) taskDataProvider.getItem(position).getPayload();
        holder.nameText.setText(item.title);
        // list types 6 and 7 show the task status instead of the assign status
        if (listType == 7 || listType == 6) {
            // A dueDate above zero is passed as its decimal string, while 0 or a negative value
            // becomes an empty string.
            TaskListAdapterHelper.setDueTime(context, holder.dueTimeText, item.dueDate > 0 ? String.valueOf(item.dueDate) : "");
            TaskListAdapterHelper.setTaskTitle(context, holder.nameText, item.title, item.status + "");
        } else {
            TaskListAdapterHelper.setDueTime(context, holder.dueTimeText, item.dueDate > 0 ? String.valueOf(item.dueDate) : "");
            TaskListAdapterHelper.setTaskTitle(context, holder.nameText, item.title, item.assignStatus + "");
            // The complete-status label shows only when the isFlag13 or isFlag10 check on
            // userPermission passes and assignStatus is 2 with status 0. Every other case hides
            // it, so a recycled row keeps no old label.
            if ((TaskUtils.isFlag13((int) item.userPermission) || TaskUtils.isFlag10((int) item.userPermission))
                    && item.assignStatus == 2 && item.status == 0) {
                holder.completeStatusText.setVisibility(View.VISIBLE);
            } else {
                holder.completeStatusText.setVisibility(View.GONE);
            }
        }
        TaskListAdapterHelper.setPriority(holder.viewPriority, item.priority);
        // The project label is hidden when there is no project or its title is null or empty.
        if (item.project != null && !TextUtils.isEmpty(item.project.title)) {
            holder.projectTitleText.setVisibility(View.VISIBLE);
            holder.projectTitleText.setText(item.project.title);
        } else {
            holder.projectTitleText.setVisibility(View.GONE);
        }
        if (item.fileAmount > 0) {
            holder.fileCountText.setText(String.valueOf(item.fileAmount));
            holder.fileCountText.setVisibility(View.VISIBLE);
        } else {
            holder.fileCountText.setVisibility(View.GONE);
        }
        // Child progress reads completed over total: 2 completed of 5 children gives "2/5", and
        // with no children the label is hidden.
        if (item.childTask > 0) {
            holder.childCountText.setText(item.completedChildTask + "/" + item.childTask);
            holder.childCountText.setVisibility(View.VISIBLE);
        } else {
            holder.childCountText.setVisibility(View.GONE);
        }
        // The listener captures this bind's item, so a click reports the data the row was last
        // bound with.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (eventListener != null) {
                    eventListener.onItemClick(v, item);
                }
            }
        });
        // reset the background when the highest swipe state flag is set
        if ((holder.getSwipeStateFlags() & 0x80000000) != 0) {
            holder.layout.setBackgroundResource(R.color.color_white);
        }

        // Clears any leftover slide amount so a recycled row is drawn unswiped.
        holder.setSwipeItemHorizontalSlideAmount(0.0F);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.task_report_item_layout, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return taskDataProvider.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return taskDataProvider.getItem(position).getId();
    }

    /**
     * The reaction type the swipe library applies to this row is taken from the item's getCount()
     * value in the provider.
     */
    @Override
    public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
        return taskDataProvider.getItem(position).getCount();
    }

    /**
     * Rows are rebound when a swipe starts, so every row shows its resting state again.
     */
    @Override
    public void onSwipeItemStarted(ViewHolder holder, int position) {
        notifyDataSetChanged();
    }

    /**
     * Type 0 paints white, and type 3 picks one of three drawables from the userPermission checks.
     * Any other type leaves bg at 0, which clears the row's background.
     */
    @Override
    public void onSetSwipeBackground(ViewHolder holder, int position, int type) {
        final ConcreteData data = (ConcreteData) taskDataProvider.getItem(position);
        final TaskListItem item = (TaskListItem) data.getPayload();
        int bg = 0;
        switch (type) {
            case 0:
                bg = R.color.color_white;
                break;
            case 3: {
                if (TaskUtils.isFlag10((int) item.userPermission)
                        || TaskUtils.isFlag12((int) item.userPermission)) {
                    bg = R.drawable.bg_swipe_item_right;
                } else if (TaskUtils.isFlag13((int) item.userPermission)
                        || TaskUtils.isFlag11((int) item.userPermission)) {
                    bg = R.drawable.bg_swipe_item_right_cancle;
                } else {
                    bg = R.drawable.bg_swipe_item_right_unauth;
                }
            }
            break;
        }
        holder.itemView.setBackgroundResource(bg);
    }

    /**
     * Action type 1, which onPerformAction treats as removal, results only from result code 4
     * together with a passing hasAnyFlag check on userPermission; every other combination gives
     * type 0.
     */
    @Override
    public SwipeResultAction onSwipeItem(ViewHolder holder, int position, int result) {
        final ConcreteData data = (ConcreteData) taskDataProvider.getItem(position);
        final TaskListItem item = (TaskListItem) data.getPayload();
        return new TaskSwipeResultAction(
                result == 4 && TaskUtils.hasAnyFlag((int) item.userPermission) ? 1 : 0, position);
    }

    /**
     * Keeps the position from swipe time. onPerformAction() looks the item up again by that
     * position.
     */
    class TaskSwipeResultAction extends SwipeResultAction {
        private int position;

        protected TaskSwipeResultAction(int action) {
            super(action);
        }

        protected TaskSwipeResultAction(int action, int position) {
            this(action);
            this.position = position;
        }

        /**
         * The hasAnyFlag check is repeated before detaching, so type 1 removes nothing if it no
         * longer passes. The provider is shrunk before notifyItemRemoved so RecyclerView sees a
         * matching item count. Any other type only clears the selected mark on the data.
         */
        @Override
        protected void onPerformAction() {
            final ConcreteData data = (ConcreteData) taskDataProvider.getItem(position);
            final TaskListItem item = (TaskListItem) data.getPayload();
            if (getResultActionType() == 1) {
                if (TaskUtils.hasAnyFlag((int) item.userPermission)) {
                    taskDataProvider.detachItem(position);
                    notifyItemRemoved(position);
                    if (eventListener != null) {
                        eventListener.onItemRemoved(position);
                    }
                }
            } else {
                data.setSelected(false);
            }
        }
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }
}
