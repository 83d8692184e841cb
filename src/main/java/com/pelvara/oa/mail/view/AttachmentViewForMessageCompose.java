/*
 * Shows one attachment row in the message compose screen and tracks its local download.
 * populateFromMailInfo binds the inflated child views and fills in the name, size and type icon,
 * then swaps name for the attachment's local file path. refreshState, autoLoad, operate and
 * getFile all work on that path, so populate must run first. Download callbacks only compute
 * values and post codes 0, 1 or 2 to the handler, where the views are updated. The delete button
 * detaches this view from a running download before telling the click listener.
 */
package com.pelvara.oa.mail.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallerex.imagedownloader.LocalImageLoadTask;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.dataobserver.DownloadAttachmentTask;
import com.pelvara.oa.mail.dataobserver.DownloadAttachmentTaskManager;
import com.pelvara.oa.mail.dataobserver.IAttachmentDownloadListener;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.SizeFormatter;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.utils.AttachmentViewUtils;
import com.pelvara.oa.mail.utils.TextPaintWrapper;
import com.pelvara.oa.mail.utils.ThemeModeManage.ThemeMode;
import com.pelvara.oa.mail.utils.Util;

import java.io.File;

public class AttachmentViewForMessageCompose extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener,
        IAttachmentDownloadListener {
    public MailAttachmentInfo mailInfo;

    /**
     * Holds the display name until populateFromMailInfo ends, then the unique local file path used
     * to check whether the attachment is downloaded.
     */
    public String name;

    public long size;

    public CustomProgressBar progressBar;

    public ImageView iconView;

    public TextView attachmentName;

    public TextView attachmentInfo;

    public TextView attachmentTypeIcon;

    public ImageButton deleteButton;
    private LocalImageLoadTask imageLoader;
    private Account mAccount;

    private IFMessageComposeAttachmentClickListener attachmentClickListener = null;

    private IAttachmentLoadCallback attachmentLoadCallback = null;

    /**
     * Download progress on a 0 to 360 scale. The progress callback and refreshState write it, and
     * the handler reads it.
     */
    int progress;

    /**
     * Set true only when refreshState finds the local file; nothing here sets it back to false.
     */
    public boolean blDownloaded = false;

    public TextPaintWrapper tpw;

    public static int DOWNNUM = 2; // 默认 2 个

    public Context mContext;

    DownloadAttachmentTask downloadAttachmentTask;

    public float mRate = GlobalField.screenDensity;

    public AttachmentViewForMessageCompose(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public AttachmentViewForMessageCompose(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public AttachmentViewForMessageCompose(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    private void init() {
        // The shared image loader comes from the application under a custom service key. It is
        // prepared once per view, before refreshState uses it to show picture thumbnails.
        imageLoader = (LocalImageLoadTask) PelvaraOAApplication.getInstance().getSystemService("com.imagedownloader");
        imageLoader.prepare();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean populateFromMailInfo(Account account, MailAttachmentInfo info,
                                        IAttachmentLoadCallback callback) {
        this.name = info.name;
        this.size = info.size;
        this.mAccount = account;

        this.attachmentLoadCallback = callback;
        this.mailInfo = info;

        attachmentName = findViewById(R.id.attachment_name);
        attachmentInfo = findViewById(R.id.attachment_size);
        attachmentTypeIcon = findViewById(R.id.attachment_type_icon);
        iconView = findViewById(R.id.attachment_icon);
        findViewById(R.id.attachment_item_root).setBackgroundResource(GlobalField.themeMode.getId(R.drawable.attachment_selector));
        attachmentName.setTextColor(mContext.getResources().getColor(GlobalField.themeMode.getId(R.color.attatchment_name)));
        attachmentInfo.setTextColor(mContext.getResources().getColor(GlobalField.themeMode.getId(R.color.attatchment_size)));

        deleteButton = findViewById(R.id.attachment_operate_btn);
        deleteButton.setImageResource(GlobalField.themeMode.getId(R.drawable.pelvara_mail_view_icon_remove));
        progressBar = findViewById(R.id.attachment_load_progress);
        progressBar.setProgressMode(2);

        deleteButton.setOnClickListener(this);

        // Type label and background for non-picture attachments, reused below and recomputed in
        // refreshState.
        tpw = AttachmentViewUtils.initImageType(mAccount.getUuid(), mailInfo);

        // The extension is taken from the display name here, before name is replaced with the
        // local path further down.
        if (Util.isAttachmentPic(Util.getAttachmentExtension(name))) {
            iconView.setVisibility(View.VISIBLE);
            attachmentTypeIcon.setVisibility(View.GONE);
            // View.setAlpha needs API 11; in night mode picture thumbnails are dimmed to 0.6
            // opacity.
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                if (GlobalField.themeMode == ThemeMode.NIGHT) {
                    iconView.setAlpha(0.6f);
                } else {
                    iconView.setAlpha(1.0f);
                }
            }
        } else {
            iconView.setVisibility(View.GONE);
            attachmentTypeIcon.setVisibility(View.VISIBLE);
            attachmentTypeIcon.setText(tpw.charSequence);
            attachmentTypeIcon.setBackgroundResource(tpw.backgroundResID);
        }
        attachmentName.setText(name);
        attachmentInfo.setText(SizeFormatter.formatSize(mContext, size));
        // From here on name is the local path for this account, message and attachment, so getFile
        // and every existence check look at the downloaded copy, not the display name.
        name = Util.uniqueAttachmentName(mAccount.getUuid(), name, info.messageID, info.attachmentID);
        refreshState();

        return true;
    }

    public File getFile() {
        return new File(name);
    }

    public String getAttachmentInfoName() {
        return mailInfo.name;
    }

    /**
     * When the local file exists, this hides progress, marks the row downloaded, points
     * mailInfo.uri at the file and shows either a thumbnail or the type label. Otherwise it
     * rejoins a download already running for this attachment, if there is one, and shows its
     * current progress; it never starts a download itself.
     */
    public void refreshState() {
        File file = new File(name);
        if (file.exists()) {

            progressBar.setVisibility(View.GONE);

            blDownloaded = true;

            mailInfo.uri = Uri.fromFile(file);

            if (Util.isAttachmentPic(Util.getAttachmentExtension(name))) {
                iconView.setVisibility(View.VISIBLE);
                attachmentTypeIcon.setVisibility(View.GONE);

                Uri u = Uri.fromFile(file);
                imageLoader.displayImage(u.toString(), iconView, false);
            } else {
                iconView.setVisibility(View.GONE);
                attachmentTypeIcon.setVisibility(View.VISIBLE);

                tpw = AttachmentViewUtils.initImageType(mAccount.getUuid(), mailInfo);

                attachmentTypeIcon.setText(tpw.charSequence);
                attachmentTypeIcon.setBackgroundResource(tpw.backgroundResID);
            }
            findViewById(R.id.attachment_item_root).setBackgroundResource(GlobalField.themeMode.getId(R.drawable.attachment_selector));
        } else {
            downloadAttachmentTask = DownloadAttachmentTaskManager.queryTask(mAccount, mailInfo);
            // state 1: download in progress
            if (downloadAttachmentTask != null && downloadAttachmentTask.getState() == 1) {
                // IMAP accounts add this view as a listener to the running task; other stores
                // register the attachment together with this view as its observer.
                boolean blIMAP = mAccount.getStoreUri().startsWith("imap");
                if (blIMAP)
                    downloadAttachmentTask.addListener(this);
                else {
                    downloadAttachmentTask.addAttachmentForDownloadAndObserver(mailInfo, this);
                }
                // Resumes the bar from bytes already fetched, e.g. 250 of 1000 bytes gives 250 *
                // 360 / 1000 = 90; a zero size gives 0 and avoids division by zero.
                progress = size > 0 ? (int) ((downloadAttachmentTask.getDownLoadFileSize() * 360) / size) : 0;

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                progressBar.execute();
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attachment_operate_btn:
                operate();
                break;
        }
    }

    /**
     * Starts a download only when the file is missing and the task, found or newly created, is
     * still in state 0, so a task already running is left alone.
     */
    public void autoLoad() {
        boolean blExits = new File(name).exists();
        if (!blExits) {
            downloadAttachmentTask = DownloadAttachmentTaskManager.queryTaskIfNotExistCreat(mAccount, mailInfo);
            // state 0: not downloaded yet
            if (downloadAttachmentTask.getState() == 0) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                downloadAttachmentTask.startDownloading(this);
            }
        }
    }

    /**
     * Stops following a running download before reporting the delete: the bar is hidden and this
     * view is removed from the task's listeners, so later callbacks no longer reach it. The click
     * listener is told in every case, downloaded or not.
     */
    public void operate() {
        boolean blExist = new File(name).exists();

        if (!blExist) {
            downloadAttachmentTask = DownloadAttachmentTaskManager.queryTaskIfNotExistCreat(mAccount, mailInfo);
            if (downloadAttachmentTask.getState() == 1) {

                progressBar.setVisibility(View.GONE);
                downloadAttachmentTask.removeListener(this);
                downloadAttachmentTask = null;
            }
        }
        if (attachmentClickListener != null)
            attachmentClickListener.onClickDelete(this, mailInfo);
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    public void checkViewable() {
    }

    public void attachmentSaved(String newName) {
        String toastText = String.format(mContext.getString(R.string.message_view_status_attachment_saved), newName);
        Toast toast = Toast.makeText(mContext, toastText, Toast.LENGTH_LONG);
        toast.show();
    }

    public void attachmentNotSaved() {
        String toastText = mContext.getString(R.string.message_view_status_attachment_not_saved);
        Toast toast = Toast.makeText(mContext, toastText, Toast.LENGTH_LONG);
        toast.show();
    }

    public IFMessageComposeAttachmentClickListener getAttachmentClickListener() {
        return attachmentClickListener;
    }

    public void setAttachmentClickListener(IFMessageComposeAttachmentClickListener attachmentClickListener) {
        this.attachmentClickListener = attachmentClickListener;
    }

    @Override
    public void onAttachmentDownloadStarted(String accountUUID, String messageUUID, long attachmentId, long attachmentTotalSize) {
    }

    @Override
    public void onAttachmentDownloadProgress(String accountUUID, String messageUUID, long attachmentId, long attachmentTotalSize, long fileLength) {
        Message msg = new Message();
        progress = size > 0 ? (int) ((fileLength * 360) / size) : 0;
        msg.what = 1;
        handler.sendMessage(msg);

    }

    @Override
    public void onAttachmentDownloadFinished(String accountUUID, String messageUUID, long attachmentId, long attachmentTotalSize, boolean succeed) {
        // The load callback is called directly in this method, before code 2 (success) or 0
        // (failure) is posted for the view update.
        Message msg = new Message();
        if (succeed) {
            msg.what = 2;
            if (attachmentLoadCallback != null)
                attachmentLoadCallback.loadAttachmentFinished(true, mAccount, mailInfo);

        } else {
            msg.what = 0;
            if (attachmentLoadCallback != null)
                attachmentLoadCallback.loadAttachmentFinished(false, mAccount, mailInfo);
        }
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (downloadAttachmentTask != null && downloadAttachmentTask.getDownLoadFileSize() > 0) {
                        // If more bytes have arrived than the known size, the size is raised to
                        // match, so the text never reads like 1.2 MB/1.0 MB.
                        if (downloadAttachmentTask.getDownLoadFileSize() > size) {
                            size = (int) (downloadAttachmentTask.getDownLoadFileSize());
                        }

                        attachmentInfo.setText(SizeFormatter.formatSize(mContext, downloadAttachmentTask.getDownLoadFileSize()) + "/"
                                + SizeFormatter.formatSize(mContext, size));

                        progressBar.setProgress(progress);
                        progressBar.execute();
                    }
                    break;
                case 0:
                    // On failure the row falls back to the plain size and hides the bar.
                    attachmentInfo.setText(SizeFormatter.formatSize(mContext, size));
                    progressBar.setVisibility(View.GONE);
                    break;
                case 2:
                    // refreshState now finds the file and shows the finished row; the size text
                    // replaces the downloaded/total form.
                    refreshState();
                    attachmentInfo.setText(SizeFormatter.formatSize(mContext, size));
                    break;
            }
        }
    };
}
