/*
 * Lets the user pick files from their file list, shown under date section headers, and tracks the
 * picks for the host FileChooseActivity. onCreate computes the day boundaries. onCreateView builds
 * the pull-to-refresh pinned-header list and starts LoadFilesTask. addFiles turns each loaded page
 * into the files, sectionTitles and sectionPositions lists that the adapter was built with.
 * onChoose toggles a file in three parallel selection structures (selectedIds, selectedFiles,
 * selectedMaps) and refreshes the confirm and size texts. setSingleMode and setInitFiles only take
 * effect if called before onCreateView, because the layout and adapter are built from them there.
 */
package com.pelvara.oa.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.FileChooseActivity;
import com.pelvara.oa.R;
import com.pelvara.oa.adapter.OnChooseListener;
import com.pelvara.oa.adapter.PinnedHeaderFileListAdapter;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.MyFileModel;
import com.pelvara.oa.net.MyFileListApi;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.sdk.net.http.PelvaraSyncHttpResponseHandler;
import com.pelvara.oa.sdk.log.LogUtil;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.widget.refreshable.OnRefreshListener;
import com.pelvara.uicomp.widget.refreshable.PinnedHeaderListView;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshBase;
import com.pelvara.uicomp.widget.refreshable.PullToRefreshPinnedListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFileCenterChooseFragment extends Fragment implements OnChooseListener,
        OnRefreshListener<PinnedHeaderListView> {

    /**
     * Section header labels (today, yesterday, within a week, within a month, over a month ago);
     * each index is tied to one time range tested in addFiles.
     */
    public static final String[] dateLabels = {"今天", "昨天", "一周内", "一个月内", "一个月前"};
    PullToRefreshPinnedListView pullToRefreshList;
    PinnedHeaderListView pinnedListView;
    PinnedHeaderFileListAdapter adapter;
    FileChooseActivity activity;
    String targetId;
    RefreshFilesTask loadTask;
    ProgressDialog progressDialog;
    private ArrayList<MyFileModel> modelList = new ArrayList<MyFileModel>();
    List<MyFile> files = new ArrayList<MyFile>();
    /**
     * Selected files in selection order; its size is checked against maxCount and its sizes are
     * summed in buildSizeText. initFiles are added here but not to selectedIds or selectedMaps.
     */
    List<MyFile> selectedFiles = new ArrayList<MyFile>();
    /**
     * Kept parallel to sectionTitles: entry i is the adapter position of the first row under
     * sectionTitles[i].
     */
    List<Integer> sectionPositions = new ArrayList<Integer>();
    List<String> sectionTitles = new ArrayList<String>();
    /**
     * Record ids of the selected files; the adapter is given this same list in onCreateView.
     */
    private List<Long> selectedIds = new ArrayList<Long>();
    /**
     * Epoch millisecond lower bounds of the date buckets, computed once in onCreate, so they stay
     * fixed for as long as the fragment lives.
     */
    long todayStart = 0, yesterdayStart = 0, weekStart = 0, monthStart = 0;
    // 1 shows the bottom bar with the confirm button
    private int mode = 2;
    /**
     * Upper limit on selectedFiles, checked on each new pick in onChoose; replaced by setMaxCount.
     */
    private int maxCount = 8;
    Handler handler = new ChooseMessageHandler(this);
    private TextView sizeText;
    private Button confirmButton;
    /**
     * Selected files keyed by String.valueOf(recordid); created in onCreate and replaced wholesale
     * from the result extra in onActivityResult.
     */
    private HashMap<String, MyFile> selectedMaps;
    private ArrayList<MyFile> initFiles;

    // Groups the loaded files under date section headers; append keeps the current list
    void addFiles(boolean append, List<MyFile> list) {
        // A null or empty page changes nothing, not even the adapter, so a refresh that returns no
        // rows leaves the old list on screen.
        if (list != null && list.size() != 0) {
            int offset;
            // A fresh load drops all rows and headers; an append numbers header positions after
            // the rows already present, e.g. with 20 rows loaded the first new row is position 20.
            if (!append) {
                sectionTitles.clear();
                sectionPositions.clear();
                files.clear();
                offset = 0;
            } else {
                offset = files.size();
            }
            for (int index = 0; index < list.size(); index++) {
                long time = Long.valueOf(list.get(index).getFtime());
                LogUtil.debug(String.valueOf(time));
                LogUtil.debug(String.valueOf(todayStart));
                // Buckets are half-open ranges tested newest first: today from todayStart on,
                // yesterday up to todayStart, then week, month, and anything older. A label is
                // added only the first time a row falls in its bucket, so later rows in that
                // bucket, even from an appended page, get no new header.
                if (time >= todayStart) {
                    if (!sectionTitles.contains(dateLabels[0])) {
                        sectionTitles.add(dateLabels[0]);
                        sectionPositions.add(index + offset);
                    }
                } else if (yesterdayStart <= time && time < todayStart) {
                    if (!sectionTitles.contains(dateLabels[1])) {
                        sectionTitles.add(dateLabels[1]);
                        sectionPositions.add(index + offset);
                    }
                } else if (weekStart <= time && time < yesterdayStart) {
                    if (!sectionTitles.contains(dateLabels[2])) {
                        sectionTitles.add(dateLabels[2]);
                        sectionPositions.add(index + offset);
                    }
                } else if (monthStart <= time && time < weekStart) {
                    if (!sectionTitles.contains(dateLabels[3])) {
                        sectionTitles.add(dateLabels[3]);
                        sectionPositions.add(index + offset);
                    }
                } else if (!sectionTitles.contains(dateLabels[4])) {
                    sectionTitles.add(dateLabels[4]);
                    sectionPositions.add(index + offset);
                }
            }
            files.addAll(list);
            // The adapter was built with these same list objects in onCreateView, so notifying it
            // is how the new rows and headers reach the screen.
            adapter.notifyDataSetChanged();
        }
    }

    void showProgressDialog() {
        // Created once and reused; touches outside do not cancel it, and it is not shown while the
        // activity is finishing or while it is already visible.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(activity.getResources().getString(R.string.loading));
        }
        if (!activity.isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    void requestFileList() {
        // Asks for the first page with id -1 and count 20; the response handler is built around
        // the api and ChooseFileListCallback before the request is executed, and the handler
        // object is not kept.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", -1);
        params.put("count", 20);
        MyFileListApi api = new MyFileListApi(params);
        new PelvaraSyncHttpResponseHandler(api, new ChooseFileListCallback(this));
        PelvaraRestClient.execute(api);
    }

    /**
     * Returns the live selection map itself, so changes made by the caller change this fragment's
     * selection.
     */
    public final Map getSelectedMaps() {
        return selectedMaps;
    }

    /**
     * Toggles the file at this adapter position; the view passed in is cast to the row's
     * choose-mark ImageView. A new pick is refused with a toast once selectedFiles holds maxCount
     * entries, e.g. with maxCount 8 the ninth pick only shows the toast.
     */
    @Override
    public final void onChoose(View view, int position) {
        MyFile mFile = files.get(position);
        ImageView image = (ImageView) view;
        // Membership is decided by record id, and all three selection structures change together
        // so they stay in step.
        if (selectedIds.contains(mFile.getRecordid())) {
            selectedIds.remove(mFile.getRecordid());
            selectedFiles.remove(mFile);
            selectedMaps.remove(String.valueOf(mFile.getRecordid()));
            image.setImageResource(R.drawable.icon_socialcircle_unchoosed);
        } else if (selectedFiles.size() >= maxCount) {
            showToast(getString(R.string.max_attachment_count, String.valueOf(maxCount)));
        } else {
            selectedIds.add(mFile.getRecordid());
            selectedFiles.add(mFile);
            selectedMaps.put(String.valueOf(mFile.getRecordid()), mFile);
            image.setImageResource(R.drawable.icon_socialcircle_choosed);
        }
        // confirmButton and sizeText are only assigned in onCreateView when mode is 1.
        confirmButton.setText(buildConfirmText());
        sizeText.setText(buildSizeText());
    }

    /**
     * Files chosen before this screen opened; read in onCreateView, where they go to the adapter
     * and into selectedFiles.
     */
    public final void setInitFiles(ArrayList<MyFile> initFiles) {
        this.initFiles = initFiles;
    }

    /**
     * Read only in onCreateView, so it must be called before the view is built to have any effect.
     */
    public final void setSingleMode() {
        this.mode = 1;
    }

    /**
     * Lowering the limit does not drop picks already made; it only blocks further ones.
     */
    public final void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a FileChooseActivity, otherwise this cast throws ClassCastException.
        activity = (FileChooseActivity) getActivity();
        selectedMaps = new HashMap<String, MyFile>();
        // Each add steps back from the previous value: with local midnight T, yesterdayStart is T
        // minus 1 day, weekStart T minus 8 days and monthStart T minus 38 days.
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(System.currentTimeMillis());
        currentDate.set(Calendar.HOUR_OF_DAY, 0);
        currentDate.set(Calendar.MINUTE, 0);
        currentDate.set(Calendar.SECOND, 0);
        currentDate.set(Calendar.MILLISECOND, 0);
        todayStart = currentDate.getTimeInMillis();

        currentDate.add(Calendar.DAY_OF_MONTH, -1);
        yesterdayStart = currentDate.getTimeInMillis();

        currentDate.add(Calendar.DAY_OF_MONTH, -7);
        weekStart = currentDate.getTimeInMillis();

        currentDate.add(Calendar.DAY_OF_MONTH, -30);
        monthStart = currentDate.getTimeInMillis();
    }

    public final void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_file_center, null);
        RelativeLayout buttomLayout = root.findViewById(R.id.social_bottom_layout);
        // Only mode 1 sets up the bottom bar views; in other modes sizeText and confirmButton stay
        // null.
        if (mode == 1) {
            buttomLayout.setVisibility(View.VISIBLE);
            sizeText = root.findViewById(R.id.social_send_subtext);
            confirmButton = root.findViewById(R.id.social_send_button);
            confirmButton.setOnClickListener(new ChooseConfirmClickListener(this));
        }
        pullToRefreshList = root.findViewById(R.id.list);
        // BOTH enables pull-down and pull-up, which arrive at onPullDownToRefresh and
        // onPullUpToRefresh below.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshList.setOnRefreshListener(this);
        pinnedListView = pullToRefreshList.getRefreshableView();
        pinnedListView.setEmptyView(root.findViewById(R.id.empty));
        // The adapter receives the fragment's own files, section and selectedIds lists, which
        // addFiles and onChoose change in place.
        adapter = new PinnedHeaderFileListAdapter(mode, getActivity(), files, sectionTitles, sectionPositions, selectedIds, initFiles);
        adapter.setOnChooseListener(this);
        pinnedListView.setAdapter(adapter);
        pinnedListView.setOnScrollListener(adapter);
        pinnedListView.setPinnedHeaderView(LayoutInflater.from(activity).inflate(R.layout.pinned_header_file_list_item,
                pinnedListView, false));
        pinnedListView.setOnItemClickListener(new ChooseItemClickListener(this));
        // The initial load runs every time the view is created.
        new LoadFilesTask(this, activity).execute();
        // Preselected files count toward the confirm number and size text; this writes to the
        // bottom bar views, which are only assigned in mode 1.
        if (initFiles != null) {
            selectedFiles.addAll(initFiles);
            confirmButton.setText(buildConfirmText());
            sizeText.setText(buildSizeText());
        }
        return root;
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // For request code 1 the adapter redraws whatever the result code.
        if (requestCode == 1) {
            adapter.notifyDataSetChanged();
        }

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the whole selection is replaced by the map returned under
                // selectedMaps: selectedFiles becomes initFiles plus the map's values, while
                // selectedIds is parsed back from the map's String keys only.
                selectedMaps.clear();
                selectedMaps.putAll((HashMap) data.getSerializableExtra("selectedMaps"));
                selectedIds.clear();
                selectedFiles.clear();
                if (initFiles != null) {
                    selectedFiles.addAll(initFiles);
                    confirmButton.setText(buildConfirmText());
                    sizeText.setText(buildSizeText());
                }
                for (Map.Entry<String, MyFile> entry : selectedMaps.entrySet()) {
                    selectedIds.add(Long.parseLong(entry.getKey()));
                    selectedFiles.add(entry.getValue());
                }
                adapter.notifyDataSetChanged();
                confirmButton.setText(buildConfirmText());
                sizeText.setText(buildSizeText());
            } else {
                // Any other result for request 1 closes the host activity.
                this.getActivity().finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sums getFsize over every selected file, e.g. 1024 and 2048 give 3072, and formats the total
     * with getSizeString; that same total follows both the count string and the lefts string.
     */
    private String buildSizeText() {
        long sizeLong = 0L;
        for (MyFile file : selectedFiles) {
            sizeLong += Long.valueOf(file.getFsize());
        }
        StringBuilder builder = new StringBuilder().append
                (activity.getResources().getString(R.string.select_file_count)).append
                (CustomeDetailAttachmentView.getSizeString(sizeLong)).append("，").append
                (activity.getResources().getString(R.string.lefts)).append
                (CustomeDetailAttachmentView.getSizeString(sizeLong));
        return builder.toString();
    }

    /**
     * With no picks the text is 确定; with 3 picks it becomes 确定（3） in full-width brackets.
     */
    private String buildConfirmText() {
        int count = selectedFiles.size();
        return count == 0 ? "确定" : "确定（" + count + "）";
    }

    @Override
    public final void onPullDownToRefresh() {
        pinnedListView.setHeaderViewVisible(8);
        new RefreshFilesTask(this, activity).execute();
    }

    @Override
    public final void onPullUpToRefresh() {
        // The last loaded record id is the cursor for the next page; 0 is sent when nothing is
        // loaded yet.
        long recordId = files.size() > 0 ? files.get(files.size() - 1).getRecordid() : 0L;
        new LoadMoreFilesTask(this, activity,
                String.valueOf(recordId)).execute();
    }

    final void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the view is torn down, loadTask is cancelled if one is held and not already
        // cancelled.
        if(loadTask != null && !loadTask.isCancelled()){
            loadTask.cancel(true);
        }
    }
}
