/*
 * Shows the user's upload list and keeps it current. Uploads are read from UploadFileManager on a
 * background thread, unfinished ones before finished ones, and then handed to TransmissionListView
 * on the UI thread. Only after that does the fragment bind UploadService, and on connection it
 * registers itself as the service's callback, so each changed upload record reaches the list
 * through onUploadChanged. On destroy it unbinds and has the list save every row's state. Tapping
 * a row opens a preview only for uploads in status 7.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.db.UploadFileManager;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.client.base.BaseFragment;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.IUploadServiceCallback;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.TransmissionListView;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadService;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class UploadListFragment extends BaseFragment implements ServiceConnection, IUploadServiceCallback {

    private TransmissionListView transmissionListView;

    /**
     * The list is filled before the service is bound, so service callbacks find their rows already
     * present. Binding happens even if the list view or the result is null.
     */
    private void loadUploads() {
        Task.callInBackground(new Callable<List<UploadFiles>>() {
            @Override
            public List<UploadFiles> call() throws Exception {
                List<UploadFiles> files = new ArrayList<>();
                files.addAll(UploadFileManager.getInstance().getUnfinishedUploads());
                files.addAll(UploadFileManager.getInstance().getFinishedUploads());
                return files;
            }
        }).continueWith(new Continuation<List<UploadFiles>, Void>() {
            @Override
            public Void then(Task<List<UploadFiles>> task) throws Exception {
                if (transmissionListView != null && task.getResult() != null) {
                    transmissionListView.updateDataSource(task.getResult());
                }
                // BIND_AUTO_CREATE starts the service if needed. The connection arrives in
                // onServiceConnected.
                Intent intent = new Intent(getContext(), UploadService.class);
                getContext().bindService(intent, UploadListFragment.this, Context.BIND_AUTO_CREATE);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Runs once from onCreateView. It wires the empty view and the click handler, then starts the
     * asynchronous load.
     */
    private void initViews(View root) {
        transmissionListView = root.findViewById(R.id.listview);
        View emptyView = root.findViewById(R.id.empty_view);
        if (transmissionListView != null) {
            transmissionListView.setEmptyView(emptyView);
            transmissionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row reports the upload id as the click id, which is the same key the
                    // list stores rows under.
                    UploadFiles uploadFiles = transmissionListView.getUploadFilesByFileId(id);
                    // Only status 7 opens a preview, and in practice only status 7 rows get a row
                    // click listener at all.
                    if (StringUtils.toInt(uploadFiles.status) == 7) {
                        Context context = getContext();
                        PreviewParam previewParam = PreviewParam.create();
                        previewParam.addFile(toFileModel(uploadFiles));
                        OpenFiles.previewFile(context, previewParam);
                    }
                }
            });
        }
        loadUploads();
    }

    public static UploadListFragment newInstance() {
        UploadListFragment fragment = new UploadListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies only the fields the previewer reads. The total size goes in as a decimal string, so
     * 2048 becomes "2048".
     */
    private CommonFileModel toFileModel(UploadFiles uploadFiles) {
        CommonFileModel fileModel = new CommonFileModel();
        fileModel.name = uploadFiles.fileName;
        fileModel.url = uploadFiles.url;
        fileModel.id = uploadFiles.partId;
        fileModel.length = String.valueOf(uploadFiles.fileTotalSize);
        return fileModel;
    }

    /**
     * Called by UploadService for every change once onServiceConnected has registered this
     * fragment. The list updates or adds the row keyed by upload id.
     */
    @Override
    public void onUploadChanged(UploadFiles uploadFiles) {
        transmissionListView.updateDataSource(uploadFiles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload_list, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // The bind in loadUploads is asynchronous and may not have happened yet, in which case
        // unbindService throws. The failure is only logged.
        try {
            getContext().unbindService(this);
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
        // Saves the state of every row on a background thread before the fragment goes away.
        if (transmissionListView != null) {
            transmissionListView.dumpTransmissionData();
        }
        super.onDestroy();
    }

    /**
     * Registers this fragment so onUploadChanged starts receiving updates.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ((UploadService.UploadBinder) service).getService().setCallback(this);
    }

    /**
     * Only shows a try-again-later toast. The list keeps its rows.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        App.showToast("请稍后重试~");
    }
}
