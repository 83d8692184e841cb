/*
 * Shows a confirmation dialog for a copy that hit name conflicts, putting one incoming item beside
 * the existing item it clashes with. The constructor stores the response model, and onCreate
 * inflates the layout, looks up the views and then fills them from that model. Only the first
 * conflict is shown, and folders win over files when both lists have entries. Choosing keep,
 * replace or cancel is only forwarded to the registered listener.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

public class CopyFileConfirmDialog extends Dialog implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private ImageView ivMoveFileIcon,ivSameFileIcon;
    private TextView tvSameFileName,tvSameFileLength,tvSameFileTime;
    private TextView tvMoveFileName,tvMoveFileLength,tvMoveFileTime;
    private TextView tvTitle;
    private TextView tvCount;
    private RelativeLayout llChoose;
    /**
     * Supplies the conflict lists; bindData reads only their first entries and their sizes.
     */
    private CopyFilesResponseModel model;
    public CopyFileConfirmDialog(Context context,CopyFilesResponseModel model) {
        super(context, R.style.myalertdialog);
        this.model = model;
        // The gravity can be set before onCreate because the dialog's window already exists once
        // the Dialog constructor has run.
        getWindow().setGravity(Gravity.CENTER);
    }
    /**
     * Needs initViews to have run first, since every view field it touches is null until then.
     */
    private void bindData() {

        // The folder branch fills name, time, the fixed folder icon and the title, and never shows
        // the length views. The file branch runs only when there are no folders at all.
        if(model.folders != null && model.folders.size() > 0) {

            tvMoveFileName.setText(model.folders.get(0).toMoveOrCopy.name);
            tvSameFileName.setText(model.folders.get(0).exist.name);
            tvMoveFileTime.setText(DateUtils.formatDateTime(model.folders.get(0).toMoveOrCopy.createdOrUpdatedAt));
            tvSameFileTime.setText(DateUtils.formatDateTime(model.folders.get(0).exist.createdOrUpdatedAt));
            ivMoveFileIcon.setBackgroundResource(R.drawable.folder_icon_share);
            ivSameFileIcon.setBackgroundResource(R.drawable.folder_icon_share);
            tvTitle.setText(R.string.copy_same_folders);

        } else if(model.files != null && model.files.size() > 0) {

            tvMoveFileName.setText(model.files.get(0).toMoveOrCopy.name);
            tvSameFileName.setText(model.files.get(0).exist.name);
            // Files are dated by createdAt, while folders above use createdOrUpdatedAt.
            tvMoveFileTime.setText(DateUtils.formatDateTime(model.files.get(0).toMoveOrCopy.createdAt));
            tvSameFileTime.setText(DateUtils.formatDateTime(model.files.get(0).exist.createdAt));

            // Each side gets its own icon, picked by FileTools from its own name.
            ivMoveFileIcon.setBackgroundResource(FileTools.getFileIcon(model.files.get(0).toMoveOrCopy.name));
            ivSameFileIcon.setBackgroundResource(FileTools.getFileIcon(model.files.get(0).exist.name));

            tvTitle.setText(R.string.copy_same_files);
            tvMoveFileLength.setVisibility(View.VISIBLE);
            tvSameFileLength.setVisibility(View.VISIBLE);

            // The length is turned into text and parsed back with StringUtils.toLong before
            // formatSize gets it.
            String sameFileLength = String.valueOf(model.files.get(0).exist.length);
            String moveFileLength = String.valueOf(model.files.get(0).toMoveOrCopy.length);
            tvMoveFileLength.setText(formatSize(StringUtils.toLong(moveFileLength)));
            tvSameFileLength.setText(formatSize(StringUtils.toLong(sameFileLength)));
        }
        // The extra-items row counts only the list that was displayed. With 3 folders it shows
        // "2". With 1 folder it is hidden even when files are also in conflict. Files need at
        // least 2 entries for the row to appear.
        if (model.folders != null && model.folders.size() > 0) {
            llChoose.setVisibility(model.folders.size() > 1 ? View.VISIBLE : View.GONE);
            tvCount.setText(String.valueOf(model.folders.size() - 1));
        } else if (model.files != null && model.files.size() > 1) {
            llChoose.setVisibility(View.VISIBLE);
            tvCount.setText(String.valueOf(model.files.size() - 1));
        } else {
            llChoose.setVisibility(View.GONE);
        }
    }
    /**
     * Uses 1024-based units with one decimal. 500 gives "500B", 1536 gives "1.5K", 2621440 gives
     * "2.5M", and any negative value gives "0B". The largest constant, 1024*1024*1024, still fits
     * in an int.
     */
    private String formatSize(long size) {
        if (size < 0) {
            return "0B";
        } else if (size < 1024) {
            return String.format("%dB", size);
        } else if (size >= 1024 && size < 1024 * 1024) {
            double sizeKb = size * 1.0 / 1024;
            return String.format("%.1fK", sizeKb);
        } else if (size >= 1024 * 1024
                && size < 1024 * 1024 * 1024) {
            double sizeMb = size * 1.0 / (1024 * 1024);
            return String.format("%.1fM", sizeMb);
        } else if (size >= 1024 * 1024 * 1024) {
            double sizeGb = size * 1.0 / (1024 * 1024 * 1024);
            return String.format("%.1fG", sizeGb);
        }
        return "";
    }
    private void initViews() {
        ivMoveFileIcon = findViewById(R.id.iv_movefile_icon);
        ivSameFileIcon = findViewById(R.id.iv_samefile_icon);
        tvMoveFileName = findViewById(R.id.tv_movefile_name);
        tvMoveFileLength = findViewById(R.id.tv_movefile_length);
        tvMoveFileTime = findViewById(R.id.tv_movefile_time);
        tvSameFileName = findViewById(R.id.tv_samefile_name);
        tvSameFileLength = findViewById(R.id.tv_samefile_length);
        tvSameFileTime = findViewById(R.id.tv_samefile_time);
        tvTitle = findViewById(R.id.tv_title);
        llChoose = findViewById(R.id.ll_choose);
        CheckBox checkBox = findViewById(R.id.iv_checkbox);
        // The apply-to-rest box starts checked, and this class never reads it back.
        checkBox.setChecked(true);
        tvCount = findViewById(R.id.tv_count);
        findViewById(R.id.persist).setOnClickListener(this);
        findViewById(R.id.replace).setOnClickListener(this);
        findViewById(R.id.cancell).setOnClickListener(this);
    }
    /**
     * The dialog never dismisses itself on a button press, so each callback has to close it if
     * that is wanted.
     */
    public interface dialogClickListner {
        public void onReplace(View view);
        public void onCancel(View view);
        public void onKeep(View view);
    }
    private dialogClickListner listener;
    public void setDialogClickListener(dialogClickListner listener) {
        this.listener = listener;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }
    @Override
    public void onClick(View view) {
        // A press does nothing when no listener is set.
        if(view.getId() == R.id.replace) {
            if(listener != null) {
                listener.onReplace(view);
            }
        } else if(view.getId() == R.id.persist) {
            if(listener != null) {
                listener.onKeep(view);
            }
        } else if(view.getId() == R.id.cancell) {
            if(listener != null) {
                listener.onCancel(view);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById looks up views in this
        // content.
        setContentView(R.layout.copyfileconfirmdialog);
        initViews();
        bindData();
    }
}
