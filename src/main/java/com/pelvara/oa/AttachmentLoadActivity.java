/*
 * Downloads an attachment with a progress display and opens office-type files in an external
 * viewer app. onCreate reads the attachment and a downloaded flag. A downloaded file is looked up
 * locally and opened at once. Otherwise the shared attachmentDownloadManager starts a download
 * with success and failure callbacks. openWithWps acts only on names ending in an extension from
 * five array resources. If the launch works, it returns result 101 and finishes; if the viewer is
 * missing, it shows a message. The back button and the back key both cancel a running download and
 * return 101.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.pelvara.oa.model.BasicDetailModel;
import com.pelvara.oa.model.GlobalModel;
import com.pelvara.oa.views.CustomeDetailAttachmentView;

import java.io.File;

public class AttachmentLoadActivity extends BaseActivity implements View.OnClickListener {
    BasicDetailModel$AttachmentNew attachment;
    private ImageView iconView;
    private TextView nameView;
    NumberProgressBar progressBar;
    private View backView;
    View progressContainer;
    TextView messageView;
    Button actionButton;
    /**
     * Set when a matching file's launch is attempted, before it is known whether the viewer
     * exists.
     */
    boolean opened;
    private boolean downloaded;

    void openDownloadedFile(File file) {
        openWithWps(file);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attachment_load);

        attachment = (BasicDetailModel$AttachmentNew)getIntent().getSerializableExtra("attachmentnew");
        // Without the extra, the flag defaults to false, which starts a fresh download.
        downloaded = getIntent().getBooleanExtra("downloaded", false);

        iconView = findViewById(R.id.iv_icon);
        backView = findViewById(R.id.back);

        nameView = findViewById(R.id.tv_name);
        progressBar = findViewById(R.id.nb);

        iconView.setImageResource(CustomeDetailAttachmentView.getAttachmentIcon(attachment.name));
        nameView.setText(attachment.name);
        actionButton = findViewById(R.id.btn_action);
        progressContainer = findViewById(R.id.rl_progress);
        messageView = findViewById(R.id.tv_progress);

        backView.setOnClickListener(this);
        if (downloaded) {
            final File file = GlobalModel.getInst().attachmentDownloadManager.getDownloadedFile(attachment);
            // If no local file exists, nothing further happens in this branch and no progress is
            // shown.
            if (file != null && file.isFile()) {
                messageView.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.open_wps);
                actionButton.setOnClickListener(new JsonHelper(this, file));
                // Opens immediately; the button set just above stays as a retry if the viewer is
                // missing.
                openWithWps(file);
            }
        } else {
            progressContainer.setVisibility(View.VISIBLE);
            // While downloading, the button routes to onClick, which cancels and finishes.
            actionButton.setOnClickListener(this);
            GlobalModel.getInst().attachmentDownloadManager.download(attachment, attachment.url,
                    new DownloadSuccessCallback(this),
                    new DownloadFailureCallback(this));
        }

    }

    private void openWithWps(final File file) {
        // Names with no matching extension fall through, leaving the screen open and unchanged.
        if (CustomeDetailAttachmentView.checkEndsWithInStringArray(attachment.name,
                getResources().getStringArray(R.array.document_type))
                || CustomeDetailAttachmentView.checkEndsWithInStringArray(attachment.name,
                getResources().getStringArray(R.array.excel_type))
                || CustomeDetailAttachmentView.checkEndsWithInStringArray(attachment.name,
                getResources().getStringArray(R.array.ppt_type))
                || CustomeDetailAttachmentView.checkEndsWithInStringArray(attachment.name,
                getResources().getStringArray(R.array.wps_type))
                || CustomeDetailAttachmentView.checkEndsWithInStringArray(attachment.name,
                getResources().getStringArray(R.array.wpt_type))) {

            opened = true;

            try {
                progressContainer.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                actionButton.setText(R.string.open_wps);
                Intent intent = new Intent();
                // NEW_TASK is set so the external app starts in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // The intent names an exact external component. If that app is not installed,
                // startActivity throws ActivityNotFoundException, which is caught below.
                intent.setClassName("cn.wps.moffice_eng",
                        "cn.wps.moffice.documentmanager.PreStartActivity2");
                intent.setData(Uri.fromFile(file));
                startActivity(intent);
                // Result 101 is the same code the back paths return.
                setResult(101);
                finish();
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
                messageView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                messageView.setText(R.string.wps_not_installed);
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Cancels only a running download. The action button below cancels without this check
            // and finishes without setting 101, so the caller gets the default RESULT_CANCELED.
            if (GlobalModel.getInst().attachmentDownloadManager.isDownloading(attachment)) {
                GlobalModel.getInst().attachmentDownloadManager.cancelDownload(attachment.url);
            }

            setResult(101);
            finish();
        } else if (v.getId() == R.id.btn_action) {
            GlobalModel.getInst().attachmentDownloadManager.cancelDownload(attachment.url);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Same cancel and result as the back button, before the default back handling finishes the
        // activity.
        if (GlobalModel.getInst().attachmentDownloadManager.isDownloading(attachment)) {
            GlobalModel.getInst().attachmentDownloadManager.cancelDownload(attachment.url);
        }

        setResult(101);
        super.onBackPressed();
    }
}
