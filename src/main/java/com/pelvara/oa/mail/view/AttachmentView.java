/*
 * Shows one mail attachment as a row with its name, size, a type badge or image thumbnail, an
 * operate button and a progress bar, and drives the attachment's download.
 * populateFromMailAttachmentInfo binds the row to an account and attachment and turns name into
 * the local file path. refreshState then picks one of three looks: file on disk, a
 * DownloadAttachmentTaskManager task at state 1, or idle. Taps on the row or the button go to
 * operate, which opens the file if it exists, or else starts, stops or joins a shared download
 * task. Task callbacks post messages to the handler, which updates the text and progress and ends
 * by calling refreshState.
 */
package com.pelvara.oa.mail.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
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
import com.pelvara.oa.mail.activity.FileBrowser;
import com.pelvara.oa.mail.dataobserver.DownloadAttachmentTask;
import com.pelvara.oa.mail.dataobserver.DownloadAttachmentTaskManager;
import com.pelvara.oa.mail.dataobserver.IAttachmentDownloadListener;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.SizeFormatter;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.internet.MimeUtility;
import com.pelvara.oa.mail.utils.AttachmentViewUtils;
import com.pelvara.oa.mail.utils.TextPaintWrapper;
import com.pelvara.oa.mail.utils.ThemeModeManage.ThemeMode;
import com.pelvara.oa.mail.utils.Util;

import java.io.File;

/**
 * Acts as its own button click listener and as a download listener, so the task can report
 * progress straight to this view.
 */
public class AttachmentView extends RelativeLayout implements View.OnClickListener,
        View.OnLongClickListener, IAttachmentDownloadListener {
    public static int DOWNNUM = 2;
    public TextView attachmentName;
    public TextView attachmentInfo;
    public TextView attachmentTypeIcon;
    public TextPaintWrapper tpw;
    public ImageView iconView;
    public ImageButton operateButton;
    public CustomProgressBar progressBar;
    public float mRate = GlobalField.screenDensity;
    public Context mContext;
    public long size;
    public MailAttachmentInfo mailInfo;
    /**
     * Holds the display name only until populateFromMailAttachmentInfo replaces it with the path
     * from Util.uniqueAttachmentName; refreshState, operate and showFile all treat it as a file
     * path.
     */
    public String name;
    private long attachmentID;
    private LocalImageLoadTask imageLoader;
    private AttachmentFileDownloadCallback callback;
    private MicroMailSingleMessageView.ShowPhotoListener mPhotoListener = null;
    /**
     * Looked up again in refreshState and operate, and set to null after a stop, so it can lag
     * behind the manager between those calls.
     */
    DownloadAttachmentTask downloadAttachmentTask;
    Account mAccount;
    /**
     * Progress on a 0 to 360 scale, written by onAttachmentDownloadProgress and refreshState and
     * read by the handler's case 1.
     */
    int progress = 0;
    private IAttachmentStateChangeCallBack attachemntStateChangeCallback = null;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this view, so download
     * callbacks touch widgets only through these messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 comes from a failed finish: restore the plain size text and let
                // refreshState fall back to the idle look.
                case 0:
                    attachmentInfo.setText(SizeFormatter.formatSize(mContext, size));
                    refreshState();
                    break;
                case 1:
                    // Message 1 is progress. If more bytes arrived than the attachment's stated
                    // size, size grows to match so the text never reads e.g. "3 MB/2 MB".
                    if (downloadAttachmentTask != null && downloadAttachmentTask.getDownLoadFileSize() > 0) {
                        if (downloadAttachmentTask.getDownLoadFileSize() > size) {
                            size = (int) downloadAttachmentTask.getDownLoadFileSize();
                        }
                        attachmentInfo.setText(SizeFormatter.formatSize(mContext, downloadAttachmentTask.getDownLoadFileSize())
                                + "/" + SizeFormatter.formatSize(mContext, size));
                        progressBar.setProgress(progress);
                        progressBar.execute();

                    }
                    break;

                // Message 2 is a successful finish: the type badge is rebuilt before refreshState,
                // which now finds the file and switches to the on-disk look.
                case 2:
                    tpw = AttachmentViewUtils.initImageType(mAccount.getUuid(), mailInfo);
                    attachmentTypeIcon.setBackgroundResource(tpw.backgroundResID);
                    refreshState();
                    attachmentInfo.setText(SizeFormatter.formatSize(mContext, size));
                    break;
            }
        }

        ;
    };


    public AttachmentView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public AttachmentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * Shared by all three constructors. It needs the application to serve a LocalImageLoadTask
     * under "com.imagedownloader", or the cast or prepare call fails.
     */
    private void init() {
        imageLoader = (LocalImageLoadTask) PelvaraOAApplication.getInstance().getSystemService("com.imagedownloader");
        imageLoader.prepare();
        // A tap anywhere on the row behaves like a tap on the operate button.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                operate();
            }

        });
    }

    /**
     * Must run once the child layout with these ids is in place, and before operate, showFile or
     * refreshState, since all of them read name, mailInfo and mAccount set here.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void populateFromMailAttachmentInfo(Account mAccount, MailAttachmentInfo mailInfo) {
        this.mailInfo = mailInfo;
        this.name = mailInfo.name;
        this.attachmentID = mailInfo.attachmentID;
        this.size = mailInfo.size;
        this.mAccount = mAccount;
        attachmentName = (TextView) this.findViewById(R.id.attachmentName);
        attachmentInfo = this.findViewById(R.id.attachmentInfo);
        attachmentTypeIcon = this.findViewById(R.id.attachmentTypeIcon);
        iconView = this.findViewById(R.id.iconView);

        findViewById(R.id.attachmentIcon).setBackgroundResource(GlobalField.themeMode.getId(2130837617));
        attachmentName.setTextColor(mContext.getResources().getColor(
                GlobalField.themeMode.getId(2131361939)));
        attachmentInfo.setTextColor(mContext.getResources().getColor(
                GlobalField.themeMode.getId(2131361936)));

        operateButton = this.findViewById(R.id.operateButton);
        progressBar = this.findViewById(R.id.attachemntDownloadProgress);
        progressBar.setProgressMode(2);
        operateButton.setOnClickListener(this);
        downloadAttachmentTask = DownloadAttachmentTaskManager.queryTask(mAccount, mailInfo);

        // A view rebuilt during a running task (state 1) re-attaches itself, so progress keeps
        // arriving here.
        if (downloadAttachmentTask != null && downloadAttachmentTask.getState() == 1) {
            downloadAttachmentTask.addListener(this);
        }

        tpw = AttachmentViewUtils.initImageType(mAccount.getUuid(), mailInfo);

        // Pictures show the thumbnail view, dimmed to 0.6 alpha in night theme; other files show a
        // text badge from tpw.
        if (Util.isAttachmentPic(Util.getAttachmentExtension(name))) {
            iconView.setVisibility(View.VISIBLE);
            attachmentTypeIcon.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (GlobalField.themeMode == ThemeMode.NIGHT) {
                    iconView.setAlpha(0.6f);
                } else {
                    iconView.setAlpha(1f);
                }
            }

        } else {
            iconView.setVisibility(View.GONE);
            attachmentTypeIcon.setVisibility(View.VISIBLE);
            attachmentTypeIcon.setText(tpw.charSequence);
            // Short labels such as a three-letter extension get size 12; labels of four or more
            // characters shrink to 11 to fit the badge.
            if (tpw.charSequence.length() < 4) {
                attachmentTypeIcon.setTextSize(12);
            } else {
                attachmentTypeIcon.setTextSize(11);
            }
            attachmentTypeIcon.setBackgroundResource(tpw.backgroundResID);
        }
        attachmentName.setText(name);
        attachmentInfo.setText(SizeFormatter.formatSize(mContext, size));
        // Replaced only after the name text is set, so the row shows the original name while the
        // rest of the class uses the unique local path.
        name = Util.uniqueAttachmentName(this.mAccount.getUuid(), name, mailInfo.messageID, mailInfo.attachmentID);
        refreshState();

    }

    /**
     * Needs a drawable with positive intrinsic width and height, since createBitmap rejects zero
     * or negative sizes; opaque drawables get the smaller RGB_565 format, others keep alpha with
     * ARGB_8888.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {// drawable转换成bitmap
        int width = drawable.getIntrinsicWidth();// 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;// 取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);// 建立对应bitmap
        Canvas canvas = new Canvas(bitmap);// 建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);// 把drawable内容画到画布中
        return bitmap;
    }

    /**
     * Re-reads both the file system and the task manager on each call, so it can follow a download
     * that another view started or stopped.
     */
    public void refreshState() {
        File file = new File(name);
        downloadAttachmentTask = DownloadAttachmentTaskManager.queryTask(mAccount, mailInfo);
        if (file.exists()) {
            progressBar.setVisibility(View.GONE);
            operateButton.setImageResource(GlobalField.themeMode.getId(2130838284));
            if (Util.isAttachmentPic(Util.getAttachmentExtension(name))) {
                iconView.setVisibility(View.VISIBLE);
                attachmentTypeIcon.setVisibility(View.GONE);
                // Once on disk, a picture attachment's thumbnail is loaded from its local file
                // URI.
                imageLoader.displayImage(Uri.fromFile(file).toString(), iconView,true);
            } else {
                iconView.setVisibility(View.GONE);
                attachmentTypeIcon.setVisibility(View.VISIBLE);
                tpw = AttachmentViewUtils.initImageType(mAccount.getUuid(), mailInfo);
                attachmentTypeIcon.setText(tpw.charSequence);
                attachmentTypeIcon.setBackgroundResource(tpw.backgroundResID);
            }

            findViewById(R.id.attachmentIcon).setBackgroundResource(GlobalField.themeMode.getId(2130837617));
        } else {
            // Without a local file, the thumbnail falls back to the generic file drawable.
            iconView.setImageResource(R.drawable.attachment_file_v);
            //如果任务还在内存中，说明还在下载中
            if (downloadAttachmentTask != null && downloadAttachmentTask.getState() == 1) {
                downloadAttachmentTask.addListener(this);
                operateButton.setImageResource(GlobalField.themeMode.getId(2130838283));
                if (downloadAttachmentTask.getDownLoadFileSize() > 0) {
                    // Same growth rule as the handler's case 1: size never stays below the bytes
                    // already downloaded.
                    if (downloadAttachmentTask.getDownLoadFileSize() > size) {
                        size = (int) downloadAttachmentTask.getDownLoadFileSize();
                    }
                    attachmentInfo.setText(SizeFormatter.formatSize(mContext, downloadAttachmentTask.getDownLoadFileSize()) + "/"
                            + SizeFormatter.formatSize(mContext, size));
                }
                // Example: 512 KB of a 2048 KB file gives 512 * 360 / 2048 = 90; a size of 0
                // yields 0 instead of dividing by zero.
                progress = size > 0 ? (int) (downloadAttachmentTask.getDownLoadFileSize() * 360 / size) : 0;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                progressBar.execute();
            } else {
                // No file and no task at state 1: the idle look with the progress bar hidden.
                progressBar.setVisibility(View.GONE);
                operateButton.setImageResource(GlobalField.themeMode.getId(2130838282));
            }
        }
    }

    public void bitmapRecycle(Bitmap b) {
        if (b != null && !b.isRecycled()) b.recycle();
        System.gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.operateButton:
                operate();
                break;
            default:
                break;
        }
    }

    /**
     * A tap either opens the file or toggles the download. IMAP accounts start or stop the whole
     * task; other accounts share a task that holds several attachments, which this view can join
     * or leave.
     */
    public void operate() {
        if (new File(name).exists()) {
            onViewButtonClicked();
        } else {
            // The account type is decided only by the store URI's "imap" prefix.
            boolean isIMAPAccount = mAccount.getStoreUri().startsWith("imap");
            if (isIMAPAccount) {
                downloadAttachmentTask = DownloadAttachmentTaskManager.queryTaskIfNotExistCreat(mAccount, mailInfo);
                // The task may be new (state 0): show the running look and start it with this view
                // as listener.
                if (downloadAttachmentTask.getState() == 0) {
                    operateButton.setImageResource(GlobalField.themeMode.getId(2130838283));
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    downloadAttachmentTask.startDownloading(this);
                } else if (downloadAttachmentTask.getState() == 1) {
                    operateButton.setImageResource(GlobalField.themeMode.getId(2130838282));
                    progressBar.setVisibility(View.GONE);
                    downloadAttachmentTask.stopDownloading();
                    downloadAttachmentTask = null;
                }

            } else {

                // For non-IMAP accounts, starting also tells the state-change callback, whose
                // receivers may add their own attachments to the same task.
                downloadAttachmentTask = DownloadAttachmentTaskManager.queryTaskIfNotExistCreat(mAccount, mailInfo);
                if (downloadAttachmentTask.getState() == 0) {
                    operateButton.setImageResource(GlobalField.themeMode.getId(2130838283));
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                    downloadAttachmentTask.startDownloading(this);
                    if (attachemntStateChangeCallback != null) {
                        attachemntStateChangeCallback.onAttachmentStartDownload(mailInfo, true);
                    }
                } else if (downloadAttachmentTask.getState() == 1 && downloadAttachmentTask.isAttachmentDownloading(mailInfo)) {
                    operateButton.setImageResource(GlobalField.themeMode.getId(2130838282));
                    progressBar.setVisibility(View.GONE);
                    boolean isExist = downloadAttachmentTask.removeAttachmentForDownloadAndObserver(
                            mailInfo, null);
                    downloadAttachmentTask = null;
                    if (isExist && attachemntStateChangeCallback != null) {
                        attachemntStateChangeCallback.onAttachmentStopDownload(isExist);
                    }
                } else if (downloadAttachmentTask.getState() == 1 && !downloadAttachmentTask.isAttachmentDownloading(mailInfo)) {
                    downloadAttachmentTask.addAttachmentForDownloadAndObserver(mailInfo, this);
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    private void onViewButtonClicked() {
        showFile();
    }

    /**
     * Sets the finished look directly, without checking that the file exists.
     */
    public void writeFile() {
        operateButton.setImageResource(GlobalField.themeMode.getId(2130838284));
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Opens the downloaded file. zip and rar go to FileBrowser, pictures go to the photo listener
     * (nothing happens if none is set), and anything else, or a name with no dot, goes to an
     * ACTION_VIEW intent.
     */
    public void showFile() {
        int lastDotPos = name.lastIndexOf(".");
        if (lastDotPos != -1) {
            String fileExtension = name.substring(lastDotPos + 1);            // 文件类型
            String fileName = name.substring(name.lastIndexOf("/") + 1, lastDotPos);
            if ("zip".equalsIgnoreCase(fileExtension) || "rar".equalsIgnoreCase(fileExtension)) {
                FileBrowser.resetReadListener();
                FileBrowser.setZipFilePath(name);
                FileBrowser.actionFileBrower(mContext, name, mAccount.getUuid());
                return;
            } else if (Util.isAttachmentPic(fileExtension)) {
                if (mPhotoListener != null) {
                    mPhotoListener.showPhoto(mailInfo.attachmentID);
                }
                return;
            }
        }
        // The MIME type comes from the path's extension through MimeUtility, and the
        // read-permission flag is added for whatever viewer is picked.
        Uri uri = Uri.fromFile(new File(name));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        final String type = MimeUtility.getMimeTypeByExtension(name);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Devices with no app for the type show a toast instead of crashing.
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, R.string.message_view_no_viewer, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The saved-toast string is a format whose placeholder gets the file name.
     */
    public void attachmentSaved(String filename) {

        String toastText = String.format(mContext.getString(R.string.attachment_saved_toast), filename);
        Toast toast = Toast.makeText(mContext, toastText, Toast.LENGTH_LONG);
        toast.show();
    }

    public void attachmentNotSaved() {

        String toastText = mContext.getString(R.string.attachment_saved_failure_toast);
        Toast toast = Toast.makeText(mContext, toastText, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Left empty because operate and refreshState already show the running look when a download
     * starts.
     */
    @Override
    public void onAttachmentDownloadStarted(String filePath, String attachmentName, long dateStamp, long fileSize) {
    }

    /**
     * Runs on whatever thread the task reports from, so it only computes progress and posts
     * message 1. Example: position 1 MB of size 4 MB gives 90.
     */
    @Override
    public void onAttachmentDownloadProgress(String filePath, String attachmentName, long dateStamp, long fileSize, long position) {
        Message msg = new Message();
        progress = size > 0 ? (int) (position * 360 / size) : 0;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Success posts 2 and failure posts 0; both end in refreshState on the handler's thread.
     */
    @Override
    public void onAttachmentDownloadFinished(String filePath, String attachmentName, long dateStamp, long fileSize, boolean isSuccess) {
        Message msg = new Message();
        if (isSuccess) {
            msg.what = 2;
        } else {
            msg.what = 0;
        }
        handler.sendMessage(msg);

    }

    /**
     * Kept in callback through setCallback and getCallback.
     */
    public interface AttachmentFileDownloadCallback {
        void showFileBrowser(AttachmentView attachmentView);
    }

    public AttachmentFileDownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(AttachmentFileDownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives onAttachmentStartDownload and onAttachmentStopDownload from operate on non-IMAP
     * accounts.
     */
    public void setAttachemntStateChangeCallback(IAttachmentStateChangeCallBack attachemntStateChangeCallback) {
        this.attachemntStateChangeCallback = attachemntStateChangeCallback;
    }

    public void setShowPhotoListerner(MicroMailSingleMessageView.ShowPhotoListener listerner) {
        this.mPhotoListener = listerner;
    }

    public long getAttachmentID() {
        return attachmentID;
    }

    /**
     * Lets other attachment views in the same message react to this one's start and stop events;
     * obtained through getAttachmentResponseCallBack.
     */
    private IAttachmentStateChangeCallBack attachmentResponseCallBack = new IAttachmentStateChangeCallBack() {

        // Resets to the idle look and drops the task reference, whatever the argument.
        public void onAttachmentStopDownload(boolean msg) {
            operateButton.setImageResource(GlobalField.themeMode.getId(2130838282));
            progressBar.setVisibility(View.GONE);
            downloadAttachmentTask = null;

        }


        public void onAttachmentStartDownload(MailAttachmentInfo mailInfo, boolean msg) {
            // Ignores its own attachment's start event, and attachments whose unique local file
            // already exists.
            if (mailInfo.attachmentID == AttachmentView.this.mailInfo.attachmentID) {
                return;
            } else if (new File(Util.uniqueAttachmentName(mAccount.getUuid(), AttachmentView.this.mailInfo.name, AttachmentView.this.mailInfo.messageID, AttachmentView.this.mailInfo.attachmentID)).exists()) {
                return;
            } else {
                // Joins the shared task only if the manager already holds one for this attachment;
                // otherwise the row stays unchanged.
                downloadAttachmentTask = DownloadAttachmentTaskManager.queryTask(mAccount, AttachmentView.this.mailInfo);
                if (downloadAttachmentTask != null) {
                    // Added only when not already in the task, which avoids a duplicate entry and
                    // a second observer for the same attachment.
                    if (!downloadAttachmentTask.isAttachmentDownloading(AttachmentView.this.mailInfo)) {
                        downloadAttachmentTask.addAttachmentForDownloadAndObserver(AttachmentView.this.mailInfo, AttachmentView.this);
                    }
                    //如果任务还在内存中，说明还在下载中

                    operateButton.setImageResource(GlobalField.themeMode.getId(2130838283));
                    progress = 0;
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                    progressBar.execute();
                }
            }
        }
    };

    public IAttachmentStateChangeCallBack getAttachmentResponseCallBack() {
        return attachmentResponseCallBack;
    }


}
