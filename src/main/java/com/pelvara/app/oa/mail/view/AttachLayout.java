/*
 * Shows mail attachments as a vertical list of rows, uploads new ones and tracks how many uploads
 * are pending or have failed. addAttachFile inflates a row and starts one of two uploads: a
 * multipart upload of a local file, or a server-side attach of a file known only by URL. Each
 * upload carries a per-model tag so it can be cancelled, and its row is kept in a model-to-row
 * map. The upload callbacks update two shared counters and replace the row's right-icon listener,
 * turning cancel into remove. addRemoteAttach adds rows for attachments already on the server, and
 * setFileDownloaded later marks downloadable rows as opened. A listener, when set, hears of every
 * success, failure, cancel and removal of an uploaded row.
 */
package com.pelvara.app.oa.mail.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.mail.activity.AttachDownloadActivity;
import com.pelvara.app.oa.mail.callback.AttachUploadListener;
import com.pelvara.app.oa.mail.model.UploadAttachResult;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.utils.FileUtils;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachLayout extends LinearLayout {
    LayoutInflater mInflater;
    /**
     * Read once when the view is built; every downloadable row from addRemoteAttach saves into
     * this folder.
     */
    private final String downloadDir = SDCardUtils.getDownloadPath();
    /**
     * Raised when an upload starts and lowered on success, on failure of a row still listed in
     * items, and on cancel. isUploadFinished treats zero or below as done.
     */
    int uploadingCnt = 0;       //上传中的附件

    /**
     * Raised only when a failure hits a row still in items, lowered when that failed row is
     * removed, and clamped so it never goes below zero.
     */
    int uploadingFailed = 0;    //上传失败的附件

    /**
     * Holds only rows added by addAttachFile. Failure callbacks check it to learn whether the row
     * was already removed, and removeAttach looks rows up in it. Lookup goes through the model's
     * equals and hashCode.
     */
    Map<CommonFileModel, View> items = new HashMap<>();

    /**
     * Stays null until setUploadListener is called, so every notification copies it to a local and
     * checks it first.
     */
    AttachUploadListener mListener;

    public AttachLayout(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(VERTICAL);
    }

    public AttachLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(VERTICAL);
    }

    /**
     * The same tag is used to start an upload and to cancel it. A model whose hashCode is 42 gives
     * "upload.hash.42", and two models with equal hash codes share a tag.
     */
    private String getHashCode(CommonFileModel model){
        return "upload.hash."+ model.hashCode();
    }

    /**
     * The pending count goes up before the request is issued, so isUploadFinished reports false as
     * soon as the upload starts.
     */
    private void uploadLocalFile(final CommonFileModel model, final View itemView){

        final File file = new File(model.getPath());

        final ProgressBar progressBar = itemView.findViewById(R.id.pb_attach_downloading);
        final ImageView rightIcon = itemView.findViewById(R.id.iv_attach_right);
        ++uploadingCnt;

        // Posts the file with the auth params under this model's tag, so the cancel listener set
        // in addAttachFile can abort the request.
        PelvaraRestClient.uploadFile(getContext(), getHashCode(model), MailNet.buildUrl("action/attach/attachments.do"), MailNet.getAuthParams(),
                file, new PelvaraRestClient.SuccessCallBack() {
                    @Override
                    public void onSuccessObject(String url, JSONObject data) {
                        super.onSuccessObject(url, data);

                        --uploadingCnt;
                        progressBar.setVisibility(GONE);
                        final String attachName = JSONUtils.getString(data, "attachFileName");
                        final String attachId = JSONUtils.getString(data, "attachFileId");
                        AttachUploadListener listener = mListener;
                        if(listener!=null){
                            listener.onUploadSuccess(attachName, attachId);
                        }
                        UploadAttachResult.Item item = new UploadAttachResult.Item();
                        item.attachFileName = attachName;
                        item.attachFileId = attachId;
                        // The row's tag now holds the server's file name and id.
                        itemView.setTag(item);

                        // Replaces the cancel listener. Removing the row from now on also deletes
                        // the server copy and reports the local file's length.
                        rightIcon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                items.remove(model);
                                removeView(itemView);

                                delAttachFormNet(attachId, attachName);

                                AttachUploadListener listener = mListener;
                                if(listener != null){
                                    listener.onAttachRemoved(model, attachName, attachId, file.length());
                                }
                            }
                        });
                    }
                },
                new PelvaraRestClient.FailCallBack() {
                    @Override
                    public void onFail(Context context, int code, String url, String message) {

                        // A cancelled row has already been taken out of items and had its pending
                        // count lowered, so a late failure leaves both counters alone.
                        if(!items.containsKey(model)){
                            // the item was removed before the upload ended
                        }else{
                            //上传失败
                            --uploadingCnt;
                            ++uploadingFailed;
                            AttachUploadListener listener = mListener;
                            if(listener!=null){
                                listener.onUploadFailed(model);
                            }

                            TextView errorTx = itemView.findViewById(R.id.tv_attach_download);
                            progressBar.setVisibility(GONE);
                            errorTx.setText("\u4e0a\u4f20\u5931\u8d25");
                            errorTx.setTextColor(Color.RED);

                            // Removing a failed row makes no server call and tells no listener,
                            // because nothing was stored; it only lowers the failed count.
                            rightIcon.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    items.remove(model);
                                    removeView(itemView);

                                    if(--uploadingFailed<0){
                                        uploadingFailed = 0;
                                    }

                                }
                            });
                        }
                    }
                });
    }

    /**
     * Returns false only when the JSON body cannot be built. In that case neither counter has
     * changed and addAttachFile never adds the row.
     */
    private boolean uploadNetFile(final CommonFileModel model, final View itemView){
        // The body has the form {"files":[{"fileUrl":url,"fileName":name}]}, with one entry per
        // call.
        JSONObject param = new JSONObject();
        try {
            JSONArray files = new JSONArray();
            JSONObject file = new JSONObject();
            file.put("fileUrl", model.url);
            file.put("fileName", model.name);
            files.put(file);
            param.put("files", files);
        } catch (JSONException e) {
            return false;
        }

        final ProgressBar progressBar = itemView.findViewById(R.id.pb_attach_downloading);
        final ImageView rightIcon = itemView.findViewById(R.id.iv_attach_right);

        ++uploadingCnt;

        // Tagged like local uploads, so the cancel listener aborts this request the same way.
        PostRequest request = (PostRequest) PelvaraRestClient.post(MailNet.buildUrl("action/attach/onlineDiskAttach.do"))
                .tag(getHashCode(model))
                .params(MailNet.getAuthParams())
                .body(param.toString());

        request.execute(new WbgResponseCallback<WbgResponse<UploadAttachResult>>() {

            @Override
            public void onError(String error, String url) {
                if(!items.containsKey(model)){
                    // the item was removed before the upload ended
                }else{
                    --uploadingCnt;
                    ++uploadingFailed;

                    AttachUploadListener listener = mListener;
                    if(listener!=null){
                        listener.onUploadFailed(model);
                    }

                    TextView errorTx = itemView.findViewById(R.id.tv_attach_download);
                    progressBar.setVisibility(GONE);
                    errorTx.setText("\u4e0a\u4f20\u5931\u8d25");
                    errorTx.setTextColor(Color.RED);

                    rightIcon.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            items.remove(model);
                            removeView(itemView);
                            if(--uploadingFailed<0){
                                uploadingFailed = 0;
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(WbgResponse<UploadAttachResult> response) {
                super.onSuccess(response);

                final UploadAttachResult attachResult = response.data;
                // Counts as success only if the response holds at least one file, and only the
                // first file is used.
                if(attachResult!=null && attachResult.files!=null && !attachResult.files.isEmpty()){
                    final UploadAttachResult.Item item = attachResult.files.get(0);

                    --uploadingCnt;
                    progressBar.setVisibility(GONE);
                    itemView.setTag(item);

                    AttachUploadListener listener = mListener;
                    if(listener!=null){
                        listener.onUploadSuccess(item.attachFileName, item.attachFileId);
                    }

                    rightIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            items.remove(model);
                            removeView(itemView);

                            delAttachFormNet(item.attachFileId, item.attachFileName); //删除上传成功的文件

                            AttachUploadListener listener = mListener;
                            if(listener!=null){
                                // Reports the length stored in the model, since no local File
                                // object exists here.
                                listener.onAttachRemoved(model, item.attachFileName, item.attachFileId, model.length());
                            }
                        }
                    });

                }else{
                    // A missing or empty result goes through onError, so it counts as a failure as
                    // long as the row is still listed.
                    onError(null, null);
                }
            }
        });
        return true;
    }

    /**
     * Asks the server to drop an uploaded attachment. The callback is empty, so the outcome never
     * reaches the UI or the listener.
     */
    public void delAttachFormNet(String attachFileId, String attachFileName){
        Map<String, String> param = MailNet.getAuthParams();
        param.put("attachFileId", attachFileId);
        param.put("attachFileName", attachFileName);
        PelvaraRestClient.getResult(getContext(), MailNet.buildUrl("action/attach/delAttachment.do"), param, new MailHttpCallBack() {
            @Override
            public void onMailResult(String url, JSONObject data, JSONArray dataArr, String msg) {

            }
        });
    }

    /**
     * The row shows the name, an icon chosen from the file name and the size, and keeps its
     * spinner visible until an upload callback hides it.
     */
    public void addAttachFile(final CommonFileModel model) {

        final View itemView = mInflater.inflate(R.layout.mail_attach_layout, this, false);
        ImageView aTypeIm = itemView.findViewById(R.id.iv_attach_type);
        TextView aNameTx = itemView.findViewById(R.id.tv_attach_name);
        TextView sizeTx = itemView.findViewById(R.id.tv_attach_size);
        final ProgressBar progressBar = itemView.findViewById(R.id.pb_attach_downloading);
        final ImageView rightIcon = itemView.findViewById(R.id.iv_attach_right);
        rightIcon.setVisibility(VISIBLE);
        aNameTx.setText(model.name);
        aTypeIm.setImageResource(FileUtils.getFileIconRes(model.name));

        sizeTx.setText(FileUtils.formatLengthText(model.length));

        progressBar.setVisibility(VISIBLE);
        // The first listener cancels the upload. A success or failure callback later replaces it,
        // if the row is still shown.
        rightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PelvaraLog.debug("--->>", "cancel upload");
                // Cancels by the same tag the upload was started with.
                PelvaraRestClient.cancelRequests(getHashCode(model)); //终止上传

                --uploadingCnt;
                items.remove(model);
                removeView(itemView);

                AttachUploadListener listener = mListener;
                if(listener!=null){
                    listener.onUploadCancel(model);
                }
            }
        });

        // Only the network path can refuse to start. Local uploads always go on to add the row.
        boolean shouldContinue = true;

        if(model.isLocalFile()){
            uploadLocalFile(model, itemView);
        }else{
            shouldContinue = uploadNetFile(model, itemView);
        }

        if(!shouldContinue) return;

        // Every row but the first shows a divider line above it.
        if(this.getChildCount()>0){
            itemView.findViewById(R.id.divider_line).setVisibility(VISIBLE);
        }
        // The row enters items and the layout only after its request has been issued.
        items.put(model, itemView);
        this.addView(itemView);
    }

    /**
     * Removes the views only. The items map and both counters keep their values.
     */
    public void clearAttach() {
        this.removeAllViews();
    }

    /**
     * Scans the rows tagged with a DownloadFile by addRemoteAttach and updates the one whose saved
     * path equals path. It hides the download text, switches the icon to open and makes the whole
     * row open the file. path must not be null.
     */
    public void setFileDownloaded(String path) {
        for (int i = 0; i < this.getChildCount(); i++) {
            View item = this.getChildAt(i);
            if (item.getTag() != null && item.getTag() instanceof DownloadFile) {
                final DownloadFile file = (DownloadFile) item.getTag();
                if (path.equals(file.getPath())) {
                    //更新附件状态为已下载
                    item.findViewById(R.id.tv_attach_download).setVisibility(View.INVISIBLE);
                    ImageView rightIcon = item.findViewById(R.id.iv_attach_right);
                    rightIcon.setImageResource(R.drawable.mail_icon_open);
                    rightIcon.setVisibility(VISIBLE);
                    item.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            AttachDownloadActivity.actionStartForResult(getContext(), file, false);
                        }
                    });
                }
            }

        }
    }

    /**
     * Also true when nothing was ever uploaded.
     */
    public boolean isUploadFinished(){
        return uploadingCnt<=0;
    }

    public boolean isAllUploadSucceed(){
        return uploadingFailed<=0;
    }

    /**
     * hasUpload true means the file is already attached on the server and can be removed. False
     * means it can only be downloaded. Size text comes from formatSizeWithUnit, not the formatter
     * addAttachFile uses.
     */
    public void addRemoteAttach(final String fileName, final String fileId, final long length, String url, boolean hasUpload) {
        final View itemView = mInflater.inflate(R.layout.mail_attach_layout, this, false);
        ImageView aTypeIm = itemView.findViewById(R.id.iv_attach_type);
        TextView aNameTx = itemView.findViewById(R.id.tv_attach_name);
        TextView sizeTx = itemView.findViewById(R.id.tv_attach_size);
        aNameTx.setText(fileName);
        aTypeIm.setImageResource(FileUtils.getFileIconRes(fileName));
        sizeTx.setText(FileUtils.formatSizeWithUnit(length));

        TextView downloadTx = itemView.findViewById(R.id.tv_attach_download);
        final ImageView rightIcon = itemView.findViewById(R.id.iv_attach_right);

        if(hasUpload){
            rightIcon.setVisibility(VISIBLE);
            downloadTx.setVisibility(GONE);
            rightIcon.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // This row is never placed in items, so only the view and the server copy are
                    // removed here.
                    removeView(itemView);
                    delAttachFormNet(fileId, fileName);
                    AttachUploadListener listener = mListener;
                    if(listener!=null){
                        // The model is null because a remote row has no local file model.
                        listener.onAttachRemoved(null, fileName, fileId, length);
                    }
                }
            });
        }else{
            // The download carries a Cookie header for the mail base URL, so the request goes out
            // with the current session.
            final DownloadFile file = new DownloadFile(url, fileName, downloadDir, length);
            HashMap<String, String> header = new HashMap<>();
            header.put("Cookie", PelvaraRestClient.getCookieHeader(MailNet.getBaseUrl()));
            file.setHeader(header);
            // This tag is what setFileDownloaded searches for.
            itemView.setTag(file);

            downloadTx.setText(R.string.mail_download);
            downloadTx.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    AttachDownloadActivity.actionStartForResult(getContext(), file, true);
                }
            });
        }

        if(this.getChildCount()>0){
            itemView.findViewById(R.id.divider_line).setVisibility(VISIBLE);
        }

        this.addView(itemView);
        PelvaraLog.debug("--attach-->", this.getChildCount()+"");
    }

    public void setUploadListener(AttachUploadListener listener){
        this.mListener = listener;
    }

    /**
     * Clicks the row's current right icon, so the effect follows the row's state. While uploading
     * it cancels, after a success it also deletes the server copy, and after a failure it only
     * removes the row. The model must have been added with addAttachFile.
     */
    public void removeAttach(CommonFileModel model){
        View item = items.get(model);
        item.findViewById(R.id.iv_attach_right).performClick();
    }
}
