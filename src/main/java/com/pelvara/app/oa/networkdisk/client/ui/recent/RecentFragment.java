/*
 * Shows the network disk's recently used files as a list grouped into five time sections (today,
 * yesterday, within a week, within a month, older), with pull-to-refresh and load-more paging.
 * onCreate reads the mode, chat group id, preselected files and choice limit from the arguments
 * before onCreateView builds the list, so the adapter is created with them. Each refresh or load
 * asks the presenter for a page keyed by lastFileId, and the presenter answers through
 * showRecentFiles, which rebuilds or extends the section lists that the adapter holds by
 * reference. The checked-file list is shared with the adapter and passed to NetWorkDiskActivity on
 * every change.
 */
package com.pelvara.app.oa.networkdisk.client.ui.recent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDRecentPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INDRecentFragmentView;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.PinnedHeaderRecyclerView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecentFragment extends
        MVPBaseFragment<INDRecentFragmentView, NDRecentPresenter> implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener, INDRecentFragmentView {

    private CustomSwipeRefreshView swipeRefreshView;

    private int pageSize = 20;
    /**
     * Paging cursor: -1 asks for the first page; after each result it becomes the id of the oldest
     * item shown, so onLoad continues from there.
     */
    private int lastFileId = -1;
    /**
     * Together with isRefresh, tells showRecentFiles whether a result is appended after the
     * current items (load more) or replaces them (refresh); both return to their refresh values
     * once a non-null result has been handled.
     */
    private boolean loadingMore = false;
    private boolean isRefresh = true;

    private String chatGroupId;// 会话的id

    /**
     * Parallel lists: sectionPositions[i] is the list index where the section named
     * sectionNames[i] starts, kept ascending. The adapter holds these same instances, so they are
     * cleared and filled here, never reassigned.
     */
    private List<Integer> sectionPositions = new ArrayList<>();
    private List<String> sectionNames = new ArrayList<>();
    private List<RecentFileModel> fileModels = new ArrayList<>();
    private RecentRecyclerAdapter adapter;
    private View emptyView;

    /**
     * Read from the arguments with default 800; the adapter shows choose toggles only when it is
     * 801.
     */
    private int action;// 当前打开网盘的模式

    /**
     * Midnight boundaries of the section ranges, recomputed only when initViews runs.
     */
    private long todayStart = 0;
    private long yesterdayStart = 0L;
    private long weekStart = 0L;
    private long monthStart = 0L;

    /**
     * Indexed to match the ranges tested in showRecentFiles: 0 for today through 4 for anything
     * before monthStart.
     */
    public static final String[] sectionLabels = {"今天", "昨天", "一周内", "一个月内", "一个月前"};

    /**
     * Starts as the preselected files from the arguments; the adapter is given this same instance
     * and later hands its own list back through onCheckChanged.
     */
    private List<CommonFileModel> checkedFiles = new ArrayList<>();
    /**
     * Upper limit on selections, read from the arguments (0 when absent) and passed to the
     * adapter.
     */
    private int maxChooseSize;

    private void resetLastFileId() {
        lastFileId = -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.net_disk_recent_fragment, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        // Steps back from today's midnight: yesterdayStart is one day earlier, weekStart seven
        // days before that and monthStart thirty more, so with today's midnight at day D the
        // ranges start at D-1, D-8 and D-38.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        todayStart = c.getTimeInMillis();
        c.add(Calendar.DATE, -1);
        yesterdayStart = c.getTimeInMillis();
        c.add(Calendar.DATE, -7);
        weekStart = c.getTimeInMillis();
        c.add(Calendar.DATE, -30);
        monthStart = c.getTimeInMillis();

        swipeRefreshView = v.findViewById(R.id.swipe_layout);
        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setOnRefreshListener(this);

        PinnedHeaderRecyclerView recyclerView = v.findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false));
        // action and maxChooseSize must already be set by onCreate, because the adapter stores
        // them in its constructor.
        adapter = new RecentRecyclerAdapter(getActivity(), fileModels, sectionNames, sectionPositions,
                action, maxChooseSize);
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        recyclerView.addOnScrollListener(adapter.getScrollListener());
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_head, recyclerView, false);
        recyclerView.setPinnedHeaderView(headerView);
        // 传入已选文件
        adapter.setCheckedFiles(checkedFiles);

        resetLastFileId();
        // The first page is requested right away; isRefresh starts true, so its result replaces
        // the empty list.
        presenter.loadRecentFiles(lastFileId, pageSize, chatGroupId, action);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a position outside the current items, such as -1 when the row is
                // no longer laid out.
                if (position >= 0 && position <= CollectionUtils.size(adapter.getItems()) - 1) {
                    RecentFileModel recentFileModel = adapter.getItems().get(position);
                    // Preview needs id, name and length; missing any of them shows an error toast
                    // instead.
                    if (!TextUtils.isEmpty(recentFileModel.fileMetaDataDTO.id) &&
                            !TextUtils.isEmpty(recentFileModel.fileMetaDataDTO.name) &&
                            !TextUtils.isEmpty(recentFileModel.fileMetaDataDTO.length)) {
                        // All current items go into the preview so it can page through them; the
                        // start index comes from indexOf, so it depends on the item's
                        // fileMetaDataDTO being matched by equals in the extracted list.
                        List<CommonFileModel> commonFileModels = NetDiskFileUtils.extractFileModels(adapter.getItems());
                        PreviewParam previewParam = PreviewParam.create();
                        previewParam.addFiles(commonFileModels);
                        previewParam.setIndex(commonFileModels.indexOf(recentFileModel.fileMetaDataDTO));
                        OpenFiles.previewFile(getActivity(), previewParam);
                    } else {
                        Toast.makeText(getActivity(), "文件异常", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "出错了~", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 监听选中
        adapter.setOnCheckChangedListener(new RecentRecyclerAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(List<CommonFileModel> files) {
                // Adopts the adapter's list instance so fragment and adapter keep pointing at the
                // same selection, then passes it on when the host is a NetWorkDiskActivity.
                if (files != null) {
                    checkedFiles = files;
                }
                if (getActivity() instanceof NetWorkDiskActivity) {
                    ((NetWorkDiskActivity) getActivity()).setChooseFiles(checkedFiles);
                }
            }
        });

        emptyView = v.findViewById(R.id.empty_view);
    }

    @Override
    protected NDRecentPresenter createPresenter() {
        return new NDRecentPresenter(getActivity(), this);
    }

    @Override
    public void showRecentFiles(List<RecentFileModel> fileModels) {
        swipeRefreshView.setRefreshing(false);
        // On load more, new section starts are offset by the number of items already shown: with
        // 20 items shown, a new section at page index 3 is stored as position 23.
        int addSectionPosition = 0;
        if (loadingMore) {
            addSectionPosition = adapter.getItems().size();// onLoad时候模拟附加positon
        } else {
            // A refresh drops the old items and sections so the page starts a fresh list.
            if (isRefresh) {
                this.fileModels.clear();
                sectionNames.clear();
                sectionPositions.clear();
            }
        }
        if (fileModels != null) {
            // Records, for each range, only the first item that falls into it; a label already
            // present, even from an earlier page, is not added again. Positions follow the order
            // the page arrived in, so they match the sorted list only when pages come newest
            // first. Example: a page whose first item is from today and next two from yesterday
            // gives names [今天, 昨天] and positions [0, 1].
            for (int i = 0; i < fileModels.size(); i++) {
                long c = StringUtils.toLong(fileModels.get(i).createdAt);
                // Anything at or after today's midnight counts as today, including times later
                // than now.
                if (c >= todayStart) {
                    if (!sectionNames.contains(sectionLabels[0])) {
                        sectionNames.add(sectionLabels[0]);
                        sectionPositions.add(i + addSectionPosition);
                    }
                } else if (yesterdayStart <= c && c < todayStart) {
                    if (!sectionNames.contains(sectionLabels[1])) {
                        sectionNames.add(sectionLabels[1]);
                        sectionPositions.add(i + addSectionPosition);
                    }
                } else if (weekStart <= c && c < yesterdayStart) {
                    if (!sectionNames.contains(sectionLabels[2])) {
                        sectionNames.add(sectionLabels[2]);
                        sectionPositions.add(i + addSectionPosition);
                    }
                } else if (monthStart <= c && c < weekStart) {
                    if (!sectionNames.contains(sectionLabels[3])) {
                        sectionNames.add(sectionLabels[3]);
                        sectionPositions.add(i + addSectionPosition);
                    }
                } else {
                    // Reached for anything before monthStart.
                    if (!sectionNames.contains(sectionLabels[4])) {
                        sectionNames.add(sectionLabels[4]);
                        sectionPositions.add(i + addSectionPosition);
                    }
                }
            }
            loadingMore = false;// 加载完成
            isRefresh = true;
            this.fileModels.addAll(fileModels);
            // Newest first by createdAt; Collections.sort is stable, so items with equal times
            // keep their arrival order.
            Collections.sort(this.fileModels, new Comparator<RecentFileModel>() {
                @Override
                public int compare(RecentFileModel lhs, RecentFileModel rhs) {
                    long l = StringUtils.toLong(lhs.createdAt);
                    long r = StringUtils.toLong(rhs.createdAt);
                    if (l > r) {
                        return -1;
                    } else if (l < r) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            adapter.notifyDataSetChanged();
        }
        // The cursor for the next page is the id of the last, oldest item, converted through its
        // string form.
        if (!this.fileModels.isEmpty()) {
            swipeRefreshView.setState(1);
            lastFileId = StringUtils.toInt(String.valueOf(this.fileModels.get(this.fileModels.size() - 1).id));
            emptyView.setVisibility(View.GONE);
        } else {
            // An empty list keeps the refresh layout visible alongside the empty view.
            swipeRefreshView.setState(2);
            swipeRefreshView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setCheckedFiles(List<CommonFileModel> checkedFiles) {
        // Does nothing before the views exist or when no selection list was supplied.
        if (this.checkedFiles == null || adapter == null) {
            return;
        }
        // Copies in place instead of reassigning so the adapter, which holds this same instance,
        // sees the new contents. The equality check also covers being handed this very list, which
        // clear() would otherwise empty before addAll.
        if (!checkedFiles.equals(this.checkedFiles)) {
            this.checkedFiles.clear();
            this.checkedFiles.addAll(checkedFiles);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so these values are ready when initViews builds the adapter; a
        // missing checked_file_list leaves checkedFiles null.
        action = getArguments().getInt("action", 800);
        chatGroupId = getArguments().getString("chat_group_single");
        List<CommonFileModel> checkedFiles = (List<CommonFileModel>) getArguments().getSerializable("checked_file_list");
        maxChooseSize = getArguments().getInt("max_choose_size");
        this.checkedFiles = checkedFiles;
    }

    @Override
    public void onRefresh() {
        PelvaraLog.info(tag, "onRefresh");
        // Restores the first-page cursor and the refresh flags so the result replaces the list.
        isRefresh = true;
        loadingMore = false;
        resetLastFileId();
        presenter.loadRecentFiles(lastFileId, pageSize, chatGroupId, action);
    }

    @Override
    public void onLoad() {
        // Keeps the cursor from the last result so the presenter returns the next page, which
        // showRecentFiles appends.
        isRefresh = false;
        loadingMore = true;
        presenter.loadRecentFiles(lastFileId, pageSize, chatGroupId, action);
    }

    /**
     * 打开搜索页面
     */
    public void openSearch() {
        ((BaseActivity) getActivity()).setBooleanIsSearch(true);
        // Requires the host to be a BaseActivity; marks it as searching, then opens search with
        // type code 5 and this fragment's chat group id.
        SearchByTypeActivity.actionByTypeAndId(getActivity(), 5, chatGroupId);
    }
}
