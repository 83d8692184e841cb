/*
 * Shows the user's files in a pull-to-refresh list grouped under date section headers, for the
 * host FileCenterActivity. onCreate reads the _type and _targetid arguments and computes the day
 * boundaries. onCreateView builds the list, passes fileType to the adapter and starts
 * FileCenterLoadFilesTask. addFiles rebuilds or extends the files, sectionTitles and
 * sectionPositions lists the adapter was given, and onChoose toggles a file in selectedIds and
 * selectedFiles. Pull-down reloads through FileCenterRefreshFilesTask, kept in loadTask so
 * onDestroy can cancel it, and pull-up loads the page after the last record id.
 */
package com.pelvara.oa.fragment;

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

import com.pelvara.oa.FileCenterActivity;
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

public class MyFileCenterFragment extends Fragment implements OnChooseListener,
        OnRefreshListener<PinnedHeaderListView> {

    /**
     * Header labels in bucket order, newest first; addFiles ties each index to one time range.
     */
    public static final String[] dateLabels = {"今天", "昨天", "一周内", "一个月内", "一个月前"};
    PullToRefreshPinnedListView pullToRefreshList;
    PinnedHeaderListView pinnedListView;
    PinnedHeaderFileListAdapter adapter;
    FileCenterActivity activity;
    /**
     * Set on each pull-down refresh and cancelled in onDestroy if still active.
     */
    FileCenterRefreshFilesTask loadTask;
    ProgressDialog progressDialog;
    private ArrayList<MyFileModel> modelList = new ArrayList<MyFileModel>();
    List<MyFile> files = new ArrayList<MyFile>();
    /**
     * Selected files in selection order, summed for the size text and kept in step with
     * selectedIds by onChoose.
     */
    List<MyFile> selectedFiles = new ArrayList<MyFile>();
    /**
     * Parallel to sectionTitles: entry i is the adapter position of the first row under
     * sectionTitles[i].
     */
    List<Integer> sectionPositions = new ArrayList<Integer>();
    List<String> sectionTitles = new ArrayList<String>();
    private List<Long> selectedIds = new ArrayList<Long>();
    /**
     * Epoch millisecond starts of the date buckets, fixed once in onCreate.
     */
    long todayStart = 0, yesterdayStart = 0, weekStart = 0, monthStart = 0;
    // 1 shows the bottom bar with the confirm button
    private int mode = 2;
    Handler handler = new MessageHandler(this);
    private TextView sizeText;
    private Button confirmButton;
    /**
     * File category from the _type argument, handed to the adapter.
     */
    int fileType;
    String targetId;

    void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    // Groups the loaded files under date section headers; append keeps the current list
    void addFiles(boolean append, List<MyFile> list) {
        // Null or empty pages leave rows and headers untouched and skip the adapter notify.
        if (list != null && list.size() != 0) {
            int offset;
            // A fresh load clears everything; an append numbers header positions after the
            // existing rows, e.g. with 40 rows present a header on the page's first row lands at
            // 40.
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
                // Half-open ranges tested newest first; each label is recorded once, at the first
                // row that falls in it, so rows of a bucket already seen, including rows from a
                // later page, add no header.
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
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the first page, id -1 with 20 items, answered through FileCenterListCallback.
     */
    void requestFileList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", -1);
        params.put("count", 20);
        MyFileListApi api = new MyFileListApi(params);
        new PelvaraSyncHttpResponseHandler(api, new FileCenterListCallback(this));
        PelvaraRestClient.execute(api);
    }

    void scrollListUp() {
        // Scrolls the list view 10 pixels upward.
        pinnedListView.scrollBy(0, -10);
    }

    void showProgressDialog() {
        // Built once and reused; it ignores touches outside and is not shown while the activity is
        // finishing or already showing.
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

    /**
     * Toggles the file at this position by record id, with no cap on the number of picks; the view
     * is cast to the row's choose-mark ImageView.
     */
    @Override
    public final void onChoose(View view, int position) {
        MyFile mFile = files.get(position);
        ImageView image = (ImageView) view;
        if (selectedIds.contains(files.get(position).getRecordid())) {
            selectedIds.remove(files.get(position).getRecordid());
            selectedFiles.remove(mFile);
            image.setImageResource(R.drawable.icon_socialcircle_unchoosed);
        } else {
            selectedIds.add(files.get(position).getRecordid());
            selectedFiles.add(mFile);
            image.setImageResource(R.drawable.icon_socialcircle_choosed);
        }
        // 确定 with no picks, otherwise the count in full-width brackets, such as 确定（2）;
        // confirmButton and sizeText are only assigned when mode is 1.
        confirmButton.setText(selectedFiles.size() == 0 ? "确定" : "确定（" + selectedFiles.size() + "）");
        sizeText.setText(buildSizeText());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a FileCenterActivity, and arguments must be set, since getArguments is
        // used without a null check.
        activity = (FileCenterActivity) getActivity();
        fileType = getArguments().getInt("_type");
        targetId = getArguments().getString("_targetid");
        // Boundaries step back from local midnight T: yesterday is T minus 1 day, week T minus 8
        // days, month T minus 38 days.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_file_center, null);
        RelativeLayout buttomLayout = root.findViewById(R.id.social_bottom_layout);
        // mode starts at 2 and no method in this class changes it.
        if (mode == 1) {
            buttomLayout.setVisibility(View.VISIBLE);
            sizeText = root.findViewById(R.id.social_send_subtext);
            confirmButton = root.findViewById(R.id.social_send_button);
            confirmButton.setOnClickListener(new ConfirmClickListener(this));
        }
        pullToRefreshList = root.findViewById(R.id.list);
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshList.setOnRefreshListener(this);
        pinnedListView = pullToRefreshList.getRefreshableView();
        pinnedListView.setEmptyView(root.findViewById(R.id.empty));
        // The adapter shares the fragment's lists, which addFiles and onChoose change in place,
        // and also gets fileType.
        adapter = new PinnedHeaderFileListAdapter(mode, getActivity(), files, sectionTitles, sectionPositions, selectedIds, fileType);
        adapter.setOnChooseListener(this);
        pinnedListView.setAdapter(adapter);
        pinnedListView.setOnScrollListener(adapter);
        pinnedListView.setPinnedHeaderView(LayoutInflater.from(activity).inflate(R.layout.pinned_header_file_list_item,
                pinnedListView, false));
        pinnedListView.setOnItemClickListener(new ItemClickListener(this));
        // The initial load starts on every view creation.
        new FileCenterLoadFilesTask(this, activity).execute();
        return root;
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Any result for request code 1 redraws the list, whatever the result code.
        if (requestCode == 1) {
            adapter.notifyDataSetChanged();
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
        // Stops a pull-down refresh that is still running when the fragment is destroyed.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    /**
     * Adds up getFsize over the selection, e.g. 500 and 1500 give 2000, and formats the total with
     * getSizeString for both places in the text.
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

    @Override
    public final void onPullDownToRefresh() {
        pinnedListView.setHeaderViewVisible(8);
        // In mode 1 a reload also drops the current selection and resets the size line to the
        // select tip.
        if (mode == 1) {
            selectedFiles.clear();
            selectedIds.clear();
            sizeText.setText(activity.getResources().getString(R.string.select_tip));
        }
        // Stored so onDestroy can cancel it.
        loadTask = new FileCenterRefreshFilesTask(this, activity);
        loadTask.execute();
    }

    @Override
    public final void onPullUpToRefresh() {
        // The cursor for the next page is the last loaded record id, or -1 when the list is empty.
        String record = files.isEmpty() ? "-1" : String.valueOf(files.get(files.size() - 1).getRecordid());
        new FileCenterLoadMoreFilesTask(this, activity, record).execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
