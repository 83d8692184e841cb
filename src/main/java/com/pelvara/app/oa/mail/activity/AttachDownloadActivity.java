/*
 * Shows one mail attachment and either opens a local copy or downloads it first, depending on the
 * network. onCreate reads the DownloadFile model, cleans its name and calls initView. It then
 * chooses between openDownloadedFile and startDownload, asking the user first on large mobile
 * downloads. startDownload hands the model to DownloadService and reacts to its listener. Images
 * go to a preview screen, documents go to WPS, and anything else, or a document when WPS is
 * missing, leaves the cancel button as an app chooser. The state methods all rewire that one
 * cancel button.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.download.IDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.lanritor.file.utils.FileUtils;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;

public class AttachDownloadActivity extends EmailBaseActivity {
    private DownloadFile downloadFile;
    /**
     * Carries the attachment's original path as its data URI, set in onCreate. It is returned with
     * DOWNLOAD_RESULT_CODE_FINISHED only after a successful download or after the file is handed
     * to WPS.
     */
    private Intent resultIntent = new Intent();
    public static final int DOWNLOAD_REQUEST_CODE = 101;
    public static final int DOWNLOAD_RESULT_CODE_FINISHED = 102;
    public static final String FILE_DOWNLOAD_MODEL = "file_download_model";
    /**
     * When this extra is true, any local copy is ignored and the attachment is downloaded again.
     */
    public static final String FILE_OVERWRITE = "file_overwrite";
    private View progressLayout;
    private TextView statusText;
    private Button cancelButton;
    private NumberProgressBar progressBar;

    /**
     * Fallback state when no built-in viewer handles the file. It hides the progress area and
     * turns the button into an app chooser that opens the file from the download directory under
     * its cleaned name.
     */
    private void showOpenFileState() {
        progressLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.choose_app);
        cancelButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                File destFile = new File(SDCardUtils.getDownloadPath(), downloadFile.getName());
                OpenFiles.openFile(AttachDownloadActivity.this, destFile);
            }
        });
    }

    /**
     * Each call resets the bar to 0 and rebinds the button, so calling it again on retry starts
     * from a clean state. While the download runs, the button cancels it in the service and closes
     * the screen.
     */
    private void startDownload() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        cancelButton.setText(R.string.mail_cancel_download);
        cancelButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                DownloadService.cancelDownload(AttachDownloadActivity.this, downloadFile);
                AttachDownloadActivity.this.finish();
            }
        });

        DownloadService.startDownload(this, downloadFile, new IDownloadListener() {
            @Override
            public void onDownloadProgressChange(double progress) {
                // The progress fraction is scaled to a percent and the int cast truncates it, e.g.
                // 0.457 becomes 45.
                progressBar.setProgress((int) (progress * 100));
            }

            @Override
            public void onDownloadSuccess(File destFile) {
                // The result is set before opening, because image preview and WPS both finish this
                // activity.
                setResult(DOWNLOAD_RESULT_CODE_FINISHED, resultIntent);
                openDownloadedFile();
            }

            @Override
            public void onDownloadFailure() {
                progressBar.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.mail_download_failed));
                cancelButton.setText(R.string.mail_re_download);
                cancelButton.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        startDownload();
                    }
                });
            }
        });
    }

    /**
     * Returns false whenever the overwrite extra is true. Otherwise it checks for a regular file
     * at the download path joined to the name by plain concatenation, so a directory with the same
     * name counts as absent.
     */
    private boolean isLocalFileExists(String fileName) {
        Intent intent = getIntent();
        boolean isExistsReturn = intent.getBooleanExtra(FILE_OVERWRITE, false);
        if (isExistsReturn) {
            return false;
        }
        File file = new File(SDCardUtils.getDownloadPath() + fileName);
        return file.exists() && file.isFile();
    }

    /**
     * Keeps only the text after the last '/' or '\\', e.g. "a\\b/report.pdf" becomes "report.pdf"
     * and "../x.txt" becomes "x.txt". A bare "." or ".." becomes "_" or "__" so the name cannot
     * address a directory. A name ending in a separator gives "".
     */
    private static String toLocalFileName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base)) {
            return base.replace('.', '_');
        }
        return base;
    }

    private boolean isImageFile(String name) {
        return OpenFiles.hasAnySuffix(name, getResources().getStringArray(R.array.fileEndingImage));
    }

    /**
     * A name counts as a document if it matches any of the Excel, PPT, Word, PDF or text suffix
     * lists; only these are sent to WPS.
     */
    private boolean isDocumentFile(String name) {
        return OpenFiles.hasAnySuffix(name, getResources().getStringArray(R.array.fileEndingExcel))
                || OpenFiles.hasAnySuffix(name, getResources().getStringArray(R.array.fileEndingPPT))
                || OpenFiles.hasAnySuffix(name, getResources().getStringArray(R.array.fileEndingWord))
                || OpenFiles.hasAnySuffix(name, getResources().getStringArray(R.array.fileEndingPdf))
                || OpenFiles.hasAnySuffix(name, getResources().getStringArray(R.array.fileEndingText));
    }

    private void openImagePreview(Uri localUri) {
        ArrayList<String> fileUrls = new ArrayList<>();
        fileUrls.add(localUri.toString());
        ScanImagesActivity.ActionForPreview(this, fileUrls);
        this.finish();
    }

    /**
     * 附件下载界面
     * @param activity 调用的activity
     * @param downloadFile 下载文件model
     * @param isExistsReturn 本地文件存在时，是否重新下载覆盖
     */
    public static void actionStartForResult(Context activity, @NonNull DownloadFile downloadFile, boolean isExistsReturn) {
        // The context must really be an Activity, because it is cast to call
        // startActivityForResult; the caller receives the result under DOWNLOAD_REQUEST_CODE.
        final Intent intent = new Intent(activity, AttachDownloadActivity.class);
        intent.putExtra(AttachDownloadActivity.FILE_DOWNLOAD_MODEL, downloadFile);
        intent.putExtra(FILE_OVERWRITE, isExistsReturn);
        ((Activity) activity).startActivityForResult(intent, DOWNLOAD_REQUEST_CODE);
    }

    /**
     * Targets one explicit WPS component. If it is not installed, startActivity throws
     * ActivityNotFoundException to the caller before the result is set or the screen finishes.
     */
    private void openWithWps(File file) throws ActivityNotFoundException {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    App.context.getApplicationContext(),
                    App.context.getApplicationContext().getPackageName() + ".fileprovider",
                    file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setData(uri);
        startActivity(intent);
        setResult(DOWNLOAD_RESULT_CODE_FINISHED, resultIntent);
        finish();
    }

    private void openDownloadedFile() {
        if (isImageFile(downloadFile.getName())) {
            Uri uri = Uri.parse("file://" + SDCardUtils.getDownloadPath() + downloadFile.getName());
            openImagePreview(uri);
        } else if (isDocumentFile(downloadFile.getName())) {
            try {
                File fileToOpen = new File(SDCardUtils.getDownloadPath(), downloadFile.getName());
                openWithWps(fileToOpen);
            } catch (ActivityNotFoundException e) {
                showOpenFileState();
            }
        } else {
            showOpenFileState();
        }
    }

    /**
     * Caches the views that the state methods change, so it must run before startDownload,
     * showOpenFileState or openDownloadedFile.
     */
    private void initView() {
        setNaviTitle(downloadFile.getName());
        progressBar = findViewById(R.id.progressBar);
        ((ImageView) findViewById(R.id.attachment_type_icon)).setImageResource(FileUtils.getFileIconRes(downloadFile.getName()));
        ((TextView) findViewById(R.id.file_name)).setText(downloadFile.getName());
        cancelButton = findViewById(R.id.cancel_preview);
        progressLayout = findViewById(R.id.progress_layout);
        statusText = findViewById(R.id.point);

        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AttachDownloadActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.normal_network_file_download);

        // The model extra is required; every following step dereferences it.
        downloadFile = (DownloadFile) getIntent().getSerializableExtra(FILE_DOWNLOAD_MODEL);

        // Uses the original path, taken before the name is rewritten below.
        resultIntent.setData(Uri.parse(downloadFile.getPath()));

        // A size of 0 is treated as unknown and the size label is hidden.
        if (downloadFile.getSize() == 0) {
            findViewById(R.id.file_size).setVisibility(View.GONE);
        } else {
            setTextView(R.id.file_size, FileUtils.formatSizeWithUnit(downloadFile.getSize()));
        }

        if (TextUtils.isEmpty(downloadFile.getName())) {
            // Falls back to the text after the last "/" in the path, e.g. "/files/a.pdf" gives
            // "a.pdf". A path with no "/" is used whole, since -1 + 1 = 0.
            downloadFile.setName(downloadFile.getPath().substring(downloadFile.getPath().lastIndexOf("/") + 1));
        }
        // The cleaned name is used for the existence check and for every local path, so they all
        // refer to the same file.
        downloadFile.setName(toLocalFileName(downloadFile.getName()));

        initView();

        boolean isExistsReturn = getIntent().getBooleanExtra(FILE_OVERWRITE, false);
        // An existing local copy is opened directly, with no network use.
        if (!isExistsReturn && isLocalFileExists(downloadFile.getName())) {
            openDownloadedFile();
        } else {
            // Only Wi-Fi, mobile and -1 are handled; any other value starts nothing and leaves the
            // initial layout showing.
            int networkState = NetworkUtils.getNetworkType(this);
            switch (networkState) {
                case ConnectivityManager.TYPE_WIFI:
                    startDownload();
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // On mobile, sizes of 2 * 1024 * 1024 = 2,097,152 or more ask first, e.g.
                    // 3,000,000 prompts while 1,500,000 starts at once.
                    if (downloadFile.getSize() >= 2 * 1024 * 1024) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                        builder.content(getResources().getString(R.string.network_notice));
                        builder.positiveText(getString(R.string.confirm));
                        builder.negativeText(getString(R.string.cancel));
                        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                startDownload();
                            }
                        });
                        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Declining only dismisses; no download starts and the screen
                                // stays open.
                                dismissDialog();
                            }
                        });
                        MaterialDialog dialog = builder.build();
                        dialog.show();
                    } else {
                        startDownload();
                    }
                    break;
                // With no network, the dialog has no button callbacks, so nothing is downloaded.
                case -1:
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.content(getResources().getString(R.string.network_unavailable));
                    builder.positiveText(getString(R.string.confirm));
                    builder.negativeText(getString(R.string.cancel));

                    MaterialDialog dialog = builder.build();
                    dialog.show();
                    break;
            }
        }
    }
}
