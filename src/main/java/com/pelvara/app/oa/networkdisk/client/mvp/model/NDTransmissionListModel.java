/*
 * Builds the network-disk transfer list shown by an INDTransmissionListPresenter and keeps it
 * current while downloads run. loadTransmissionList rebuilds the shared downloadItems list from
 * three sources in turn: tasks running in the DownloadService, stored tasks under "key_netdisk"
 * that the service is not running, and completed local files under the same key. Each task item
 * gets a listener from bindDownloadListener that changes that same list and item and pushes them
 * back to the presenter. The list is therefore both the model's state and what the presenter
 * displays.
 */
package com.pelvara.app.oa.networkdisk.client.mvp.model;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.pelvara.app.oa.file.db.DownloadManager;
import com.pelvara.app.oa.file.db.LocalFile;
import com.pelvara.app.oa.file.db.LocalFileManager;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.download.DownloadTask;
import com.pelvara.app.oa.file.download.interfaces.OnDownloadListener;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.INDTransmissionListPresenter;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NDTransmissionListModel implements INDTransmissionListModel {

    /**
     * The one list every listener and getDownloadItems work on; loadTransmissionList clears and
     * refills it in place rather than replacing it.
     */
    private List<DownloadListItemData> downloadItems = new ArrayList<>();

    /**
     * Holds no state, so one static instance serves every model.
     */
    private static DownloadTask.FactoryMethod<DownloadListItemData> taskToItemFactory = new DownloadTask.FactoryMethod<DownloadListItemData>() {
        @Override
        public DownloadListItemData create(DownloadTask task) {
            DownloadListItemData itemData = new DownloadListItemData();
            itemData.name = task.getFileName();
            itemData.url = task.getUrl();
            itemData.length = String.valueOf(task.getFileSize());
            // Progress is stored as a fraction: 512 of 2048 bytes gives 0.25, and a size of 0 or
            // less gives 0 instead of dividing by zero.
            itemData.setProgress(task.getFileSize() > 0 ? (double) task.getProgress() / task.getFileSize() : 0);
            itemData.setTask(task);
            return itemData;
        }
    };

    /**
     * 绑定网络请求下载的监听器
     */
    private void bindDownloadListener(final INDTransmissionListPresenter presenter, final DownloadTask task, final DownloadListItemData item) {
        task.setOnDownloadListener(new OnDownloadListener() {
            @Override
            public void onProgress(double progress, int speed) {
                // The step is log2(speed) × 0.001, capped at 0.03. A speed of 1024 gives 0.01, so
                // the item refreshes only after progress rises by more than one point. From 2^30
                // upward the cap applies. A speed of 1 gives 0, and a speed of 0 gives negative
                // infinity, so every callback refreshes.
                double step = Math.min(Math.log(speed) * 0.001 / Math.log(2), 0.03);
                // Reaching 1.0 always refreshes, so the final progress is shown even when the last
                // rise is smaller than the step.
                if (progress - item.getProgress() > step || progress >= 1.0) {
                    item.setProgress(progress);
                    item.setSpeed(speed);
                    presenter.updateItem(item);
                }
            }

            @Override
            public void onDownloadFailure() {
                // The failed item is left unchanged; the whole list is simply redrawn.
                presenter.showItems(downloadItems);
            }

            @Override
            public void onDownloadSuccess(File file) {
                item.setTag("下载完成");
                task.setState(DownloadTask.State.SUCCESS);
                item.setTask(task);
                item.createdAt = String.valueOf(System.currentTimeMillis());
                downloadItems.remove(item);
                // The loop keeps overwriting i, so it ends on the index of the last item tagged as
                // completed, or -1 if there is none.
                int i = -1;
                for (int index = 0; index < downloadItems.size(); index++) {
                    DownloadListItemData data = downloadItems.get(index);
                    if (TextUtils.equals(data.getTag(), "下载完成")) {
                        i = index;
                    }
                }
                // With [B running, C done, D done], finishing A removes it, finds D at index 2 and
                // inserts there, giving [B, C, A, D]; with no completed item, A goes to the end.
                downloadItems.add(i > -1 ? i : downloadItems.size(), item);
                presenter.showItems(downloadItems);
            }
        });
    }

    @Override
    public List<DownloadListItemData> getDownloadItems() {
        // The field is set at declaration, so this normally returns the same live list the
        // listeners change.
        if (downloadItems == null) {
            downloadItems = new ArrayList<>();
        }
        return downloadItems;
    }

    @Override
    public void loadTransmissionList(INDTransmissionListPresenter presenter, DownloadService downloadService) {
        // Keyed by task id, this lets the stored tasks below be skipped when the service already
        // runs them; only those two sources are checked against each other.
        ArrayMap<String, DownloadTask> map = new ArrayMap<>();
        List<DownloadTask> downloadTasks = downloadService.getTasks();
        downloadItems.clear();
        for (DownloadTask downloadTask : downloadTasks) {
            DownloadListItemData itemData = taskToItemFactory.create(downloadTask);
            itemData.setTag("正在下载");
            bindDownloadListener(presenter, downloadTask, itemData);
            map.put(downloadTask.getTaskId(), downloadTask);
            downloadItems.add(itemData);
        }

        List<DownloadTask> tasks = DownloadManager.getInstance().loadTasksByKey(downloadService, "key_netdisk");
        for (DownloadTask task : tasks) {
            if (!map.containsKey(task.getTaskId())) {
                // Stored tasks are given the service's handler, so they are driven the same way as
                // the ones the service already holds.
                task.setHandler(downloadService.getHandler());
                DownloadListItemData itemData = taskToItemFactory.create(task);
                itemData.setTag("正在下载");
                bindDownloadListener(presenter, task, itemData);
                downloadItems.add(itemData);
            }
        }

        // Completed files are rebuilt as SUCCESS tasks from the local record, with the target
        // directory taken from the parent of the stored file path.
        List<DownloadListItemData> models = LocalFileManager.getInstance().loadModels("key_netdisk", new DownloadListItemData.FactoryMethod<DownloadListItemData, LocalFile>() {
            @Override
            public DownloadListItemData create(CommonFileModel model, LocalFile localFile) {
                DownloadListItemData data = DownloadListItemData.from(model);
                DownloadTask task = DownloadTask.create();
                task.setTaskId(model.id);
                task.setUrl(localFile.url);
                task.setTargetDir(new File(localFile.filePath).getParentFile().getAbsolutePath());
                task.setKey("key_netdisk");
                DownloadTask.State state = DownloadTask.State.SUCCESS;
                task.setState(state);
                // Progress and size are set equal, so the factory-style ratio for these items
                // would be 1.
                task.setProgress(StringUtils.toLong(model.length));
                task.setFileSize(StringUtils.toLong(model.length));
                task.setFileName(model.name);
                data.setTask(task);
                data.setTag("下载完成");
                return data;
            }
        });
        downloadItems.addAll(models);

        presenter.showItems(downloadItems);
        // The empty view is toggled after showItems, using the list as it stands once all three
        // sources are merged.
        if (CollectionUtils.isEmpty(downloadItems)) {
            presenter.showEmptyView();
        } else {
            presenter.hideEmptyView();
        }
    }
}
