/*
 * Shows an image attachment as a tile in the attachment management view, and lets a tap start or
 * stop its download, or open the image once the local file exists. onFinishInflate prepares the
 * image loader and the views. setData then looks up the account from `accountuuid`, joins any
 * running download task and shows progress or the image. Download callbacks post messages to the
 * handler, which updates progress and calls displayImage when finished. For non-IMAP accounts, the
 * tile reports starts and stops through attachemntStateChangeCallback. It exposes
 * attachmentResponseCallBack so that such reports from other tiles can update this one.
 */
package com.pelvara.oa.mail.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallerex.imagedownloader.LocalImageLoadTask;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.activity.IFAttachmentItemClickListener;
import com.pelvara.oa.mail.controller.MessagingListener;
import com.pelvara.oa.mail.dataobserver.DownloadAttachmentTask;
import com.pelvara.oa.mail.dataobserver.DownloadAttachmentTaskManager;
import com.pelvara.oa.mail.dataobserver.IAttachmentDownloadListener;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.SizeFormatter;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.MailAttachmentInfoSet;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalAttachmentBodyPart;
import com.pelvara.oa.mail.utils.ThemeModeManage.ThemeMode;
import com.pelvara.oa.mail.utils.Util;

import java.io.File;

/**
 * the view displaying image attachment in the attachment management view
 */
public class AttachmentManagementImageView extends RelativeLayout implements IAttachmentDownloadListener {
    /** 图片 */
    private ImageView                        imageView;

    /**
     * The attachment shown. equals compares tiles by its attachmentID.
     */
    MailAttachmentInfo                       info;
    /**
     * The set this attachment belongs to, passed along when the photo is opened.
     */
    MailAttachmentInfoSet                    set;
    /**
     * Must be assigned before setData, which uses it to look up the account.
     */
    public String                            accountuuid;

    private TextView                         viewImageName;
    TextView                                 viewImageSize;

    /**
     * Decides what a tap does: start or stop a download while false, open the photo while true.
     * displayImage sets it from whether the local file exists.
     */
    boolean                                  blDownloaded         = false;

    IFAttachmentItemClickListener           listener;

    public LocalAttachmentBodyPart           part;
    Account                                  mAccount;

    CustomProgressBar                             progressView;
    /**
     * Integer copy of the attachment size, used as the progress denominator.
     */
    private int                              size;
    int                                      progress;
    /**
     * Outgoing notifications of this tile's own starts and stops. The incoming side is
     * attachmentResponseCallBack.
     */
    IAttachmentStateChangeCallBack           attachemntStateChangeCallback = null;

    DownloadAttachmentTask                   downloadAttachmentTask;

    private MessagingListener                mListener;
    public String                            name;
    public Uri                               uri;
    public String                            contentType;

    private Bitmap                           bitmap;
    private LocalImageLoadTask                                loader;
    @SuppressLint("HandlerLeak")
    private Handler                          handler              = new Handler() {
                                                                      @Override
                                                                      public void handleMessage(Message msg) {
                                                                          switch (msg.what) {
                                                                              case 0://DOWNLOAD FAILED
                                                                                  progressView.setVisibility(View.GONE);
                                                                                  viewImageSize.setVisibility(View.VISIBLE);
                                                                                  break;
                                                                              case 1://DOWNLOAD PROGRESS
                                                                                  progressView.setProgress(progress);
                                                                                  progressView.execute();
                                                                                  // 360 is reached only when the downloaded count
                                                                                  // equals `size` exactly, for example 5000 of 5000
                                                                                  // bytes. The image is then shown without waiting for
                                                                                  // the finished message.
                                                                                  if (progress == 360) {
                                                                                      displayImage();
                                                                                  }
                                                                                  break;
                                                                              case 2://DOWNLOAD FINISHED
                                                                                  // The size label is hidden after displayImage,
                                                                                  // whatever visibility displayImage gave it.
                                                                                  displayImage();
                                                                                  progressView.setVisibility(View.GONE);
                                                                                  viewImageSize.setVisibility(View.GONE);
                                                                                  break;
                                                                          }
                                                                      }
                                                                  };

    /* 全文附件 删除操作，停止下载 */
    private IAttachmentStateChangeCallBack attachmentResponseCallBack   = new IAttachmentStateChangeCallBack() {

                                                                            @Override
                                                                            public void onAttachmentStopDownload(boolean removeTaskSuccess) {
                                                                                // Another tile reported a stop, so this tile hides
                                                                                // its spinner and forgets its task.
                                                                                progressView.setVisibility(View.GONE);
                                                                                downloadAttachmentTask = null;
                                                                            }

                                                                            @Override
                                                                            public void onAttachmentStartDownload(MailAttachmentInfo mailInfo,
                                                                                                                  boolean addTaskSuccess) {
                                                                                // Only starts reported for a different attachment
                                                                                // matter here. If this tile's file is still missing
                                                                                // and a task exists for it, this attachment is
                                                                                // queued on that task if it is not already
                                                                                // downloading, and an empty progress circle is
                                                                                // shown.
                                                                                if (mailInfo.attachmentID != info.attachmentID) {
                                                                                    File file = new File(Util.uniqueAttachmentName(mAccount.getUuid(), info.name,
                                                                                                                                    info.messageID, info.attachmentID));
                                                                                    if (!file.exists()) {
                                                                                        downloadAttachmentTask = DownloadAttachmentTaskManager.queryTask(mAccount,
                                                                                                                                                                info);
                                                                                        if (downloadAttachmentTask != null) {
                                                                                            boolean isDownloading = downloadAttachmentTask.isAttachmentDownloading(info);
                                                                                            if (!isDownloading) {
                                                                                                downloadAttachmentTask.addAttachmentForDownloadAndObserver(info,
                                                                                                                                                              AttachmentManagementImageView.this);
                                                                                            }
                                                                                            progressView.setVisibility(View.VISIBLE);
                                                                                            progress = 0;
                                                                                            progressView.setProgress(progress);
                                                                                            progressView.execute();
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }

                                                                        };

    /**
     * Neither constructor sets up the children. That happens only in onFinishInflate, so the tile
     * works only when inflated from a layout.
     */
    public AttachmentManagementImageView(Context context) {
        super(context);
    }

    public AttachmentManagementImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The loader is prepared before initView and before any displayImage call.
        loader = LocalImageLoadTask.getInstance(PelvaraOAApplication.getInstance());
        loader.prepare();
        initView();
        super.onFinishInflate();

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {

        setBackgroundResource(GlobalField.themeMode.getId(R.drawable.mail_square_rect_bg));
        bitmap = null;
        imageView = findViewById(R.id.attachment_image_icon);
        progressView = findViewById(R.id.compose_attachment_progress);
        progressView.setProgressMode(2);
        viewImageName = findViewById(R.id.attachment_image_name);
        viewImageSize = findViewById(R.id.attachment_image_info);
        viewImageName.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.attachment_name_text_color)));
        viewImageSize.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.attachment_name_text_color)));
        // Starts as not downloaded until displayImage finds the file.
        blDownloaded = false;

        if (Build.VERSION.SDK_INT >= 11) {
            if (GlobalField.themeMode == ThemeMode.NIGHT) {
                imageView.setAlpha(0.6f);
            } else {
                imageView.setAlpha(1.0f);
            }
        }

        // Each tap either changes the download state or, once downloaded, opens the photo.
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!blDownloaded) {
                    boolean isImap = mAccount.getStoreUri().startsWith("imap") ? true : false;
                    // Without mounted external storage, any running download is stopped and the
                    // tap ends with a "not saved" toast. Only non-IMAP accounts report that stop
                    // to other tiles.
                    String state = Environment.getExternalStorageState();
                    if (!state.equals(Environment.MEDIA_MOUNTED)) {
                        // state 1: the task is downloading
                        if (downloadAttachmentTask != null && downloadAttachmentTask.getState() == 1) {
                            downloadAttachmentTask.stopDownloading();
                            if (!isImap && attachemntStateChangeCallback != null) {
                                attachemntStateChangeCallback.onAttachmentStopDownload(true);
                            }
                        }
                        progressView.setVisibility(View.GONE);
                        blDownloaded = false;
                        Toast.makeText(PelvaraOAApplication.getInstance(), PelvaraOAApplication.getInstance().getString(R.string.message_view_status_attachment_not_saved),
                                       Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For IMAP, a tap toggles the task: state 0 starts it and state 1 stops it.
                    if (isImap) {
                        downloadAttachmentTask = DownloadAttachmentTaskManager.queryTaskIfNotExistCreat(mAccount, info);
                        // state 0: the task has not started downloading
                        if (downloadAttachmentTask.getState() == 0) {
                            startDownload();
                        } else if (downloadAttachmentTask.getState() == 1) {
                            // 停止下载
                            stopDownload();
                        }
                    } else {
                        // Non-IMAP taps have three outcomes. State 0 starts the task and reports
                        // the start. State 1 with this attachment in progress removes it, passing
                        // no observer, and reports the stop only if the removal succeeded. State 1
                        // without it adds this attachment to the running task.
                        downloadAttachmentTask = DownloadAttachmentTaskManager.queryTaskIfNotExistCreat(mAccount, info);
                        if (downloadAttachmentTask.getState() == 0) {
                            startDownload();
                            if (attachemntStateChangeCallback != null) {
                                attachemntStateChangeCallback.onAttachmentStartDownload(info, true);
                            }
                        } else if (downloadAttachmentTask.getState() == 1
                                   && downloadAttachmentTask.isAttachmentDownloading(info)) {
                            progressView.setVisibility(View.GONE);
                            boolean removeTaskSueccess = downloadAttachmentTask.removeAttachmentForDownloadAndObserver(info, null);
                            downloadAttachmentTask = null;
                            if (removeTaskSueccess && attachemntStateChangeCallback != null) {
                                attachemntStateChangeCallback.onAttachmentStopDownload(true);
                            }
                        } else if (downloadAttachmentTask.getState() == 1
                                   && !downloadAttachmentTask.isAttachmentDownloading(info)) {
                            downloadAttachmentTask.addAttachmentForDownloadAndObserver(info, AttachmentManagementImageView.this);
                        }
                    }
                } else {
                    // Opens the photo within its set, if a listener is set.
                    if (listener != null) {
                        listener.showPhotoAttachment(set, info);
                    }
                }
            }
        });
    }

    /**
     * Needs downloadAttachmentTask to be non-null. The circle is reset to 0 before it is shown, so
     * an earlier value never flashes, and this tile is registered as the listener.
     */
    final void startDownload() {
        progress = 0;
        progressView.setProgress(progress);
        progressView.execute();
        progressView.setVisibility(View.VISIBLE);
        downloadAttachmentTask.startDownloading(this);
    }

    final void stopDownload() {
        progressView.setVisibility(View.GONE);
        downloadAttachmentTask.stopDownloading();
    }

    /**
     * @return the mListener
     */
    public MessagingListener getMessagingListener() {
        return mListener;
    }

    /**
     * @param mListener
     *            the mListener to set
     */
    public void setMessagingListener(MessagingListener mListener) {
        this.mListener = mListener;
    }

    public IFAttachmentItemClickListener getListener() {
        return listener;
    }

    public void setListener(IFAttachmentItemClickListener listener) {
        this.listener = listener;
    }

    public void setAttachemntStateChangeCallback(IAttachmentStateChangeCallBack attachemntStateChangeCallback) {
        this.attachemntStateChangeCallback = attachemntStateChangeCallback;
    }

    public void setData(MailAttachmentInfoSet aset, MailAttachmentInfo af) {
        // Looks up the account from `accountuuid`, so that field must already be set.
        mAccount = PreferencesManager.getPreferences(PelvaraOAApplication.getInstance()).getAccount(accountuuid);
        size = (int) af.size;
        // Only an existing task is looked up. A running one gets this tile as listener for every
        // account type.
        downloadAttachmentTask = DownloadAttachmentTaskManager.queryTask(mAccount, af);
        if (downloadAttachmentTask != null && downloadAttachmentTask.getState() == 1) {
            downloadAttachmentTask.addListener(this);
        }
        set = aset;
        info = af;
        viewImageName.setText(af.name);

        if (downloadAttachmentTask != null && downloadAttachmentTask.getState() == 1) {
            viewImageSize.setVisibility(View.VISIBLE);
            viewImageSize.setText(SizeFormatter.formatSize(PelvaraOAApplication.getInstance(), size));
            progressView.setVisibility(View.VISIBLE);
            // Worked example: size 8000 with 2000 bytes already downloaded gives 360*2000/8000 =
            // 90. A zero size gives 0 and skips the division.
            progress = size == 0 ? 0 : (int) ((360 * downloadAttachmentTask.getDownLoadFileSize()) / (size));
            progressView.setProgress(progress);
            progressView.execute();
        } else {
            // With no running task, the existence of the local file decides between thumbnail and
            // size label.
            displayImage();
        }
    }

    final void displayImage() {
        // The local path is built with the same uniqueAttachmentName call used elsewhere, from
        // account uuid, name, message id and attachment id. `size` is refreshed from the
        // attachment info on every call.
        File f = new File(Util.uniqueAttachmentName(mAccount.getUuid(), info.name, info.messageID, info.attachmentID));
        size = (int) info.size;
        if (f.exists()) {
            blDownloaded = true;
            loader.displayImage(Uri.fromFile(f).toString(), imageView, true);
            viewImageSize.setVisibility(View.GONE);
        } else {
            blDownloaded = false;
            viewImageSize.setVisibility(View.VISIBLE);
            viewImageSize.setText(SizeFormatter.formatSize(PelvaraOAApplication.getInstance(), size));
        }
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * The cast assumes the progress view sits directly in a RelativeLayout. Width and height are
     * set to the same value, so the circle stays square.
     */
    public void setProgressBarSize(int size) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        params.width = size;
        params.height = size;
        progressView.setLayoutParams(params);
    }

    /**
     * Two tiles are equal when their attachments share an attachmentID. Account and message are
     * not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AttachmentManagementImageView) {
            AttachmentManagementImageView view = (AttachmentManagementImageView) o;
            if (this.info.attachmentID == view.info.attachmentID) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAttachmentDownloadStarted(String folder, String uid, long attachmentId, long totalSize) {

    }

    @Override
    public void onAttachmentDownloadProgress(String folder, String uid, long attachmentId, long totalSize, long downloadedSize) {
        Message msg = new Message();
        // Stored before posting, so handler case 1 draws this value. Worked example: size 5000
        // with 2500 bytes downloaded gives 180, half the circle.
        progress = size == 0 ? 0 : (int) ((360 * downloadedSize) / (size));
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void onAttachmentDownloadFinished(String folder, String uid, long attachmentId, long downloadedSize, boolean success) {
        // Success posts the finished message, and failure posts the failed one, which shows the
        // size label again.
        Message msg = new Message();
        if (success) {
            msg.what = 2;
        } else {
            msg.what = 0;
        }
        handler.sendMessage(msg);
    }

    /**
     * Returns the incoming callback, so whoever manages the tiles can deliver other tiles' start
     * and stop reports to this one.
     */
    public IAttachmentStateChangeCallBack getAttachmentResponseCallBack() {
        return attachmentResponseCallBack;
    }
}
