/*
 * Shows one attachment in the compose screen as a row with name, size, a thumbnail or type icon, a
 * delete button and a circular progress bar, and keeps that row in step with the attachment's
 * local file and any download task. populateFromMailInfo binds the child views, swaps `name` for
 * the local file path and calls refreshState. refreshState either marks the attachment downloaded
 * or attaches to a running task, and autoLoad can start a task itself. Download callbacks only
 * compute numbers and post a message, and handleMessage changes the views on the thread whose
 * Looper the handler bound to when the view was built. populateFromMailInfo must run before any
 * other method, because the views, account and `name` are set only there.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class AttachmentImageForMessageCompose extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, IAttachmentDownloadListener {

    public ImageView  iconView;
    public TextView   attachmentName;
    public TextView   attachmentInfo;
    public ImageView  deleteButton;
    public float     mRate = GlobalField.screenDensity;
    public Context    mContext;
    private Account  mAccount;
    public CustomProgressBar     progressBar;
    private LocalImageLoadTask imageLoader;

    public String     name;
    public static int    DOWNNUM = 2;
    public long      size;
    public MailAttachmentInfo mailInfo;
    private IFMessageComposeAttachmentClickListener attachmentClickListener = null;
    private IAttachmentLoadCallback attachmentLoadCallback = null;
    /**
     * Set to true only by refreshState when the local file exists. Nothing in this class sets it
     * back to false.
     */
    public boolean     blDownloaded = false;
    public TextPaintWrapper       tpw;
    /**
     * Download progress on a 0 to 360 scale, where 360 means downloaded bytes equal `size`. It is
     * written by the progress callback or refreshState and read by handler case 1.
     */
    int              progress;
    /**
     * The task this row observes, or null when no task was found or operate has detached from it.
     */
    DownloadAttachmentTask downloadAttachmentTask;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // download failed
                    attachmentInfo.setText(SizeFormatter.formatSize(mContext, size));
                    progressBar.setVisibility(View.GONE);
                    break;
                case 1: // display progress
                    // Skips the update until some bytes have arrived, so the row never shows 0 of
                    // the total.
                    if (downloadAttachmentTask != null && downloadAttachmentTask.getDownLoadFileSize() > 0) {
                        // The reported count can pass the known size, and then the total grows to
                        // match. For example, 1.2 MB downloaded against a 1 MB size shows 1.2
                        // MB/1.2 MB, not more than the total.
                        if (downloadAttachmentTask.getDownLoadFileSize() > size) {
                            size = (int) downloadAttachmentTask.getDownLoadFileSize();
                        }
                        attachmentInfo.setText(SizeFormatter.formatSize(mContext, downloadAttachmentTask.getDownLoadFileSize()) + "/"
                                + SizeFormatter.formatSize(mContext, size));
                        progressBar.setProgress(progress);
                        progressBar.execute();
                    }
                    break;
                case 2: // download success
                    // refreshState sees the finished file, marks the row downloaded and loads the
                    // thumbnail. The size text then replaces the "downloaded/total" text.
                    refreshState();
                    attachmentInfo.setText(SizeFormatter.formatSize(mContext, size));
                    break;
            }
        }
    };

    public AttachmentImageForMessageCompose(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public AttachmentImageForMessageCompose(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // Uses the loader instance shared through the application context. prepare runs here so
        // that displayImage in refreshState can use it.
        imageLoader = LocalImageLoadTask.getInstance(PelvaraOAApplication.getInstance());
        imageLoader.prepare();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void populateFromMailInfo(Account account, MailAttachmentInfo mailInfo, IAttachmentLoadCallback attachmentLoad) {

        this.name = mailInfo.name;
        this.size = mailInfo.size;
        this.mAccount = account;
        this.attachmentLoadCallback = attachmentLoad;
        this.mailInfo = mailInfo;
        // The children are found inside this layout, so the layout must already be inflated with
        // these ids.
        attachmentName = findViewById(R.id.attachment_image_name);
        attachmentInfo = findViewById(R.id.attachment_image_info);
        iconView = findViewById(R.id.attachment_image_icon);
        attachmentName.setTextColor(mContext.getResources().getColor(GlobalField.themeMode.getId(R.color.message_view_text_color)));
        attachmentInfo.setTextColor(mContext.getResources().getColor(GlobalField.themeMode.getId(R.color.message_view_text_color)));
        View bottomLine = findViewById(R.id.attachment_image_divider);
        bottomLine.setBackgroundColor(PelvaraOAApplication.getInstance().getResources().getColor(GlobalField.themeMode.getId(R.color.message_view_square_rect_divider_color)));
        deleteButton = findViewById(R.id.attachment_delete_btn);
        deleteButton.setImageResource(GlobalField.themeMode.getId(R.drawable.img_delete));
        progressBar = findViewById(R.id.compose_attachment_progress);
        progressBar.setProgressMode(2);
        deleteButton.setOnClickListener(this);
        tpw = AttachmentViewUtils.initImageType(this.mAccount.getUuid(), this.mailInfo);
        // setAlpha on views needs API 11. In night mode the icon is dimmed to 60% opacity.
        if (Build.VERSION.SDK_INT >= 11) {
            if (GlobalField.themeMode == ThemeMode.NIGHT) {
                iconView.setAlpha(0.6f);
            } else {
                iconView.setAlpha(1.0f);
            }
        }

        // The label shows the attachment's own name. After the next two lines, the `name` field
        // holds the unique local file path, and getAttachmentInfoName still returns the original
        // name.
        attachmentName.setText(name);
        attachmentInfo.setText(SizeFormatter.formatSize(mContext, size));
        String fileName = Util.uniqueAttachmentName(this.mAccount.getUuid(), name, mailInfo.messageID, mailInfo.attachmentID);
        name = fileName;
        refreshState();
    }

    /**
     * Points at the attachment's local path, whether or not the file has been downloaded yet.
     */
    public File getFile() {
        return new File(name);
    }

    public String getAttachmentInfoName() {
        return mailInfo.name;
    }

    /**
     * Chooses between the downloaded and not-downloaded display by whether the local file exists
     * at this moment.
     */
    public void refreshState() {
        boolean isImap = false;
        File f = new File(name);
        if (f.exists()) {
            progressBar.setVisibility(View.GONE);
            blDownloaded = true;
            // Stores a file URI in the shared attachment info, so holders of mailInfo can reach
            // the local copy.
            mailInfo.uri = Uri.fromFile(f);
            // Picture extensions get the thumbnail. Any other type hides the icon and recomputes
            // the type drawing.
            if (Util.isAttachmentPic(Util.getAttachmentExtension(name))) {
                iconView.setVisibility(View.VISIBLE);
                imageLoader.displayImage(Uri.fromFile(f).toString(), iconView, true);
            } else {
                iconView.setVisibility(View.GONE);
                tpw = AttachmentViewUtils.initImageType(mAccount.getUuid(), mailInfo);
            }
        } else {
            // Only looks up an existing task, so no download starts here.
            downloadAttachmentTask = DownloadAttachmentTaskManager.queryTask(mAccount, mailInfo);
            // state 1: the task is downloading
            if (downloadAttachmentTask != null && downloadAttachmentTask.getState() == 1) {
                // IMAP accounts observe the whole task through addListener. Other stores register
                // this particular attachment with the task and observe it.
                isImap = mAccount.getStoreUri().startsWith("imap") ? true : false;
                if (isImap) {
                    downloadAttachmentTask.addListener(this);
                } else {
                    downloadAttachmentTask.addAttachmentForDownloadAndObserver(mailInfo, this);
                }
                // Worked example: size 4000 with 1000 bytes downloaded gives 360*1000/4000 = 90, a
                // quarter circle. A zero size gives 0 and skips the division.
                progress = size > 0 ? (int) ((360 * downloadAttachmentTask.getDownLoadFileSize()) / (size)) : 0;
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
        case R.id.attachment_delete_btn:
            operate();
            break;
        default:
            break;
        }
    }

    /**
     * Starts a download only when the file is missing and the task is in state 0. A task in any
     * other state is left as it is.
     */
    public void autoLoad() {
        File f = new File(name);
        if (!f.exists()) {
            downloadAttachmentTask = DownloadAttachmentTaskManager.queryTaskIfNotExistCreat(mAccount, mailInfo);
            // state 0: the task has not started downloading
            if (downloadAttachmentTask.getState() == 0) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                downloadAttachmentTask.startDownloading(this);
            }
        }
    }

    /**
     * Delete path. If the file is missing and its task is downloading, the spinner is hidden, this
     * row stops listening and the reference is dropped, so no later callback updates a removed
     * row. The click listener is told in every case, including when the file already exists.
     */
    public void operate() {
        File f = new File(name);
        if (!f.exists()) {
            downloadAttachmentTask = DownloadAttachmentTaskManager.queryTaskIfNotExistCreat(mAccount, mailInfo);
            if (downloadAttachmentTask.getState() == 1) {
                progressBar.setVisibility(View.GONE);
                downloadAttachmentTask.removeListener(this);
                downloadAttachmentTask = null;
            }
        }
        if (attachmentClickListener != null) {
            attachmentClickListener.onClickDelete(this, mailInfo);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    public void checkViewable() {

    }

    public void attachmentSaved(String filename) {
        // Puts the saved file name into the localized message and shows it as a long toast.
        String toast = String.format(mContext.getString(R.string.message_view_status_attachment_saved), filename);
        Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
    }

    public void attachmentNotSaved() {
        String toast = mContext.getString(R.string.message_view_status_attachment_not_saved);
        Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
    }

    public IFMessageComposeAttachmentClickListener getAttachmentClickListener() {
        return attachmentClickListener;
    }

    public void setAttachmentClickListener(IFMessageComposeAttachmentClickListener attachmentClickListener) {
        this.attachmentClickListener = attachmentClickListener;
    }

    @Override
    public void onAttachmentDownloadStarted(String folder, String uid, long attachmentId, long totalSize) {

    }

    @Override
    public void onAttachmentDownloadProgress(String folder, String uid, long attachmentId, long totalSize, long downloadedSize) {
        // The `size` field is used as the denominator, not the totalSize parameter. The result is
        // stored in `progress` before the message is posted, so handler case 1 reads the current
        // value.
        Message msg = new Message();
        progress = size > 0 ? (int) ((360 * downloadedSize) / (size)) : 0;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void onAttachmentDownloadFinished(String folder, String uid, long attachmentId, long downloadedSize, boolean success) {
        Message msg = new Message();
        if (success) {
            msg.what = 2;
            if (attachmentLoadCallback != null) {
                attachmentLoadCallback.loadAttachmentFinished(true, mAccount, mailInfo);
            }
        } else {
            if (attachmentLoadCallback != null) {
                attachmentLoadCallback.loadAttachmentFinished(false, mAccount, mailInfo);
            }
            msg.what = 0;
        }
        handler.sendMessage(msg);
    }

}
