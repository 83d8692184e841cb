/*
 * Walks the user through a list of name conflicts for folders and then files. For each item the
 * user chooses to keep or replace, records the choice in the shared DuplicateFileHolder and
 * reports the finished result lists to the listener. Folders and files are numbered as one
 * sequence: folders take indices 0 to folderCount-1, and files follow. currentIndex points at the
 * item on screen. With the apply-to-rest box checked, one press records the same choice for every
 * remaining item and finishes.
 */
package com.pelvara.app.oa.networkdisk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.model.DuplicateFileHolder;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.List;

/**
 * 逐个确认重复的文件夹和文件是保留还是替换
 *
 * @see CopyFileConfirmDialog
 */
public class DuplicateConfirmDialog<FOLDER, FILE> extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView ivMoveFileIcon, ivSameFileIcon;
    private TextView tvSameFileName, tvSameFileLength, tvSameFileTime, tvSameFileDes;
    private TextView tvMoveFileName, tvMoveFileLength, tvMoveFileTime, tvMoveFileDes;
    private TextView tvTitle;
    private TextView tvCount;
    private CheckBox checkBox;
    private RelativeLayout llChoose;
    /**
     * Holds both the conflict lists and the result arrays that handleChoice fills and
     * finishWithResult hands to the listener.
     */
    private DuplicateFileHolder<FOLDER, FILE> duplicateHolder;

    /**
     * Position in the combined folder-then-file sequence. It only moves forward, and it is set to
     * the total once everything is recorded.
     */
    private int currentIndex;

    public DuplicateConfirmDialog(Context context, DuplicateFileHolder<FOLDER, FILE> duplicateHolder) {
        super(context, R.style.myalertdialog);
        this.duplicateHolder = duplicateHolder;
        Window window = getWindow();
        if (window != null)
            window.setGravity(Gravity.CENTER);
    }

    /**
     * Example with 2 folders and 3 files: at index 1 with the box unchecked, folder 1 is recorded,
     * the index becomes 2, and file 0 is shown next. At index 1 with the box checked, folder 1 and
     * all 3 files are recorded, and the index jumps to 5.
     */
    private void handleChoice(View view, int keepOrIgnore) {
        int sizeFolder = CollectionUtils.size(duplicateHolder.mDuplicateFolders);
        int sizeFile = CollectionUtils.size(duplicateHolder.mDuplicateFiles);
        if (currentIndex < sizeFolder) {
            if (checkBox.isChecked()) {
                // 重复的文件夹和文件一次性处理完成
                duplicateHolder.addFoldersToResult(duplicateHolder.mDuplicateFolders.subList(currentIndex, sizeFolder), keepOrIgnore);
                // The whole file list is taken, because no file has been handled yet while the
                // index is still inside the folders.
                duplicateHolder.addFilesToResult(duplicateHolder.mDuplicateFiles, keepOrIgnore);
                currentIndex = sizeFolder + sizeFile;
                finishWithResult(view, duplicateHolder, keepOrIgnore);
            } else {
                duplicateHolder.addFolderToResult(duplicateHolder.mDuplicateFolders.get(currentIndex), keepOrIgnore);
                currentIndex++;
                // The last single choice reports the result. Otherwise the next item is drawn in
                // the same dialog.
                if (currentIndex == sizeFolder + sizeFile)
                    finishWithResult(view, duplicateHolder, keepOrIgnore);
                else
                    bindCurrentItem();
            }
        } else if (currentIndex < sizeFolder + sizeFile) {
            if (checkBox.isChecked()) {
                // The file index is currentIndex minus the folder count. With 2 folders, index 3
                // means file 1.
                duplicateHolder.addFilesToResult(duplicateHolder.mDuplicateFiles.subList(currentIndex - sizeFolder, sizeFile), keepOrIgnore);
                currentIndex = sizeFolder + sizeFile;
                finishWithResult(view, duplicateHolder, keepOrIgnore);
                dismiss();
            } else {
                duplicateHolder.addFileToResult(duplicateHolder.mDuplicateFiles.get(currentIndex - sizeFolder), keepOrIgnore);
                currentIndex++;
                if (currentIndex == sizeFolder + sizeFile)
                    finishWithResult(view, duplicateHolder, keepOrIgnore);
                else
                    bindCurrentItem();
            }
        } else {
            // Reached when every item has already been recorded, for example when no listener
            // dismissed the dialog after the last item. It only reports the result.
            finishWithResult(view, duplicateHolder, keepOrIgnore);
        }
    }

    /**
     * Shows a folder while the index is inside the folder list, and otherwise shows the file at
     * the offset after the folders. The length views are made visible only for files.
     */
    private void bindCurrentItem() {
        if (duplicateHolder.mDuplicateFolders != null && currentIndex < duplicateHolder.mDuplicateFolders.size()) {
            DuplicateFileHolder.FileInfoHolder holder = DuplicateFileHolder.FileInfoHolder.build(duplicateHolder.mDuplicateFolders.get(currentIndex));
            tvMoveFileName.setText(holder.currentName);
            tvSameFileName.setText(holder.existName);
            tvMoveFileTime.setText(DateUtils.formatDateTime(holder.currentCreatedAt));
            tvSameFileTime.setText(DateUtils.formatDateTime(holder.existCreatedAt));
            ivMoveFileIcon.setBackgroundResource(R.drawable.folder_icon_share);
            ivSameFileIcon.setBackgroundResource(R.drawable.folder_icon_share);
            tvTitle.setText(R.string.copy_same_folders);
        } else if (duplicateHolder.mDuplicateFiles != null && duplicateHolder.mDuplicateFiles.size() > 0) {
            DuplicateFileHolder.FileInfoHolder holder = DuplicateFileHolder.FileInfoHolder.build(duplicateHolder.mDuplicateFiles.get(currentIndex - duplicateHolder.mDuplicateFolders.size()));
            tvMoveFileName.setText(holder.currentName);
            tvSameFileName.setText(holder.existName);
            tvMoveFileTime.setText(DateUtils.formatDateTime(holder.currentCreatedAt));
            tvSameFileTime.setText(DateUtils.formatDateTime(holder.existCreatedAt));
            ivMoveFileIcon.setBackgroundResource(FileTools.getFileIcon(holder.currentName));
            // Both icons are chosen from the incoming item's name.
            ivSameFileIcon.setBackgroundResource(FileTools.getFileIcon(holder.currentName));
            tvTitle.setText(R.string.copy_same_files);
            tvMoveFileLength.setVisibility(View.VISIBLE);
            tvSameFileLength.setVisibility(View.VISIBLE);

            // The lengths are turned into text and parsed back with StringUtils.toLong before
            // being formatted.
            String moveFileLength = String.valueOf(holder.currentLength);
            String sameFileLength = String.valueOf(holder.existLength);
            tvMoveFileLength.setText(formatSize(StringUtils.toLong(moveFileLength)));
            tvSameFileLength.setText(formatSize(StringUtils.toLong(sameFileLength)));
        }
        // Counts the items from the current one to the end of duplicatedSize(). With a size of 5
        // and index 2, left is 3, so the row shows "2" other items. On the last item the row is
        // hidden.
        int left = duplicateHolder.duplicatedSize() - currentIndex;
        if (left > 1) {
            llChoose.setVisibility(View.VISIBLE);
            tvCount.setText(String.valueOf(left - 1));
        } else
            llChoose.setVisibility(View.GONE);
    }

    /**
     * Uses 1024-based units with one decimal. 1536 gives "1.5K", 2621440 gives "2.5M", and
     * negative values give "0B".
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
        tvMoveFileDes = findViewById(R.id.tv_movefile_des);
        tvMoveFileLength = findViewById(R.id.tv_movefile_length);
        tvMoveFileTime = findViewById(R.id.tv_movefile_time);
        tvSameFileName = findViewById(R.id.tv_samefile_name);
        tvSameFileDes = findViewById(R.id.tv_samefile_des);
        tvSameFileLength = findViewById(R.id.tv_samefile_length);
        tvSameFileTime = findViewById(R.id.tv_samefile_time);
        tvTitle = findViewById(R.id.tv_title);
        llChoose = findViewById(R.id.ll_choose);
        checkBox = findViewById(R.id.iv_checkbox);

        tvCount = findViewById(R.id.tv_count);
        // The box starts checked, so by default the first press settles every remaining conflict.
        checkBox.setChecked(true);
        findViewById(R.id.persist).setOnClickListener(this);
        findViewById(R.id.replace).setOnClickListener(this);
        findViewById(R.id.cancell).setOnClickListener(this);
    }

    // keepOrIgnore: 2 替换, 1 保留
    private void finishWithResult(View view, DuplicateFileHolder<FOLDER, FILE> duplicateHolder, int keepOrIgnore) {
        // With no listener set, nothing is reported and the dialog stays open. A later press then
        // reaches the final branch of handleChoice. Any value other than 1 or 2 notifies nothing
        // but still dismisses.
        if (listener != null) {
            if (keepOrIgnore == 2) {
                listener.onReplace(view, duplicateHolder.mDuplicateFolderResult, duplicateHolder.mDuplicateFileResult);
            } else if (keepOrIgnore == 1) {
                listener.onKeep(view, duplicateHolder.mDuplicateFolderResult, duplicateHolder.mDuplicateFileResult);
            }
            dismiss();
        }
    }

    /**
     * Both result callbacks receive the holder's accumulated folder and file results. onCancel
     * receives none.
     */
    public interface DialogClickListener<FOLDER, FILE> {
        void onReplace(View view, SparseArray<List<FOLDER>> foldersResult, SparseArray<List<FILE>> filesResult);

        void onCancel(View view);

        void onKeep(View view, SparseArray<List<FOLDER>> foldersResult, SparseArray<List<FILE>> filesResult);
    }

    private DialogClickListener<FOLDER, FILE> listener;

    /**
     * Has an effect only after onCreate has bound the views. The text goes into the incoming
     * item's description view.
     */
    public void setDescription(CharSequence des) {
        if (tvSameFileDes != null) {
            tvMoveFileDes.setText(des);
        }
    }

    public void setDialogClickListener(DialogClickListener<FOLDER, FILE> listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.replace) {
            handleChoice(view, 2);
        } else if (view.getId() == R.id.persist) {
            handleChoice(view, 1);
        } else if (view.getId() == R.id.cancell) {
            // Cancel dismisses whether or not a listener is set. Choices recorded so far are not
            // reported.
            if (listener != null) {
                listener.onCancel(view);
            }
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copyfileconfirmdialog);
        initViews();
        // Draws the item at currentIndex, which is 0 on first creation.
        bindCurrentItem();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Before onCreate the view is null, so the call is ignored. Dialog's own setTitle is not
        // called, and bindCurrentItem overwrites this text whenever it shows the next item.
        if (tvTitle != null)
            tvTitle.setText(title);
    }
}
