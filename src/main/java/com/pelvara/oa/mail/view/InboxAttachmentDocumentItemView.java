/*
 * Shows one mail attachment as a row with a type badge, a size label and a circular progress
 * indicator, and drives that attachment's download through a task shared via
 * DownloadAttachmentTaskManager. Inflation must finish first, because onFinishInflate looks up the
 * child widgets. accountuuid must also be assigned before setData, which reads it to find the
 * account. The view registers itself as the task's download listener. Each callback stores a value
 * in a field and posts a message to a Handler, which updates the widgets. Once the file is known
 * to be on disk, taps go to the item click listener instead of the downloader.
 */
package com.pelvara.oa.mail.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.pelvara.oa.mail.utils.AttachmentViewUtils;
import com.pelvara.oa.mail.utils.TextPaintWrapper;
import com.pelvara.oa.mail.utils.Util;

import java.io.File;

public class InboxAttachmentDocumentItemView extends RelativeLayout implements IAttachmentDownloadListener {

    /**
     * Read by setData to look up the Account, so it has to be set before setData is called.
     */
    public String accountuuid;
    TextView fileTye;
    DownloadAttachmentTask downloadAttachmentTask;
    Account mAccount;
    MailAttachmentInfo data;
    CustomProgressBar progressView;
    /**
     * Attachment byte size copied in setData; it is the divisor for every progress calculation,
     * and a value of 0 forces progress to 0.
     */
    int size;
    /**
     * Written by the download callbacks and read later by the handler, so the value is always
     * stored before the message is sent.
     */
    int progress;
    IFAttachmentItemClickListener listener;
    private TextView fileSize;
    private MessagingListener mListener;
    /**
     * When true, the file exists locally and a tap opens it through listener instead of starting a
     * download.
     */
    boolean blDownloaded = false;
    /**
     * Told about starts and stops for non-IMAP stores, so other rows can react through their own
     * attachmentResponseCallBack.
     */
    IAttachmentStateChangeCallBack attachemntStateChangeCallback = null;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!blDownloaded) {
                // The store URI prefix chooses the branch: IMAP taps simply toggle the task, while
                // other stores share one task across several attachments and notify the callback.
                boolean isImap = mAccount.getStoreUri().startsWith("imap");
                // Without mounted external storage nothing new is started; a running task is
                // stopped, the progress ring is hidden and a failure toast is shown.
                if (!Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {

                    if (downloadAttachmentTask != null && downloadAttachmentTask.getState() == 1) {
                        downloadAttachmentTask.stopDownloading();
                        if (!isImap && attachemntStateChangeCallback != null) {
                            attachemntStateChangeCallback.onAttachmentStopDownload(true);
                        }
                    }
                    progressView.setVisibility(GONE);
                    Toast.makeText(PelvaraOAApplication.getInstance(),
                            PelvaraOAApplication.getInstance().getString(R.string.send_failed),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (isImap) {
                        // Returns the existing task for this account and attachment or creates
                        // one, so a tap in state 0 starts it and a tap while running (state 1)
                        // stops it.
                        downloadAttachmentTask = DownloadAttachmentTaskManager.queryTaskIfNotExistCreat(mAccount, data);
                        if (downloadAttachmentTask.getState() == 0) {
                            startDownload();
                        } else if (downloadAttachmentTask.getState() == 1) {
                            stopDownload();
                        }

                    } else {
                        downloadAttachmentTask = DownloadAttachmentTaskManager.queryTaskIfNotExistCreat(mAccount, data);
                        if (downloadAttachmentTask.getState() == 0) {
                            startDownload();
                            // Passes true for isCreatNotification and lets other rows join the
                            // task that was just started.
                            if (attachemntStateChangeCallback != null) {
                                attachemntStateChangeCallback.onAttachmentStartDownload(data, true);
                            }
                        } else  if (downloadAttachmentTask.getState() == 1 && downloadAttachmentTask.isAttachmentDownloading(data)) {
                            // 如果任务正在执行，且正的下载该附件
                            progressView.setVisibility(GONE);
                            // Removes only this attachment and its observer; the stop callback
                            // fires only when the return value shows no attachments remain in the
                            // task. Clearing the field detaches this row, and the next tap asks
                            // the manager again.
                            boolean isTaskEmpty = downloadAttachmentTask.removeAttachmentForDownloadAndObserver(data, null);
                            downloadAttachmentTask = null;
                            if (isTaskEmpty && attachemntStateChangeCallback != null) {
                                attachemntStateChangeCallback.onAttachmentStopDownload(true);
                            }
                        } else if (downloadAttachmentTask.getState() == 1
                                && !downloadAttachmentTask.isAttachmentDownloading(data)) {
                            // The task is already running for other attachments, so this one is
                            // queued with this view as its observer instead of being restarted.
                            downloadAttachmentTask.addAttachmentForDownloadAndObserver(data, InboxAttachmentDocumentItemView.this);
                        }
                    }
                }
            } else {
                // With no listener set, a tap on a downloaded attachment does nothing.
                if (listener != null)
                    listener.onAttachmentChoose(data);

            }
        }
    };

    public InboxAttachmentDocumentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        // The child views exist only once inflation has finished, so they are looked up here
        // rather than in the constructor.
        initView();
        super.onFinishInflate();
    }

    private void initView() {
        fileTye = findViewById(R.id.file_type);
        fileSize = findViewById(R.id.file_size);
        progressView = findViewById(R.id.progress);
        progressView.setProgressMode(2);
        // The badge and the whole row share one listener, so a tap on either follows the same
        // download or open logic.
        fileTye.setOnClickListener(onClickListener);
        setOnClickListener(onClickListener);
    }

    protected void startDownload() {
        // Resets the ring to 0 before it is shown so a value from an earlier run is not drawn.
        progress = 0;
        progressView.setProgress(progress);
        progressView.execute();
        progressView.setVisibility(View.VISIBLE);
        // Passing this as the listener routes the progress and finish callbacks back to this row.
        downloadAttachmentTask.startDownloading(this);
    }

    final void stopDownload() {
        progressView.setVisibility(GONE);
        downloadAttachmentTask.stopDownloading();
    }

    public void setData(MailAttachmentInfo data) {
        this.data = data;
        mAccount = PreferencesManager.getPreferences(PelvaraOAApplication.getInstance()).getAccount(accountuuid);
        // 从数据管理 任务
        downloadAttachmentTask = DownloadAttachmentTaskManager.queryTask(mAccount, data);
        if (downloadAttachmentTask !=null && downloadAttachmentTask.getState() == 1) {
            downloadAttachmentTask.addListener(this);
        }
        size = this.data.size;
        // The wrapper supplies the badge text, text colour and background for this attachment's
        // type.
        TextPaintWrapper wrapper = AttachmentViewUtils.initImageType(mAccount.getUuid(), this.data);
        fileSize.setText(SizeFormatter.formatSize(PelvaraOAApplication.getInstance(),
                size));
        fileSize.setTextColor(getResources().getColor(GlobalField
                .themeMode.getId(R.color.inboxAttachmentFileTwo)));
        fileSize.setTextColor(wrapper.color);
        fileTye.setText(wrapper.charSequence);
        fileTye.setBackgroundResource(wrapper.backgroundResID);

        // 如果任务正在执行
        if (downloadAttachmentTask != null && downloadAttachmentTask.getState() == 1) {
            blDownloaded = false;
            downloadAttachmentTask.addListener(this);
            progressView.setVisibility(View.VISIBLE);
            // Progress is measured out of 360 rather than 100; for example 512 of 1024 bytes gives
            // 180. The 360L keeps the product in long arithmetic; a size of 0 gives 0.
            progress = size > 0 ? (int) (downloadAttachmentTask.getDownLoadFileSize() * 360L / size) : 0;
            progressView.setProgress(progress);
            progressView.execute();
        } else {
            // Whether a file exists at the path built from the account uuid, name, message ID and
            // attachment ID decides whether a tap opens or downloads.
            final boolean attachmentDownloaded = new File(Util.uniqueAttachmentName(mAccount.getUuid(),
                    this.data.name, this.data.messageID, this.data.attachmentID)).exists();
            blDownloaded = attachmentDownloaded;
        }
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

    public MessagingListener getMessagingListener() {
        return mListener;
    }

    public void setMessagingListener(MessagingListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Sets both width and height of the progress ring to the same value, keeping it square.
     */
    public void setProgressBarSize(int size) {
        LayoutParams params = (LayoutParams) progressView.getLayoutParams();
        params.width = size;
        params.height = size;
        progressView.setLayoutParams(params);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof InboxAttachmentDocumentItemView) {
            InboxAttachmentDocumentItemView view = (InboxAttachmentDocumentItemView) object;
            // Two rows are equal when their attachments share an attachmentID, whatever their
            // other fields hold.
            return (data.attachmentID == view.data.attachmentID);
        } else return false;
    }

    @Override
    public void onAttachmentDownloadStarted(String account, String folder, long msgUid, long attachmentPartId) {

    }

    @Override
    public void onAttachmentDownloadProgress(String account, String folder, long msgUid, long attachmentPartId, long downloadSize) {
        // The callback does not touch widgets itself; it posts what=1 and the handler applies the
        // stored progress value.
        Message msg = new Message();
        // Same 360-based scale as setData, for example 256 of 1024 bytes gives 90.
        progress = size > 0 ? (int) (downloadSize * 360L / size) : 0;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    @Override
    public void onAttachmentDownloadFinished(String account, String folder, long msgUid, long attachmentPartId, boolean isAll2Sdcard) {
        Message msg = new Message();
        // A true flag leads to what=2, which marks the file as downloaded. Otherwise what=0 only
        // hides the ring and resets the badge, so blDownloaded stays false and a later tap
        // downloads again.
        if (isAll2Sdcard) {
            msg.what = 2;
        } else {
            msg.what = 0;
        }
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressView.setProgress(progress);
                    progressView.execute();
                    break;
                case 0:
                    progressView.setVisibility(GONE);
                    // The badge background is fetched again from initImageType after a download
                    // ends.
                    TextPaintWrapper wrapper = AttachmentViewUtils.initImageType(mAccount.getUuid(),
                            data);

                    fileTye.setBackgroundResource(wrapper.backgroundResID);
                    break;
                case 2:
                    progressView.setVisibility(GONE);
                    blDownloaded = true;
                    wrapper = AttachmentViewUtils.initImageType(mAccount.getUuid(), data);
                    fileTye.setBackgroundResource(wrapper.backgroundResID);
                    break;
            }
        }
    };

    /**
     * Handed out by getAttachmentResponseCallBack so that start and stop events from other rows
     * reach this one.
     */
    private IAttachmentStateChangeCallBack attachmentResponseCallBack = new IAttachmentStateChangeCallBack() {
        /**
         * 附件下载终止时的回调方法
         */
        @Override
        public void onAttachmentStopDownload(boolean isClear) {
            progressView.setVisibility(GONE);
            // Dropping the reference makes the next tap fetch the task from the manager again.
            downloadAttachmentTask = null;
        }

        /**
         * 附件下载再起时的回调方法
         * @param data 正在下载的附件
         */
        @Override
        public void onAttachmentStartDownload(MailAttachmentInfo data, boolean isCreatNotification) {
            // Reacts only when a different attachment has started, because this row's own start is
            // already handled in the click logic.
            if (data.attachmentID != InboxAttachmentDocumentItemView.this.data.attachmentID) {
                boolean attachmentDownloaded = new File(Util.uniqueAttachmentName(mAccount.getUuid(),
                        InboxAttachmentDocumentItemView.this.data.name, InboxAttachmentDocumentItemView.this.data.messageID,
                        InboxAttachmentDocumentItemView.this.data.attachmentID)).exists();
                if (!attachmentDownloaded) {
                    // If no task exists for this attachment, queryTask returns null and the row is
                    // left unchanged.
                    downloadAttachmentTask = DownloadAttachmentTaskManager.queryTask(mAccount, InboxAttachmentDocumentItemView.this.data);
                    if (downloadAttachmentTask != null) {
                        if (!downloadAttachmentTask.isAttachmentDownloading(InboxAttachmentDocumentItemView.this.data)) {
                            // Joins the running task only if this attachment is not already in it,
                            // so it is not added twice.
                            downloadAttachmentTask.addAttachmentForDownloadAndObserver(InboxAttachmentDocumentItemView.this.data, InboxAttachmentDocumentItemView.this);
                        }
                        progressView.setVisibility(View.VISIBLE);
                        // The ring resumes from the bytes the task has already fetched instead of
                        // starting again from 0.
                        progress = size > 0 ? (int) (downloadAttachmentTask.getDownLoadFileSize() * 360L / size) : 0;
                        progressView.setProgress(progress);
                        progressView.execute();
                    }
                }
            }
        }
    };

    public IAttachmentStateChangeCallBack getAttachmentResponseCallBack() {
        return attachmentResponseCallBack;
    }
}
