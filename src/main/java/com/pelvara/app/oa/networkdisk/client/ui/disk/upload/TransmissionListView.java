/*
 * Lays out upload rows in two stacked sections, in-progress uploads above finished ones. Each
 * section is a vertical LinearLayout whose first child is a header row. mDataSource maps upload id
 * to its row and is the index used to add, update, move and delete rows. updateDataSource turns
 * unknown ids into new rows and updates known ones in place, after which the row calls
 * statusChange. When a row has synced and nothing is uploading or waiting, synced rows move from
 * the upper section to the lower one, and refreshSection recomputes the header counts and the
 * empty view.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Task;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.db.UploadFileManager;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class TransmissionListView extends LinearLayout implements NotifyStatusChange {

    private LayoutInflater mInflater;

    /**
     * 正在传送
     */
    private LinearLayout mUploadingLayout;
    private View mUploadingSection;
    /**
     * 已经传送
     */
    private LinearLayout mUploadedLayout;
    private View mUploadedSection;

    /**
     * 保存传送的进入管理
     */
    private Map<Long, TransmissionItemView> mDataSource = new LinkedHashMap<>();

    /**
     * Optional. When set, refreshSection puts it at the top while both sections are empty.
     */
    private View mEmptyView;

    /**
     * Given only to rows placed in the uploaded section.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    public TransmissionListView(Context context) {
        super(context);
        init();
    }

    public TransmissionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransmissionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Synced records go to the lower section with the click listener, and the rest go to the upper
     * one. The second setLayoutIndex argument records the section id used later by moves and
     * deletes. Unsynced records whose upload already succeeded are sent to the service again. The
     * map entry is written last and replaces any earlier row under the same id.
     */
    private void addTransmission(UploadFiles uploadFiles) {
        TransmissionItemView transmissionItemView = new TransmissionItemView(getContext(), this, uploadFiles);
        if (uploadFiles.syncSuccess()) {
            transmissionItemView.setOnItemClickListener(onItemClickListener);
            mUploadedLayout.addView(transmissionItemView.getView());
            transmissionItemView.setLayoutIndex(mUploadedLayout.indexOfChild(transmissionItemView.getView()), R.id.uploaded_layout);
        } else {
            mUploadingLayout.addView(transmissionItemView.getView());
            transmissionItemView.setLayoutIndex(mUploadingLayout.indexOfChild(transmissionItemView.getView()), R.id.uploading_layout);
            //任务重启
            if (transmissionItemView.getFiles().uploadedSuccess()) {
                UploadService.startRetryUpload(getContext(), uploadFiles);
            }
        }
        mDataSource.put(uploadFiles.id, transmissionItemView);
    }

    /**
     * Removes the view from whichever section the stored id names. The map entry is dropped even
     * if the view removal failed.
     */
    private void deleteTransmission(UploadFiles uploadFiles) {
        TransmissionItemView itemView = mDataSource.get(uploadFiles.id);
        if (R.id.uploaded_layout == itemView.getLayoutIndex()) {
            try {
                mUploadedLayout.removeView(itemView.getView());
            } catch (Exception exception) {
                App.showToast("啊哦，删除出错了～");
                PelvaraLog.error(TransmissionListView.class, "ERROR delete uploaded layout", exception);
            }
        } else if (R.id.uploading_layout == itemView.getLayoutIndex()) {
            try {
                mUploadingLayout.removeView(itemView.getView());
            } catch (Exception exception) {
                App.showToast("啊哦，删除出错了～");
                PelvaraLog.error(TransmissionListView.class, "ERROR delete uploading layout", exception);
            }
        }
        mDataSource.remove(uploadFiles.id);
    }

    /**
     * Returns true as soon as one row is uploading or waiting. statusChange uses it to hold back
     * the move of synced rows.
     */
    private boolean hasUploadingOrWaitingTransmission() {
        for (Map.Entry<Long, TransmissionItemView> itemViewEntry : mDataSource.entrySet()) {
            TransmissionItemView itemView = itemViewEntry.getValue();
            if (itemView.getFiles().uploading() || itemView.getFiles().waiting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The uploading section is built first, so it sits on top. LayoutTransition animates rows
     * being added and removed.
     */
    private void init() {
        mInflater = LayoutInflater.from(getContext());
        setOrientation(VERTICAL);
        setLayoutTransition(new LayoutTransition());
        initUploadingLayout();
        initUploadedLayout();
    }

    private void initUploadedLayout() {
        mUploadedLayout = new LinearLayout(getContext());
        mUploadedLayout.setOrientation(VERTICAL);
        mUploadedSection = mInflater.inflate(R.layout.upload_section_row, null);
        mUploadedLayout.addView(mUploadedSection);
        addView(mUploadedLayout);
    }

    private void initUploadingLayout() {
        mUploadingLayout = new LinearLayout(getContext());
        mUploadingLayout.setOrientation(VERTICAL);
        addView(mUploadingLayout);
        mUploadingSection = mInflater.inflate(R.layout.upload_section_row, null);
        mUploadingLayout.addView(mUploadingSection);
    }

    /**
     * Child counts include the header, so 0 or 1 means the section has no items, and displayed
     * counts subtract one. viewStatus is zero only when both sections are empty. An empty upper
     * section gives 0x0F, and 0x0F & 0xF0 = 0 if the lower is empty too, while a nonempty upper
     * section gives 0xFF & 0xF0 = 0xF0.
     */
    private void refreshSection() {
        int viewStatus;
        final int UPLOADING_SECTION = 0xFF;
        final int UPLOADING_SECTION_ITEM = 0xF0;
        final int UPLOADED_SECTION = 0x0F;

        int uploadingItemCount = mUploadingLayout.getChildCount();
        int uploadedItemCount = mUploadedLayout.getChildCount();

        //没有正在传送
        if (uploadingItemCount == 1 || uploadingItemCount == 0) {
            mUploadingSection.setVisibility(View.GONE);
            viewStatus = UPLOADED_SECTION;
        } else {
            mUploadingSection.setVisibility(View.VISIBLE);
            updateSection(mUploadingSection, String.format(getResources().getString(R.string.uploading), mUploadingLayout.getChildCount() - 1));
            viewStatus = UPLOADING_SECTION;
        }

        // The uploaded section hides its whole layout, whereas the uploading section hides only
        // its header.
        if (uploadedItemCount == 1 || uploadedItemCount == 0) {
            mUploadedLayout.setVisibility(View.GONE);
            viewStatus &= UPLOADING_SECTION_ITEM;
        } else {
            mUploadedLayout.setVisibility(View.VISIBLE);
            updateSection(mUploadedSection, String.format(getResources().getString(R.string.complete_upload), mUploadedLayout.getChildCount() - 1));
        }

        // 两个分组都为空时显示空视图
        if (mEmptyView != null) {
            if (viewStatus == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
                // A view may have only one parent, so the empty view is detached first and then
                // put at index 0.
                if (mEmptyView.getParent() != null) {
                    ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
                }
                addView(mEmptyView, 0);
            } else {
                removeViewInLayout(mEmptyView);
            }
        }
    }


    /**
     * 传送完成的状态切换
     */
    private void transformSuccessTransmission() {
        // Moves synced rows that are still in the upper section. They are removed through the
        // iterator and re-added only after the loop, because addTransmission writes to mDataSource
        // during iteration otherwise. Each re-add builds a new row object that lands in the lower
        // section.
        mUploadingLayout.setLayoutTransition(new LayoutTransition());
        mUploadedLayout.setLayoutTransition(new LayoutTransition());
        Iterator<Map.Entry<Long, TransmissionItemView>> mIterator = mDataSource.entrySet().iterator();
        List<TransmissionItemView> mSources = new ArrayList<>();
        while (mIterator.hasNext()) {
            TransmissionItemView itemView = mIterator.next().getValue();
            if (itemView.getFiles().syncSuccess() && itemView.getLayoutIndex() == R.id.uploading_layout) {
                mUploadingLayout.removeView(itemView.getView());
                mIterator.remove();
                mSources.add(itemView);
            } else {
                itemView.setIndex(mUploadingLayout.indexOfChild(itemView.getView()));
            }
        }
        for (TransmissionItemView itemView : mSources) {
            addTransmission(itemView.getFiles());
        }
        refreshSection();
    }

    private void updateSection(View sectionView, String text) {
        TextView textView = sectionView.findViewById(R.id.row_title);
        if (textView == null) return;
        textView.setText(text);
    }

    private void updateTransmission(UploadFiles uploadFiles) {
        TransmissionItemView transmissionItemView = mDataSource.get(uploadFiles.id);
        transmissionItemView.updateFiles(uploadFiles);
    }

    /**
     * Collects the row records on the calling thread, then saves each one through
     * UploadFileManager on a background thread.
     */
    public void dumpTransmissionData() {
        final List<UploadFiles> mFiles = new ArrayList<>();
        for (TransmissionItemView itemView : mDataSource.values()) {
            mFiles.add(itemView.getFiles());
        }
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (UploadFiles files : mFiles) {
                    UploadFileManager.getInstance().save(files);
                }
                return null;
            }
        });
    }

    /**
     * Expects an id that is already in the map, namely the key rows are stored under.
     */
    public UploadFiles getUploadFilesByFileId(long fileId) {
        return mDataSource.get(fileId).getFiles();
    }

    public void setEmptyView(View view) {
        this.mEmptyView = view;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A synced row triggers the move only when nothing is uploading or waiting. Otherwise the
     * method returns early and skips the rest, including refreshSection. Deleted uploads lose
     * their row, and the upper header count is refreshed.
     */
    @Override
    public void statusChange(TransmissionItemView transmissionItemView) {
        if (transmissionItemView.getFiles().syncSuccess()) {
            if (hasUploadingOrWaitingTransmission()) {
                return;
            }
            transformSuccessTransmission();
        }
        if (transmissionItemView.getFiles().uploadFileDeleted()) {
            deleteTransmission(transmissionItemView.getFiles());
            updateSection(mUploadingSection, String.format(getResources().getString(R.string.uploading), mUploadingLayout.getChildCount() - 1));
        }
        refreshSection();
    }

    /**
     * 更新数据集
     *
     * @param uploadFiles 文件上传数据
     */
    public void updateDataSource(List<UploadFiles> uploadFiles) {
        // Passes each record through the single-item form, then refreshes the sections once at the
        // end.
        for (UploadFiles files : uploadFiles) {
            updateDataSource(files);
        }
        refreshSection();
    }

    /**
     * 更新数据集
     *
     * @param uploadFiles 文件上传数据
     */
    public void updateDataSource(UploadFiles uploadFiles) {
        PelvaraLog.debug(TransmissionListView.class, "update data changed");
        // This form does not refresh the sections itself. Existing rows get that through
        // updateFiles and statusChange.
        if (mDataSource.containsKey(uploadFiles.id)) {
            updateTransmission(uploadFiles);
        } else {
            addTransmission(uploadFiles);
        }
    }
}
