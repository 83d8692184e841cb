/*
 * Shows the download tab. The presenter loads the list and calls showTransmissionItems once to
 * build the adapter, grouped-title decoration and RecyclerView. After that it pushes whole lists
 * through showDownloadItems or single rows through showDownloadItem. The fragment binds to
 * DownloadNotificationService in onCreate and passes the connected DownloadService to the
 * presenter. It registers itself and the decoration as adapter observers, so removals update group
 * titles and an emptied list shows the empty view. onDestroy undoes both.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.download.DownloadNotificationService;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.model.NDTransmissionListModel;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDTransmissionListPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INDTransmissionListView;
import com.pelvara.app.oa.networkdisk.model.DownloadListItemData;
import com.pelvara.app.oa.networkdisk.view.widget.GroupedTitleItemDecoration;
import com.pelvara.app.oa.networkdisk.view.widget.RecyclerViewDataSourceChangeObserver;
import com.pelvara.design.view.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.lanritor.file.utils.SDCardUtils;

import java.util.Collection;
import java.util.List;

public class DownloadListFragment extends MVPBaseFragment<INDTransmissionListView, NDTransmissionListPresenter>
        implements INDTransmissionListView, ServiceConnection, RecyclerViewDataSourceChangeObserver<DownloadListItemData> {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_path)
    TextView mTextView;
    @BindView(R.id.empty_view)
    EmptyView mEmptyView;
    /**
     * Null until showTransmissionItems runs; showDownloadItems checks for that, but
     * showDownloadItem does not.
     */
    private DownloadListAdapter adapter;
    private GroupedTitleItemDecoration<DownloadListItemData> titleDecoration;

    /**
     * Sets a non-null empty Bundle, which onCreate checks before binding the service; a fragment
     * built without this method skips the binding.
     */
    public static DownloadListFragment newInstance() {

        Bundle args = new Bundle();

        DownloadListFragment fragment = new DownloadListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected NDTransmissionListPresenter createPresenter() {
        return new NDTransmissionListPresenter(new NDTransmissionListModel(), this);
    }

    @Override
    public void showDownloadItem(DownloadListItemData data) {
        adapter.refreshItem(data);
    }

    @Override
    public void showDownloadItems(List<DownloadListItemData> data) {
        // The decoration gets the new data before the adapter rebinds, so group headers match the
        // rows.
        if (titleDecoration != null) {
            titleDecoration.setData(data);
        }

        if (adapter != null) {
            adapter.setItems(data);
        }
    }

    @Override
    public void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTransmissionItems(List<DownloadListItemData> results) {
        PelvaraLog.log(DownloadListFragment.class, "initView");
        // Builds a new adapter each time it is called.
        adapter = new DownloadListAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // A zero change duration lets the frequent notifyItemChanged progress updates redraw
        // without a cross-fade.
        mRecyclerView.getItemAnimator().setChangeDuration(0);

        this.titleDecoration = new GroupedTitleItemDecoration<>(results);
        this.titleDecoration.setGroupingEnabled(true);
        mRecyclerView.addItemDecoration(titleDecoration);

        // Items are set before the observers are added, so the first load does not reach
        // onDataChanged or the decoration's observer callback.
        adapter.setItems(results);
        adapter.addObserver(titleDecoration);
        adapter.addObserver(this);

        // The adapter is wrapped, so the RecyclerView sees the header/footer wrapper rather than
        // the adapter itself.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        mTextView.setText(String.format("文件下载至: %s", SDCardUtils.getDownloadPath()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are present only when the fragment came from newInstance. BIND_AUTO_CREATE
        // starts the service if it is not already running.
        if (getArguments() != null) {
            DownloadNotificationService.sendEmptyAction(getContext());
            getContext().bindService(new Intent(getContext(), DownloadNotificationService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_download_list, container, false);
        ButterKnife.bind(this, v);
        // Loading starts after ButterKnife binding because the presenter's callbacks touch the
        // bound views.
        presenter.loadTransmissionList();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The catch covers an adapter that was never created, observers that are not registered
        // (removeObserver throws) and a service that is not bound.
        try {
            adapter.removeObserver(this);
            adapter.removeObserver(titleDecoration);
            getContext().unbindService(this);
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PelvaraLog.log(DownloadListFragment.class, "onServiceConnected");

        // A null binder is ignored, so the presenter never receives a service.
        if (service == null) {
            return;
        }

        // The cast expects the binder to be DownloadService.DownloadServiceBinder.
        DownloadService downloadService = ((DownloadService.DownloadServiceBinder) service).getService();
        presenter.bindDownloadService(downloadService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        PelvaraLog.log(DownloadListFragment.class, "onServiceDisconnected");
    }

    @Override
    public void onDataChanged(Collection<DownloadListItemData> items) {
        if (CollectionUtils.isEmpty(items)) {
            showEmptyView();
        }
    }
}
