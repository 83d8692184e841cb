/*
 * Lists a project's recent net-disk files newest first, grouped under date headers, with paging,
 * pull-to-refresh, preview on tap, and an edit mode that lets the user send the selected files to
 * a contact or save them to the net disk. loadFiles asks the presenter for the next page, using
 * the current file count as the offset, and the presenter answers through showRecentFiles. The
 * appendMode and refreshMode flags, set by onLoad and onRefresh, decide whether a reply is
 * appended to the list or replaces it. files, sectionTitles and sectionPositions are handed to the
 * adapter as the same list objects, so the fragment edits them in place and then notifies the
 * adapter.
 */
package com.pelvara.app.oa.projects.netdisk;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.view.INDRecentFragmentView;
import com.pelvara.app.oa.networkdisk.model.RecentFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.PinnedHeaderRecyclerView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.PreviewParam;

import com.pelvara.app.oa.networkdisk.model.FolderModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProjectRecentFragment extends MVPBaseFragment<INDRecentFragmentView, ProjectRecentPresenter>
        implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener, INDRecentFragmentView {

    /**
     * appendMode marks a paging reply; refreshMode marks a reply that replaces the list.
     * showRecentFiles resets both after it handles a non-null batch.
     */
    private boolean appendMode = false;
    private boolean refreshMode = true;
    /**
     * Parallel to sectionTitles: the title at index i is shown as a header starting at the list
     * position at index i.
     */
    private List<Integer> sectionPositions = new ArrayList<>();
    private List<String> sectionTitles = new ArrayList<>();
    private List<RecentFileModel> files = new ArrayList<>();
    private ProjectRecentRecyclerAdapter adapter;
    private CustomSwipeRefreshView swipeRefreshView;
    /**
     * The bucket labels are ordered from the newest time range to the oldest, matching the
     * boundaries below.
     */
    public static final String[] dateLabels = new String[]{"今天", "昨天", "一周内", "一个月内", "一个月前"};
    /**
     * Epoch-millisecond boundaries, computed once in initViews and compared against each file's
     * createdAt.
     */
    private long todayStart = 0;
    private long yesterdayStart = 0;
    private long weekStart = 0;
    private long monthStart = 0;

    private void clearFiles() {
        files.clear();
    }

    private void initViews(View rootView) {

        // The calendar is moved back step by step, so each boundary builds on the one before:
        // yesterdayStart is 1 day before midnight today, weekStart is 8 days before, and
        // monthStart is 38 days before. For example, if today is the 20th, weekStart is 00:00 on
        // the 12th.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        todayStart = calendar.getTimeInMillis();

        calendar.add(Calendar.DAY_OF_MONTH, -1);
        yesterdayStart = calendar.getTimeInMillis();

        calendar.add(Calendar.DAY_OF_MONTH, -7);
        weekStart = calendar.getTimeInMillis();

        calendar.add(Calendar.DAY_OF_MONTH, -30);
        monthStart = calendar.getTimeInMillis();

        swipeRefreshView = rootView.findViewById(R.id.swipe_layout);
        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setOnRefreshListener(this);
        PinnedHeaderRecyclerView pullRefreshListView = rootView.findViewById(R.id.pull_refresh_list);
        pullRefreshListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter shares these three lists with the fragment rather than holding copies.
        adapter = new ProjectRecentRecyclerAdapter(getActivity(), files, sectionTitles, sectionPositions);
        pullRefreshListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        pullRefreshListView.addOnScrollListener(adapter.getScrollListener());
        pullRefreshListView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.listview_head, pullRefreshListView, false));
        // The list is cleared first, so the first request asks for offset 0.
        clearFiles();
        loadFiles();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions outside the adapter's items show an error toast instead of throwing.
                if (position >= 0 && position <= CollectionUtils.size(adapter.getItems()) - 1) {
                    RecentFileModel recentFileModel = adapter.getItems().get(position);
                    // A file missing its id, name or length is refused with a toast and is not
                    // previewed.
                    if (TextUtils.isEmpty(recentFileModel.fileMetaDataDTO.id)
                            || TextUtils.isEmpty(recentFileModel.fileMetaDataDTO.name)
                            || TextUtils.isEmpty(recentFileModel.fileMetaDataDTO.length)) {
                        Toast.makeText(getActivity(), "文件异常", Toast.LENGTH_SHORT).show();
                    } else {
                        // The preview receives every listed file and opens at the index of the
                        // tapped file's fileMetaDataDTO within that list.
                        List<CommonFileModel> previewFiles = NetDiskFileUtils.extractFileModels(adapter.getItems());
                        PreviewParam param = PreviewParam.create();
                        param.addFiles(previewFiles);
                        param.setIndex(previewFiles.indexOf(recentFileModel.fileMetaDataDTO));
                        OpenFiles.previewFile(getActivity(), param);
                    }
                } else {
                    Toast.makeText(getActivity(), "出错了~", Toast.LENGTH_SHORT).show();
                }
            }
        });

        adapter.setOnCheckChangedListener(new ProjectRecentRecyclerAdapter.OnCheckChangedListener() {
            @Override
            public void onSelectionChanged(List<CommonFileModel> selections) {
                // The checkbox is marked whenever anything is selected, and the label switches
                // between the select-all text and a count; for 3 selected files it reads "已选中(3)".
                selectAllCheckBox.setSelected(!selections.isEmpty());
                selectionText.setText(selections.isEmpty() ? "全选" : "已选中(" + selections.size() + ")");
                selectionText.setTextColor(getResources().getColor(selections.isEmpty() ? R.color.project_green : R.color.color_666666));
            }
        });

        emptyView = rootView.findViewById(R.id.empty_view);
        bottomBar = rootView.findViewById(R.id.bottom_bar);
        selectAllCheckBox = rootView.findViewById(R.id.bottom_checkbox);
        selectAllCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                adapter.toggleSelectAll();
            }
        });
        selectionText = rootView.findViewById(R.id.bottom_message);
        rootView.findViewById(R.id.bottom_button).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                final List<CommonFileModel> selected = adapter.getSelectedFiles();
                // With nothing selected, the button does nothing.
                if (!CollectionUtils.isEmpty(selected)) {
                    ArrayList<ActionSheetItem> items = new ArrayList<>();
                    items.add(new ActionSheetItem("发送给联系人", new ActionSheetItem.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(View view, Dialog dialog) {
                            // The forward type and the selected files are stored on the
                            // MessageAction singleton before the contact picker opens.
                            MessageAction.getInstance().forwardType = 9;
                            MessageAction.getInstance().fileList = selected;
                            ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人",
                                    ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
                            ContactBookActivity.runActivity(getActivity(), param, false);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }));
                    items.add(new ActionSheetItem("保存到网盘", new ActionSheetItem.OnSheetItemClickListener() {
                        @Override
                        public void onItemClick(View view, Dialog dialog) {
                            // An empty folder list is passed along with the selected files.
                            NetDiskModule.getInstance().startFolderFileList(getActivity(), new ArrayList<FolderModel>(), selected);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }));
                    // The sheet's title is the first selected file's name; the list is known to be
                    // non-empty here.
                    ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(getActivity(), items, selected.get(0).name);
                    dialog.show();
                }
            }
        });

        shadowView = rootView.findViewById(R.id.shadow);
    }

    @Override
    public void showRecentFiles(List<RecentFileModel> recentFiles) {
        // The spinner stops on every reply, including a null one.
        swipeRefreshView.setRefreshing(false);
        int startSectionPosition = 0;

        // When paging, new header positions are offset by the items already loaded. For example,
        // with 20 items loaded, a header for the third file of the new batch goes at position 22.
        if (appendMode) {
            startSectionPosition = adapter.getItems().size();
        } else {
            if (refreshMode) {
                files.clear();
                sectionTitles.clear();
                sectionPositions.clear();
            }
        }

        if (recentFiles != null) {
            for (int i = 0; i < recentFiles.size(); i++) {
                // createdAt is parsed to milliseconds and placed in the first range it fits,
                // newest first. Anything older than monthStart falls into the last label.
                long time = StringUtils.toLong(recentFiles.get(i).createdAt);
                if (time >= todayStart) {
                    // A label is added only once, at the first file that falls in its range. For a
                    // first batch timed today, today, yesterday, this gives titles [today,
                    // yesterday] at positions [0, 2]. A later page adds no header for a range that
                    // is already shown.
                    if (!sectionTitles.contains(dateLabels[0])) {
                        sectionTitles.add(dateLabels[0]);
                        sectionPositions.add(startSectionPosition + i);
                    }
                } else {
                    if (time >= yesterdayStart && time < todayStart) {
                        if (!sectionTitles.contains(dateLabels[1])) {
                            sectionTitles.add(dateLabels[1]);
                            sectionPositions.add(startSectionPosition + i);
                        }
                    } else {
                        if (time >= weekStart && time < yesterdayStart) {
                            if (!sectionTitles.contains(dateLabels[2])) {
                                sectionTitles.add(dateLabels[2]);
                                sectionPositions.add(startSectionPosition + i);
                            }
                        } else {
                            if (time >= monthStart && time < weekStart) {
                                if (!sectionTitles.contains(dateLabels[3])) {
                                    sectionTitles.add(dateLabels[3]);
                                    sectionPositions.add(startSectionPosition + i);
                                }
                            } else {
                                if (!sectionTitles.contains(dateLabels[4])) {
                                    sectionTitles.add(dateLabels[4]);
                                    sectionPositions.add(startSectionPosition + i);
                                }
                            }
                        }
                    }
                }
            }
            // The flags go back to their defaults, so the next reply is treated as a refresh
            // unless onLoad sets them again.
            appendMode = false;
            refreshMode = true;
            files.addAll(recentFiles);
            // The header positions above follow the order in which the batch arrived; the sort
            // then orders the whole list newest first.
            Collections.sort(files, new Comparator<RecentFileModel>() {
                @Override
                public int compare(RecentFileModel lhs, RecentFileModel rhs) {
                    long lhsTime = StringUtils.toLong(lhs.createdAt);
                    long rhsTime = StringUtils.toLong(rhs.createdAt);
                    // Comparing the values, rather than subtracting them and casting to int, keeps
                    // large millisecond gaps from overflowing and flipping the sign.
                    return lhsTime > rhsTime ? -1 : (lhsTime < rhsTime ? 1 : 0);
                }
            });

            // A null batch leaves the list and headers untouched and does not notify the adapter.
            adapter.notifyDataSetChanged();
        }

        // Whether files is empty decides whether the list or the empty view is shown.
        if (!files.isEmpty()) {
            swipeRefreshView.setState(1);
            swipeRefreshView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            swipeRefreshView.setState(2);
            swipeRefreshView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected ProjectRecentPresenter createPresenter() {
        // The projectId argument must be present in the fragment's arguments.
        return new ProjectRecentPresenter(getActivity(), getArguments().getLong("projectId"), this);
    }

    protected void loadFiles() {
        // Page size is 20 and the offset is the number of files already held; for example, with 40
        // loaded the next request starts at 40.
        presenter.loadFiles(projectId, files.size(), 20);
    }

    public void openSearch() {
        ((BaseActivity) getActivity()).setBooleanIsSearch(true);
        SearchByTypeActivity.actionByTypeAndId(getActivity(), 5, "");
    }

    private boolean editMode;
    private View emptyView;
    private View bottomBar;
    private ImageView selectAllCheckBox;
    private TextView selectionText;
    private View shadowView;

    public void toggleEditMode() {
        // The fragment's flag and the adapter's selection mode are toggled together. Entering edit
        // mode resets the label and checkbox, because no selection exists yet.
        editMode = !editMode;
        adapter.toggleSelectionMode();
        if (editMode) {
            bottomBar.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            selectionText.setText("全选");
            selectAllCheckBox.setSelected(false);
        } else {
            bottomBar.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        }
    }

    private long projectId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // projectId is set here in onCreate, before onCreateView calls initViews and loadFiles use
        // it.
        projectId = getArguments().getLong("projectId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.project_net_disk_recent_fragment, container, false);
        initViews(inflate);
        return inflate;
    }

    @Override
    public void onLoad() {
        // Marks the reply to this request as a page to append.
        refreshMode = false;
        appendMode = true;
        loadFiles();
    }

    @Override
    public void onRefresh() {
        PelvaraLog.log(ProjectRecentFragment.class, "onRefresh");
        // Marks the reply as a replacement for the current list.
        refreshMode = true;
        appendMode = false;
        // Clearing files makes loadFiles request offset 0; the section lists are cleared with it
        // and the adapter is told before the request.
        clearFiles();
        sectionTitles.clear();
        sectionPositions.clear();
        adapter.notifyDataSetChanged();
        loadFiles();
    }
}
