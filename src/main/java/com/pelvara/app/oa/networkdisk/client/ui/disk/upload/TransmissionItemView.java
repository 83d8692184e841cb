/*
 * Builds and updates one upload row. The constructor inflates the row and caches its child views
 * once, and both getView and updateFiles rerun bindData, which paints the icon, progress, status
 * texts and buttons from the held UploadFiles. updateFiles copies new values into that same
 * object, so click handlers created by earlier binds read the current status. After each update
 * the owning list is told through NotifyStatusChange so it can move or remove the row. Button
 * clicks become start, pause, cancel or delete requests to UploadService, chosen by status.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.UploadFiles;
import com.pelvara.app.oa.file.utils.SimpleImageLoader;
import com.pelvara.app.oa.networkdisk.utils.FileTools;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.io.File;

public class TransmissionItemView {

    private Context context;
    /**
     * Holds the layout id of the section the row was placed in, not a child position. The list
     * compares it with R.id.uploaded_layout and R.id.uploading_layout.
     */
    private int layoutIndex;
    private View rootView;
    private UploadFiles files;
    private NotifyStatusChange listener;
    private ItemViewHolder holder;
    private AdapterView.OnItemClickListener itemClickListener;

    public TransmissionItemView(Context context, NotifyStatusChange listener, UploadFiles uploadFiles) {
        this.context = context;
        this.files = uploadFiles;
        // Inflated without a parent, because the list attaches the view to one of its section
        // layouts itself.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.transmission_item, null);
        this.listener = listener;
        this.holder = new ItemViewHolder(rootView);
    }

    /**
     * Recomputes every visible part of the row from files and replaces the click listeners, so it
     * can run again on each change.
     */
    private void bindData() {
        final UploadFiles uploadFiles = files;
        final int progress;
        // Image files show a thumbnail of the local file, scaled to folder_cell_icon_width on both
        // sides. Other files show an icon resource picked from the file name.
        if (NetDiskFileUtils.isImageName(uploadFiles.fileName)) {
            SimpleImageLoader loader = SimpleImageLoader.create();
            loader.setPlaceholderImage(R.drawable.photo);
            loader.setFailureImage(R.drawable.photo);
            loader.resize(App.context.getResources().getDimensionPixelSize(R.dimen.folder_cell_icon_width), App.context.getResources().getDimensionPixelSize(R.dimen.folder_cell_icon_width));
            loader.setUri(Uri.fromFile(new File(uploadFiles.fileLocalPath)));
            loader.into(holder.icon);
            loader.load();
        } else {
            SimpleImageLoader loader = SimpleImageLoader.create();
            loader.setResourceId(FileTools.getFileIcon(uploadFiles.fileName));
            loader.into(holder.icon);
            loader.load();
        }
        holder.fileName.setText(uploadFiles.fileName);
        // A zero total size shows 0 percent rather than dividing by zero. Otherwise 512 of 2048
        // bytes gives 512 * 100 / 2048 = 25. The multiply comes before the integer divide, so the
        // fraction is not truncated to 0.
        if (uploadFiles.fileTotalSize.longValue() != 0) {
            progress = (int) (uploadFiles.sendedCount * 100 / uploadFiles.fileTotalSize);
        } else {
            progress = 0;
        }
        holder.progressBar.setProgress(progress);

        // Sets the two status texts by status code. Codes not listed keep the texts from the
        // previous bind.
        switch (StringUtils.toInt(uploadFiles.status)) {
            case 1:
                holder.leftText.setText("上传错误");
                holder.rightText.setText("");
                break;
            case 0:
                holder.leftText.setText("上传成功");
                holder.rightText.setText("同步中...");
                break;
            case 5:
                holder.leftText.setText("等待中");
                holder.rightText.setText("");
                break;
            case 2:
                holder.leftText.setText("已暂停");
                holder.rightText.setText("");
                break;
            case 9:
                holder.leftText.setText("上传成功");
                holder.rightText.setText("同步失败!");
                break;
            case 3:
                holder.leftText.setText("已取消");
                holder.rightText.setText("");
                break;
            // Status 7 drops the progress bar and the relative block and shows a date and the file
            // size. Without a positive CreateTime, the current time is shown instead.
            case 7:
                holder.progressBar.setVisibility(View.GONE);
                if (uploadFiles.CreateTime != null && uploadFiles.CreateTime > 0) {
                    holder.leftText.setText(DateUtils.formatTime(String.valueOf(uploadFiles.CreateTime)));
                } else {
                    holder.leftText.setText(DateUtils.formatTime(String.valueOf(System.currentTimeMillis())));
                }
                holder.rightText.setText(FileTools.formatFileSize(uploadFiles.fileTotalSize));
                holder.relativeLayout.setVisibility(View.GONE);
                break;
            // An empty speed is set to "0" on the shared object before getSpeed formats it. At
            // exactly 95 percent the right text shows the syncing label instead of the speed.
            case 4:
                if(TextUtils.isEmpty(uploadFiles.speed)){
                    uploadFiles.speed ="0";
                }
                holder.leftText.setText(String.format("%s/%s", Formatter.formatShortFileSize(context, uploadFiles.sendedCount), Formatter.formatShortFileSize(context, uploadFiles.fileTotalSize)));
                if (progress == 95) {
                    holder.rightText.setText("同步中...");
                } else {
                    holder.rightText.setText(uploadFiles.getSpeed());
                }
                break;
            default:
                break;
        }

        // Statuses 4 and 5 show the pause icon and hide delete. Statuses 1, 2 and 3 show the start
        // icon and show delete. Any other status hides delete and leaves the button icon as it
        // was.
        if (TextUtils.equals(uploadFiles.status, String.valueOf(4)) || TextUtils.equals(uploadFiles.status, String.valueOf(5))) {
            holder.pauseButton.setImageResource(R.drawable.icon_netdisk_pause);
            holder.deleteButton.setVisibility(View.GONE);
        } else if (TextUtils.equals(uploadFiles.status, String.valueOf(2)) || TextUtils.equals(uploadFiles.status, String.valueOf(3))) {
            holder.pauseButton.setImageResource(R.drawable.icon_netdisk_start);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(uploadFiles.status, String.valueOf(1))) {
            holder.pauseButton.setImageResource(R.drawable.icon_netdisk_start);
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        holder.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses 0 to 3 retry, 4 pauses and 5 cancels. Any other status, including 7,
                // ignores the click.
                switch (StringUtils.toInt(uploadFiles.status)) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        UploadService.startRetryUpload(context, uploadFiles);
                        break;
                    case 4:
                        UploadService.startPauseUpload(context, uploadFiles);
                        break;
                    case 5:
                        UploadService.startCancelUpload(context, uploadFiles);
                        break;
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is read again when the user confirms, so a change that arrives while
                // the dialog is open is taken into account.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                builder.content(context.getResources().getString(R.string.ensure_delete_reply_file));
                builder.positiveText(context.getResources().getString(R.string.okay_action));
                builder.negativeText(context.getResources().getString(R.string.cancel_action));
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        int status = StringUtils.toInt(uploadFiles.status);
                        // Statuses 0 and 7 are refused with a toast. Any other status sends a
                        // delete request to the service.
                        if (status != 0 && status != 7) {
                            UploadService.startDeleteUpload(context, uploadFiles);
                        } else {
                            Toast.makeText(context, "选中的任务已经上传结束，操作失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.build().show();
            }
        });
        // Only status 7 rows get a row click. It imitates an AdapterView callback with a null
        // parent and position -1, passing the upload id as id so the list can look the row up by
        // key.
        if (TextUtils.equals(uploadFiles.status, String.valueOf(7))) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, holder.itemView, -1, uploadFiles.id);
                    }
                }
            });
        }
    }


    public UploadFiles getFiles() {
        return files;
    }

    /**
     * Each call rebinds the row before returning the same view.
     */
    public View getView() {
        bindData();
        return rootView;
    }

    public void setIndex(int index) {
    }

    public int getLayoutIndex() {
        return layoutIndex;
    }

    public void setLayoutIndex(int index, int layoutIndex) {
        this.layoutIndex = layoutIndex;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    /**
     * Merges the new values into the held object instead of replacing it. It then rebinds and
     * notifies the listener so the list can regroup or drop the row.
     */
    public void updateFiles(UploadFiles newFiles) {
        files.shadowCopy(newFiles);
        bindData();
        if (listener != null) {
            listener.statusChange(this);
        }
    }

    /**
     * Finds the row's child views once by id, so later binds do not search the view tree again.
     */
    public static class ItemViewHolder {
        public View itemView;
        public SimpleDraweeView icon;
        public TextView fileName;
        public NumberProgressBar progressBar;
        public ImageButton pauseButton;
        public ImageButton deleteButton;
        public TextView leftText;
        public TextView rightText;
        public View relativeLayout;

        public ItemViewHolder(View itemView) {
            this.itemView = itemView;
            icon = itemView.findViewById(R.id.icon);
            fileName = itemView.findViewById(R.id.file_name);
            progressBar = itemView.findViewById(R.id.progressBar);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            pauseButton = itemView.findViewById(R.id.pause_btn);
            leftText = itemView.findViewById(R.id.left_tv);
            rightText = itemView.findViewById(R.id.right_tv);
            relativeLayout = itemView.findViewById(R.id.relative);
        }
    }
}
