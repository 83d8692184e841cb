/*
 * Shows download tasks as a RecyclerView list, and binds each row by whether its task has
 * finished. Unfinished rows show byte progress, speed or a state label, plus pause/resume and
 * cancel buttons. Finished rows show a date, flag a missing local file, and open the file on tap
 * or offer deletion on long-press. setItems replaces the whole list, and each replacement or
 * removal reaches the registered RecyclerViewDataSourceChangeObservers before the RecyclerView is
 * told. Click listeners are cached per item so a rebind reuses the same instance, and each
 * listener works on the adapter's shared items list and its notify methods.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.networkdisk.view.widget.RecyclerViewDataSourceChangeObserver;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DownloadListAdapter extends BaseRecyclerAdapter<DownloadListAdapter.DownloadListItemViewHolder> {

    /**
     * Null until the first setItems call; after that the same list instance is cleared and
     * refilled, so the listeners always read the current contents through this field.
     */
    private List<DownloadListItemData> items;
    private ArrayList<RecyclerViewDataSourceChangeObserver<DownloadListItemData>> observers = new ArrayList<>();
    /**
     * Listener caches keyed by the item itself, so lookups depend on DownloadListItemData's
     * equals/hashCode; an entry is created on the first bind of an item and reused on every later
     * bind of an equal item.
     */
    private ArrayMap<DownloadListItemData, OnPauseClickedListener> pauseListeners = new ArrayMap<>();
    private ArrayMap<DownloadListItemData, OnDeleteClickedListener> deleteListeners = new ArrayMap<>();
    private ArrayMap<DownloadListItemData, OnSuccessTaskClickListener> successClickListeners = new ArrayMap<>();
    private ArrayMap<DownloadListItemData, OnSuccessTaskLongClickListener> successLongClickListeners = new ArrayMap<>();
    private Context context;

    DownloadListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Label for rows that are not running: null and PENDING both give the waiting text, PAUSED
     * gives the paused text, and any other value falls through to the failed text.
     */
    private String getStateText(DownloadTask.State state) {
        if (state == null) {
            return "等待中...";
        }

        switch (state) {
            case PAUSED:
                return "已暂停";
            case PENDING:
                return "等待中...";
            default:
                return "失败";
        }
    }

    /**
     * Observers receive the adapter's own list rather than a copy, so they see removals made
     * before this call.
     */
    private void notifyObservers(List<DownloadListItemData> items) {
        for (RecyclerViewDataSourceChangeObserver<DownloadListItemData> observer : observers) {
            observer.onDataChanged(items);
        }
    }

    /**
     * Recreates the list if it was nulled, so registration works in every case.
     */
    public void addObserver(RecyclerViewDataSourceChangeObserver<DownloadListItemData> observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    /**
     * Rows are recycled, so each branch resets what the other branch may have set: the unfinished
     * branch clears the row's click and long-click listeners, and the finished branch hides the
     * progress bar and both buttons.
     */
    @Override
    public void onBindViewHolder(final DownloadListItemViewHolder holder, final int position) {
        final DownloadListItemData item = items.get(position);

        holder.iconView.setImageURI("res:///" + FileTools.getFileIcon(item.name));
        holder.fileNameView.setText(item.name);
        // Default right-hand text is the total size from item.length; the unfinished branch
        // overwrites it with a speed or a state label.
        holder.rightTextView.setText(Formatter.formatFileSize(context, StringUtils.toLong(item.length)));

        //文件不存在提升
        holder.deleteTextView.setVisibility(View.GONE);
        // The missing-file warning is hidden on every bind so a recycled row does not carry it
        // over; only the finished branch can show it again.
        DownloadTask task = item.getTask();

        // A null task is treated like a finished download and goes to the else branch.
        if (task != null && task.getState() != DownloadTask.State.SUCCESS) {
            //is running or paused or failed

            //下载中长按不操作
            holder.itemView.setOnLongClickListener(null);
            holder.itemView.setOnClickListener(null);

            // Shows downloaded and total bytes from the task, e.g. "1.5 MB/3.0 MB".
            holder.leftTextView.setText(String.format("%s/%s", Formatter.formatFileSize(context, task.getProgress()),
                    Formatter.formatFileSize(context, task.getFileSize())));
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(100);
            // item.getProgress() is read as a fraction against a max of 100, e.g. 0.42 becomes 42.
            holder.progressBar.setProgress((int) (item.getProgress() * 100.0));
            holder.deleteButton.setVisibility(View.VISIBLE);

            holder.pauseButton.setVisibility(View.VISIBLE);
            OnPauseClickedListener listener;
            // Reuses the cached pause listener for this item or creates and caches one on first
            // bind.
            if (pauseListeners.get(item) == null) {
                listener = new OnPauseClickedListener(item);
                pauseListeners.put(item, listener);
            } else {
                listener = pauseListeners.get(item);
            }

            // RUNNING shows speed such as "512 KB/s" with the pause icon; PENDING shows the
            // waiting label with the pause icon; any other state shows the start icon, matching
            // the pause listener, which resumes those states.
            if (task.getState() == DownloadTask.State.RUNNING) {
                holder.rightTextView.setText(String.format("%s/s", Formatter.formatFileSize(context, item.getSpeed())));
                holder.pauseButton.setImageResource(R.drawable.icon_netdisk_pause);
            } else if (task.getState() == DownloadTask.State.PENDING) {
                holder.rightTextView.setText(getStateText(task.getState()));
                holder.pauseButton.setImageResource(R.drawable.icon_netdisk_pause);
            } else {
                holder.rightTextView.setText(getStateText(task.getState()));
                holder.pauseButton.setImageResource(R.drawable.icon_netdisk_start);
            }
            holder.pauseButton.setOnClickListener(listener);

            // Same per-item caching as the pause listener; the delete listener exists only for
            // rows that have a task.
            OnDeleteClickedListener deleteListener = deleteListeners.get(item);
            if (deleteListener == null) {
                deleteListener = new OnDeleteClickedListener(item);
                deleteListeners.put(item, deleteListener);
            }
            holder.deleteButton.setOnClickListener(deleteListener);
        } else {
            //下载成功的
            holder.progressBar.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.pauseButton.setVisibility(View.GONE);
            holder.fileNameView.setText(item.name);

            //存在检测
            if (task != null && !new File(task.getFilePath()).exists()){
                holder.deleteTextView.setVisibility(View.VISIBLE);
            }

            holder.leftTextView.setText(DateUtils.formatDate(item.createdAt));


            // Long-press and click listeners for finished rows are cached per item, just like the
            // unfinished-row listeners.
            OnSuccessTaskLongClickListener slistener;
            if (successLongClickListeners.get(item) == null) {
                slistener = new OnSuccessTaskLongClickListener(item);
                successLongClickListeners.put(item, slistener);
            } else {
                slistener = successLongClickListeners.get(item);
            }

            OnSuccessTaskClickListener listener;
            if (successClickListeners.get(item) == null) {
                listener = new OnSuccessTaskClickListener(item);
                successClickListeners.put(item, listener);
            } else {
                listener = successClickListeners.get(item);
            }
            holder.itemView.setOnClickListener(listener);
            holder.itemView.setOnLongClickListener(slistener);
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    @Override
    public DownloadListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.download_list_item, parent, false);

        return new DownloadListItemViewHolder(convertView);
    }

    /**
     * Throws IllegalArgumentException for an observer that is not registered, so callers must
     * remove only what they added.
     */
    public void removeObserver(RecyclerViewDataSourceChangeObserver<DownloadListItemData> observer) {
        if (observers != null) {
            if (!observers.contains(observer)) {
                throw new IllegalArgumentException("observer not registered " + observer.getClass().getSimpleName());
            }

            observers.remove(observer);
        }
    }

    /**
     * items must be non-null because addAll would throw on null. Observers are told before
     * notifyDataSetChanged so decorations hold the new data when rows redraw.
     */
    void setItems(List<DownloadListItemData> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        this.items.clear();
        this.items.addAll(items);
        notifyObservers(this.items);
        notifyDataSetChanged();
    }

    /**
     * Finds the row by equals on the current list and rebinds only that position.
     */
    void refreshItem(DownloadListItemData item) {
        int index = items.indexOf(item);
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(items);
    }

    /**
     * Looks up each child view once by id so binding does not search the hierarchy again.
     */
    class DownloadListItemViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iconView;
        private ImageButton pauseButton;
        private ImageButton deleteButton;
        private TextView fileNameView;
        private NumberProgressBar progressBar;
        private TextView leftTextView;
        private TextView rightTextView;
        private TextView deleteTextView;

        DownloadListItemViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon);
            pauseButton = itemView.findViewById(R.id.pause_btn);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            fileNameView = itemView.findViewById(R.id.file_name);
            progressBar = itemView.findViewById(R.id.progress);
            leftTextView = itemView.findViewById(R.id.left_tv);
            rightTextView = itemView.findViewById(R.id.right_tv);
            deleteTextView = itemView.findViewById(R.id.delete_tv);
        }
    }

    /**
     * 删除download 任务 event
     */

    private class OnDeleteClickedListener implements View.OnClickListener {

        /**
         * The item this listener removes; the listener is only ever created in the branch where
         * the item has a task.
         */
        private DownloadListItemData data;

        OnDeleteClickedListener(DownloadListItemData data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Asks for confirmation. On confirm, the task is cancelled and the item removed, and
            // any exception from the observer or RecyclerView notifications is logged, so the
            // cancel and removal still stand if the UI update fails.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.content("删除这个下载任务？")
                    .positiveColor(context.getResources().getColor(R.color.red_text))
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The index is taken before removal because notifyItemRemoved needs
                            // the position the row had.
                            int index = items.indexOf(data);
                            PelvaraLog.log("download", "remove index " + index);
                            data.getTask().cancel();
                            items.remove(data);
                            try {
                                notifyObservers(items);
                                notifyItemRemoved(index);
                                // Uses the count after removal, so every row from index down gets
                                // rebound with its new position, e.g. removing index 2 of 5
                                // rebinds 2..5.
                                notifyItemRangeChanged(index, getItemCount());
                            } catch (Exception e) {
                                PelvaraLog.logException(e);
                            }
                        }
                    })
                    .negativeText("取消")
                    .build()
                    .show();
        }
    }

    /**
     * 停止/开始 任务事件
     *
     */

    private class OnPauseClickedListener implements View.OnClickListener {

        private DownloadListItemData data;

        OnPauseClickedListener(DownloadListItemData data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // An item without a task gets a toast and the row is left unchanged.
            if (data.getTask() == null) {
                App.showToast("状态异常~");
                return;
            }

            // RUNNING and PENDING are both paused; any other state is resumed.
            if (data.getTask().getState() == DownloadTask.State.RUNNING) {
                PelvaraLog.log("download", "running set start------ ");
                data.getTask().pause();
            } else if (data.getTask().getState() == DownloadTask.State.PENDING) {
                PelvaraLog.log("download", "pending set start------ ");
                data.getTask().pause();
            } else {
                PelvaraLog.log("download", "set paused------ ");
                data.getTask().resume();
            }

            // Rebinding the row picks up the new state's icon and label.
            notifyItemChanged(items.indexOf(data));
        }
    }

    /**
     * 下载成功保存的删除事件
     *
     */

    private class OnSuccessTaskLongClickListener implements View.OnLongClickListener{

        private DownloadListItemData data;

        OnSuccessTaskLongClickListener(DownloadListItemData data) {
            this.data = data;
        }

        @Override
        public boolean onLongClick(View v) {
            // A three-button dialog: positive removes only the list entry, negative also deletes
            // the local file, and neutral dismisses. Both removal paths go ahead only when
            // LocalFileManager.existsFile returns true for the task's path, url and key; otherwise
            // a toast is shown and the list stays as it is.
            final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.content("删除此下载任务, 并删除文件？")
                    .positiveText("仅删除任务")
                    .positiveColor(context.getResources().getColor(R.color.design_blue))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            boolean result = LocalFileManager.getInstance().existsFile(data.getTask().getFilePath(),
                                    data.getTask().getUrl(), data.getTask().getKey());
                            // The index is captured before removal for notifyItemRemoved.
                            int index = items.indexOf(data);
                            PelvaraLog.log("download", "remove index " + index);
                            if (result) {
                                items.remove(data);
                                try {
                                    notifyObservers(items);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getItemCount());
                                } catch (Exception e) {
                                    PelvaraLog.logException(e);
                                }
                            } else {
                                App.showToast("删除任务失败～");
                            }
                        }
                    })
                    .negativeColor(context.getResources().getColor(R.color.design_blue))
                    .negativeText("删除文件")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            boolean result = LocalFileManager.getInstance().existsFile(data.getTask().getFilePath(),
                                    data.getTask().getUrl(), data.getTask().getKey());
                            int index = items.indexOf(data);
                            PelvaraLog.log("download", "remove index " + index);
                            if (result) {
                                items.remove(data);
                                // The downloaded file is deleted after the item leaves the list.
                                new File(data.getTask().getFilePath()).delete();
                                try {
                                    notifyObservers(items);
                                    notifyItemRemoved(index);
                                    notifyItemRangeChanged(index, getItemCount());
                                } catch (Exception e) {
                                    PelvaraLog.logException(e);
                                }
                            } else {
                                App.showToast("删除任务失败～");
                            }
                        }
                    })
                    .neutralColor(context.getResources().getColor(R.color.design_text_secondary_grey))
                    .neutralText("取消")
                    .show();
            // Returning true consumes the long-press, so the row's click listener does not also
            // fire.
            return true;
        }
    }

    /**
     * 下载成功保存的点击事件
     *
     */

    private class OnSuccessTaskClickListener implements View.OnClickListener {
        private DownloadListItemData data;

        public OnSuccessTaskClickListener(DownloadListItemData data) {
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // Opens the finished download from the task's file path through OpenFiles.
            File localFile = new File(data.getTask().getFilePath());
            OpenFiles.openFile(context, localFile);
        }
    }
}
