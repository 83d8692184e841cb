/*
 * A mail attachment tile that shows an image thumbnail once the file is on local storage, and
 * otherwise shows a placeholder, the formatted size and a circular progress ring. A tap on a tile
 * that is not yet downloaded starts, joins or cancels a shared download task from
 * DownloadAttachmentTaskManager. A tap on a downloaded tile passes the set and info to the click
 * listener. accountuuid must be set and the layout inflated before setData, because setData
 * resolves the account and writes to the child views. Download callbacks are turned into Handler
 * messages that redraw the ring or load the image, and attachmentResponseCallBack lets other tiles
 * react when this tile's download starts or stops.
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
import com.pelvara.oa.mail.utils.ThemeModeManage.ThemeMode;
import com.pelvara.oa.mail.utils.Util;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;

public class InboxAttachmentImageView extends RelativeLayout implements IAttachmentDownloadListener{
    public String name;
    public String contentType;

    public Uri uri;
    private RoundedImageView imageView;
    private TextView viewImageSize;
    private Bitmap bitmap;
    CustomProgressBar progressView;
    /**
     * Progress on the ring's 0–360 scale, derived from downloaded bytes over size, e.g. 512 of
     * 2048 bytes gives 90.
     */
    int progress;
    MailAttachmentInfo info;
    MailAttachmentInfoSet set;
    IFAttachmentItemClickListener listener;
    private LocalImageLoadTask loader;
    public Account mAccount;
    /**
     * Must be set before setData, which looks up mAccount from it.
     */
    public String accountuuid;
    boolean blDownloaded = false;//本地是否已下载缩略图
    /**
     * Byte size copied from info, used as the divisor for progress.
     */
    private int size;
    private MessagingListener mListener;
    DownloadAttachmentTask downloadAttachmentTask;
    /**
     * Told when a non-IMAP download of this tile starts or is stopped, so other tiles can join or
     * reset.
     */
    IAttachmentStateChangeCallBack attachemntStateChangeCallback = null;

    public InboxAttachmentImageView(Context context) {
        super(context);
    }

    public InboxAttachmentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The loader is obtained and prepared before initView so displayImage can use it later.
        loader = LocalImageLoadTask.getInstance(PelvaraOAApplication.getInstance());
        loader.prepare();
        initView();
        super.onFinishInflate();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        bitmap = null;
        imageView = findViewById(R.id.itemimage);
        imageView.setImageDrawable(getResources().getDrawable(
                R.drawable.default_download_bg));

        progressView = findViewById(R.id.progress);
        progressView.setProgressMode(2);
        viewImageSize = findViewById(R.id.tv_attachment_size);
        viewImageSize.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(R.color.mail_item_readed_text)));

        blDownloaded = false;
        // View.setAlpha exists only from API 11, hence the guard; night theme dims the image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (GlobalField.themeMode == ThemeMode.NIGHT) {
                imageView.setAlpha(0.6f);
            } else {
                imageView.setAlpha(1.0f);
            }
        }
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!blDownloaded) {
                    boolean blDownloadToServer = false;
                    // IMAP stores use a task that this tile alone starts or stops; other stores
                    // share one task to which attachments are added or from which they are
                    // removed.
                    if (mAccount.getStoreUri().startsWith("imap")) {
                        blDownloadToServer = true;
                    }
                    // Without mounted external storage, a running task (state 1) is stopped, the
                    // ring is hidden and a toast explains why.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        if (downloadAttachmentTask != null && downloadAttachmentTask.getState() == 1) {
                            downloadAttachmentTask.stopDownloading();
                            if (!blDownloadToServer && attachemntStateChangeCallback != null) {
                                attachemntStateChangeCallback.onAttachmentStopDownload(true);
                            }

                        }
                        progressView.setVisibility(View.GONE);
                        Toast.makeText(
                                PelvaraOAApplication.getInstance(),
                                PelvaraOAApplication.getInstance().getString(R.string.no_storage_media),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (blDownloadToServer) {
                            downloadAttachmentTask = DownloadAttachmentTaskManager.queryTaskIfNotExistCreat(mAccount, info);
                            // State 0 is handled as not started and state 1 as running; any other
                            // state does nothing on tap.
                            if (downloadAttachmentTask.getState() == 0) {
                                startDownload();
                            } else if (downloadAttachmentTask.getState() == 1) {
                                stopDownload();
                            }
                        } else {
                            downloadAttachmentTask = DownloadAttachmentTaskManager.queryTaskIfNotExistCreat(mAccount, info);
                            if (downloadAttachmentTask.getState() == 0) {
                                startDownload();
                                if (attachemntStateChangeCallback != null) {
                                    attachemntStateChangeCallback.onAttachmentStartDownload(info, true);
                                }
                            } else if (downloadAttachmentTask.getState() == 1 && downloadAttachmentTask.isAttachmentDownloading(info)) {
                                progressView.setVisibility(View.GONE);
                                boolean blNoMoreAttachmentDownloading = downloadAttachmentTask.removeAttachmentForDownloadAndObserver(info, null);
                                downloadAttachmentTask = null;
                                if (blNoMoreAttachmentDownloading && attachemntStateChangeCallback != null) {
                                    attachemntStateChangeCallback.onAttachmentStopDownload(true);
                                }
                            } else if (downloadAttachmentTask.getState() == 1 && !downloadAttachmentTask.isAttachmentDownloading(info)) {
                                downloadAttachmentTask.addAttachmentForDownloadAndObserver(info, InboxAttachmentImageView.this);
                            }
                        }
                    }
                } else {
                    // Once downloaded, a tap opens the photo viewer with the whole set so the user
                    // can browse siblings.
                    if (listener != null) {
                        listener.showPhotoAttachment(set, info);
                    }
                }
            }
        });
    }

    /**
     * Resets and shows the ring before starting the task, with this view as its listener;
     * downloadAttachmentTask must already be non-null.
     */
    final void startDownload() {
        progress = 0;
        progressView.setProgress(progress);
        progressView.execute();
        progressView.setVisibility(View.VISIBLE);
        downloadAttachmentTask.startDownloading(InboxAttachmentImageView.this);
    }

    /**
     * Dropping the reference makes the next tap query the manager again.
     */
    final void stopDownload() {
        progressView.setVisibility(View.GONE);
        downloadAttachmentTask.stopDownloading();
        downloadAttachmentTask = null;

    }

    public MessagingListener getMessagingListener() {
        return mListener;
    }

    public void setMessagingListener(MessagingListener messagingListener) {
        this.mListener = messagingListener;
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

    /**
     * Binds the tile to an attachment; if a task for it is already running, this view reattaches
     * as listener and restores the ring instead of showing the placeholder.
     */
    public void setData(MailAttachmentInfoSet set, MailAttachmentInfo info) {
        this.set = set;
        this.info = info;
        mAccount = PreferencesManager.getPreferences(PelvaraOAApplication.getInstance()).getAccount(accountuuid);
        size = info.size;

        downloadAttachmentTask = DownloadAttachmentTaskManager.queryTask(mAccount, info);
        if (downloadAttachmentTask != null && downloadAttachmentTask.getState() == 1) {
            downloadAttachmentTask.addListener(InboxAttachmentImageView.this);
        }
        viewImageSize.setTextColor(getResources().getColor(
                GlobalField.themeMode.getId(R.color.forward_mail_content_color)));
        if (downloadAttachmentTask != null && downloadAttachmentTask.getState() == 1) {
            viewImageSize.setVisibility(View.VISIBLE);
            viewImageSize.setText(SizeFormatter.formatSize(PelvaraOAApplication.getInstance(), size));
            progressView.setVisibility(View.VISIBLE);
            // Long arithmetic avoids int overflow of 360 times bytes; e.g. size 4000 with 1000
            // downloaded gives 90, and size 0 gives 0.
            progress = size > 0 ? (int) (360L * downloadAttachmentTask.getDownLoadFileSize() / size) : 0;
            progressView.setProgress(progress);
            progressView.execute();
        } else {
            displayImage();
        }
    }


    /**
     * Whether the file exists at the path built from account uuid, name, message ID and attachment
     * ID decides between loading the thumbnail and showing size plus placeholder; it also sets
     * blDownloaded, which steers the next tap.
     */
    final void displayImage() {
        File attachment = new File(Util.uniqueAttachmentName(mAccount.getUuid(),info.name,info.messageID,info.attachmentID));
        size = info.size;
        if (attachment.exists()) {
            blDownloaded = true;
            viewImageSize.setVisibility(View.GONE);
            loader.displayImage(Uri.fromFile(attachment).toString(), imageView, true);

        } else {
            blDownloaded = false;
            viewImageSize.setVisibility(View.VISIBLE);
            viewImageSize.setText(SizeFormatter.formatSize(PelvaraOAApplication.getInstance(), size));
            imageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.default_download_bg));
        }
    }


    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
        }

    }

    public void setProgressBarSize(int size) {

        // The cast assumes the ring's layout params are RelativeLayout params; width and height
        // are set equal so it stays square.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) progressView.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        progressView.setLayoutParams(layoutParams);
    }

    @Override
    public void onAttachmentDownloadStarted(String accountUuid, String attachmentTaskKey, long timestamp, long downloadSize) {

    }

    /**
     * Progress is computed from the stored size rather than totalSize and kept in the field; with
     * size 0 the previous value stays, and the view is only updated through the handler.
     */
    @Override
    public void onAttachmentDownloadProgress(String accountUuid, String attachmentTaskKey, long timestamp, long totalSize, long downloadSize) {
         Message message = new Message();
                if (size > 0) {
                    progress = (int) (360L * downloadSize / size);
                }
                message.what = 1;
                handler.sendMessage(message);
    }

    @Override
    public void onAttachmentDownloadFinished(String accountUuid, String attachmentTaskKey, long downloadSize, long totalSize, boolean blDownloadSuccess) {
        // What 2 means success and shows the image; 0 means failure and only hides the ring.
        int what = 0;
                if (blDownloadSuccess) {
                    what = 2;
                } else {
                    what = 0;
                }
                Message message = handler.obtainMessage(what);
                handler.sendMessage(message);
    }


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    progressView.setVisibility(View.GONE);
                    break;
                case 1:
                    progressView.setProgress(progress);
                    progressView.execute();
                    break;

                case 2:
                    //下载附件成功，展示缩略图
                    displayImage();
                    progressView.setVisibility(View.GONE);

            }
        }

    };

    /**
     * Two tiles are equal when the task keys derived from their account and attachment info match,
     * regardless of which view instance holds them.
     */
    @Override
    public boolean equals(Object o) {
        boolean blEqual = false;
        if (o instanceof InboxAttachmentImageView) {
            blEqual = Util.getAttachmentTaskKey(mAccount, info).equals(Util.getAttachmentTaskKey(((InboxAttachmentImageView) o).mAccount, ((InboxAttachmentImageView) o).info));
        }
        return blEqual;
    }

    public IAttachmentStateChangeCallBack getAttachmentResponseCallBack() {
        return attachmentResponseCallBack;
    }

    /**
     * Handed out through the getter so that a tile starting or stopping a download can notify this
     * one.
     */
    private IAttachmentStateChangeCallBack attachmentResponseCallBack = new IAttachmentStateChangeCallBack() {
        @Override
        public void onAttachmentStopDownload(boolean blSuccess) {
            progressView.setVisibility(GONE);
            downloadAttachmentTask = null;
        }

        @Override
        public void onAttachmentStartDownload(MailAttachmentInfo attachmentInfo, boolean blReSend) {
            // The tile whose attachment just started is skipped, as is one whose file already
            // exists.
            if (attachmentInfo.attachmentID == info.attachmentID) {
                return;
            }
            File attachment = new File(Util.uniqueAttachmentName(mAccount.getUuid(), info.name, info.messageID, info.attachmentID));
            if (attachment.exists()) {
                return;
            }
            // Only when the manager already has a task for this attachment is it enrolled and the
            // ring shown from 0; with no task nothing changes.
            downloadAttachmentTask = DownloadAttachmentTaskManager.queryTask(mAccount, info);
            if (downloadAttachmentTask != null) {
                boolean blNeedAddAttachmentToTask = !downloadAttachmentTask.isAttachmentDownloading(info);
                if (blNeedAddAttachmentToTask) {
                    downloadAttachmentTask.addAttachmentForDownloadAndObserver(info, InboxAttachmentImageView.this);

                }
                progressView.setVisibility(View.VISIBLE);
                progress = 0;
                progressView.setProgress(progress);
                progressView.execute();
            }
        }

    };


}
