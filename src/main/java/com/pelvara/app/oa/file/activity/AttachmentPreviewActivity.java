/*
 * Shows one attachment and either opens an already-downloaded copy or downloads it first, then
 * sends it to an image viewer, an external document activity or an app chooser depending on its
 * suffix. The file model, downloaded flag and source come from intent extras written by
 * navAttachmentPreviewActivity. When not yet downloaded, the network type decides whether
 * DownloadService starts at once, after a confirm dialog, or not at all; its listener drives the
 * progress bar and, on success, routes the file the same way. The cancel button is reused: it
 * cancels and closes at first and is rebound to open the file once a local copy exists. Two
 * helpers that write sample text files to app-specific and public download storage also live here.
 */
package com.pelvara.app.oa.file.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.file.download.DownloadService;
import com.pelvara.app.oa.file.download.IDownloadListener;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.ui.disk.setting.FileOpenDefaultSettingsActivity;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.NetworkUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.file.model.FileSource;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.file.utils.FileUtils;
import com.lanritor.file.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 附件下载页面
 */
public class AttachmentPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts as the cancel button handled in onClick; once a local copy exists its text becomes
     * choose_app and its click listener is replaced with one that opens the file.
     */
    private TextView cancelPreview;
    /**
     * Revealed only by the branches that offer it, after which a tap goes through onClick's
     * online_preview branch.
     */
    private TextView onlinePreview;
    private View progressLayout;
    private NumberProgressBar progressBar;
    private TextView messageView;

    /**
     * Read from the "_attachment_new" extra; its url, name, id and length drive the download
     * target, the suffix routing and the menu.
     */
    private CommonFileModel fileModel;
    /**
     * Comes from the "_is_downloaded" extra and is set true in onDownloadSuccess;
     * onCreateOptionsMenu reads it to show the open item.
     */
    private boolean downloaded;
    private FileSource fileSource;

    /**
     * Assigned only in startDownload, and the same object is what cancelDownload receives on back
     * or cancel.
     */
    private DownloadFile downloadFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attachment_load);
        initToolbar();

        // These keys match the ones navAttachmentPreviewActivity writes; FileSource.valueOf throws
        // unless the "_file_source" extra holds an exact enum name.
        fileModel = (CommonFileModel) getIntent().getSerializableExtra("_attachment_new");
        downloaded = getIntent().getBooleanExtra("_is_downloaded", false);
        fileSource = FileSource.valueOf(getIntent().getStringExtra("_file_source"));

        // Must run before either branch below, because both the preview and the download callbacks
        // touch the views it looks up.
        initView();

        if (downloaded) {
            previewDownloaded();
        } else {
            // Type 1 downloads right away, type 0 asks first only for large files, type -1 shows a
            // notice and downloads nothing, and any other value does nothing.
            int state = NetworkUtils.getNetworkType(this);
            switch (state) {
                case 1:
                    startDownload();
                    break;
                case 0:
                    // length() gives 0 for an empty or non-numeric length. The threshold is 1024
                    // * 1024 * 2 = 2,097,152 bytes; smaller files download without asking.
                    if (fileModel.length() >= 1024 * 1024 * 2) //大于2M 须提示用户
                    {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                        builder.content(getResources().getString(R.string.download_network_notice));
                        builder.positiveText(getString(R.string.confirm));
                        builder.negativeText(getString(R.string.cancel));
                        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                startDownload();
                            }
                        });
                        builder.build().show();
                    } else {
                        startDownload();
                    }
                    break;
                case -1:
                    // The dialog has no positive callback, so either button only closes it and the
                    // screen stays without a download.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.content(getResources().getString(R.string.network_unavailable));
                    builder.positiveText(getString(R.string.confirm));
                    builder.negativeText(getString(R.string.cancel));
                    builder.build().show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Net-disk files are fetched from a URL built from the file id into the net-disk directory;
     * every other source uses the model's own url into the attachment directory. The saved name
     * comes from localFileName and the expected size from StringUtils.toLong on the length text.
     */
    private void startDownload() {
        if (fileSource == FileSource.NET_DISK) {
            downloadFile = new DownloadFile(NetConstants.getNetDiskFileUrl(fileModel.id), localFileName(fileModel.name), SDCardUtils.getNetDiskDir(), StringUtils.toLong(fileModel.length));
        } else {
            downloadFile = new DownloadFile(fileModel.url, localFileName(fileModel.name), SDCardUtils.getAttachmentPath(), StringUtils.toLong(fileModel.length));
        }
        // Tags the download with the model id as well as the URL and path.
        downloadFile.setId(fileModel.id);
        DownloadService.startDownload(this, downloadFile, new IDownloadListener() {
            @Override
            public void onDownloadProgressChange(double fraction) {
                // The fraction runs from 0 to 1 and the cast truncates, so 0.375 shows as 37.
                progressBar.setProgress((int) (fraction * 100));
            }

            @Override
            public void onDownloadSuccess(File file) {
                progressLayout.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                downloaded = true;
                cancelPreview.setText(R.string.choose_app);
                // Asks the media scanner to index the new file so other apps can find it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).
                        setData(Uri.fromFile(new File(downloadFile.getPath()))));

                // Tells the chat screens to reload so the message can show its attachment as
                // downloaded.
                LocalBroadcastManager.getInstance(AttachmentPreviewActivity.this).sendBroadcast(new Intent("com.pelvara.oa.action.refreshchatmessage"));

                // Replaces the cancel behaviour from initView, since there is nothing left to
                // cancel and the button now offers opening the file in another app.
                cancelPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            File file = new File(downloadFile.getPath());
                            OpenFiles.openFile(AttachmentPreviewActivity.this, file);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(AttachmentPreviewActivity.this, R.string.no_app_useful, Toast.LENGTH_SHORT).show();
                            PelvaraLog.logException(e);
                        }
                    }
                });
                String[] images = getResources().getStringArray(R.array.fileEndingImage);
                // Images skip the document path: the single local path goes to ScanImagesActivity,
                // result 101 is set and this screen closes.
                if (OpenFiles.hasAnySuffix(fileModel.name, images)) {

                    messageView.setVisibility(View.INVISIBLE);


                    ArrayList<String> list = new ArrayList<>();
                    list.add(downloadFile.getPath());
                    ScanImagesActivity.ActionForPreviewWithFileSource(AttachmentPreviewActivity.this, list, 0, fileSource);
                    setResult(101);
                    finish();
                } else {
                    previewDownloadedFile(new File(downloadFile.getPath()));
                }
            }

            @Override
            public void onDownloadFailure() {
                // Only the bar is hidden here, so the progress layout stays visible above the
                // failure message.
                progressBar.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getString(R.string.attachment_download_failed));
            }
        });
    }

    /**
     * Office, PDF and text files go to openWithWps, which closes this screen when the target
     * activity launches. If that activity is missing, the message, choose-app button and online
     * preview come back, with the message highlighted from where the link text starts to its end.
     * Other types only reveal the online preview.
     */
    private void previewDownloadedFile(File file) {
        if (isOfficeFile(file.getName())) {
            try {
                progressLayout.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                cancelPreview.setVisibility(View.GONE);
                cancelPreview.setText(R.string.choose_app);
                openWithWps(file);
            } catch (ActivityNotFoundException e1) {
                PelvaraLog.logException(e1);
                messageView.setVisibility(View.VISIBLE);
                cancelPreview.setVisibility(View.VISIBLE);
                onlinePreview.setVisibility(View.VISIBLE);
                String text = getString(R.string.unsuport_with_wps_download);
                int start = text.indexOf("http://t.cn/zRxhOd4");
                SpannableStringBuilder stringBuilder = StringUtils.highlight(getResources().getColor(R.color.design_blue),
                        text, start, text.length());
                messageView.setText(stringBuilder);
            }
        } else {
            onlinePreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A "file:" url already names the local copy, so its path is used as is. Otherwise the path is
     * rebuilt from the same directory and localFileName pair startDownload uses, so it points at
     * the file a finished download wrote.
     */
    private String getLocalPath() {
        if (fileModel.url.startsWith("file:"))
            return Uri.parse(fileModel.url).getPath();

        if (fileSource == FileSource.NET_DISK)
            return SDCardUtils.getNetDiskDir() + localFileName(fileModel.name);
        return SDCardUtils.getAttachmentPath() + localFileName(fileModel.name);
    }

    /**
     * Keeps only the last path segment, so a name cannot send the file into another directory:
     * "a/b/c.txt" gives "c.txt". Empty names, "." and ".." become "_", for example "../" yields
     * ".." and then "_"; null stays null.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        String baseName = new File(name).getName();
        if (baseName.isEmpty() || ".".equals(baseName) || "..".equals(baseName)) {
            return "_";
        }
        return baseName;
    }

    private boolean isImageFile(String fileName) {
        String[] images = getResources().getStringArray(R.array.fileEndingImage);
        return OpenFiles.hasAnySuffix(fileName, images);
    }

    /**
     * The PDF and plain-text suffix lists count as office files here, so all five kinds go to the
     * same external document activity.
     */
    private boolean isOfficeFile(String fileName) {
        return OpenFiles.hasAnySuffix(fileName, getResources().getStringArray(R.array.fileEndingExcel))
                || OpenFiles.hasAnySuffix(fileName, getResources().getStringArray(R.array.fileEndingPPT))
                || OpenFiles.hasAnySuffix(fileName, getResources().getStringArray(R.array.fileEndingWord))
                || OpenFiles.hasAnySuffix(fileName, getResources().getStringArray(R.array.fileEndingPdf))
                || OpenFiles.hasAnySuffix(fileName, getResources().getStringArray(R.array.fileEndingText));
    }

    private void openWithWps(File file) throws ActivityNotFoundException {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        ComponentName comp = new ComponentName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setClassName(comp.getPackageName(), comp.getClassName());
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(App.context.getApplicationContext(), App.context.getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setData(uri);
        startActivity(intent);
        setResult(101);
        finish();
    }

    /**
     * Routes an already-downloaded file by suffix: images open in ScanImagesActivity and this
     * screen closes, and office-type files go to openWithWps. If that fails, the screen shows the
     * highlighted notice and a choose-app button. Any other type shows a plain notice with the
     * same button.
     */
    private void previewDownloaded() {
        if (isImageFile(fileModel.name))  //图片预览
        {
            ArrayList<String> list = new ArrayList<>();
            list.add(getLocalPath());
            ScanImagesActivity.ActionForPreviewWithFileSource(AttachmentPreviewActivity.this, list, 0, fileSource);
            finish();
        } else if (isOfficeFile(fileModel.name))
        {
            try {
                openWithWps(new File(getLocalPath()));
            } catch (ActivityNotFoundException e1) {
                progressLayout.setVisibility(View.GONE);
                String text = getString(R.string.unsuport_with_wps_download);
                int start = text.indexOf("http://t.cn/zRxhOd4");
                SpannableStringBuilder stringBuilder = StringUtils.highlight(getResources().getColor(R.color.design_blue),
                        text, start, text.length());
                messageView.setText(stringBuilder);
                messageView.setVisibility(View.VISIBLE);
                // Online preview is offered only when the attachment has a remote url.
                updateOnlinePreviewVisibility();
                cancelPreview.setVisibility(View.VISIBLE);
                cancelPreview.setText(R.string.choose_app);
                // The single-click listener keeps a double tap from starting two chooser launches,
                // and a second missing app is reported in a dialog.
                cancelPreview.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        File file = new File(getLocalPath());
                        try {
                            OpenFiles.openFile(AttachmentPreviewActivity.this, file);
                        } catch (ActivityNotFoundException e1) {
                            new AlertDialog.Builder(AttachmentPreviewActivity.this).setMessage("您的手机上没有可以打开该文件的应用程序~")
                                    .setNegativeButton("确定", null).show();
                            PelvaraLog.error("attachment preview", "ActivityNotFoundException", e1);
                        }
                    }
                });
                PelvaraLog.logException(e1);
            }
        } else {
            // The download never ran in this path, so the progress area is hidden outright and
            // only the message and buttons remain.
            progressLayout.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("文件不支持直接预览，请选择合适的应用打开");
            updateOnlinePreviewVisibility();
            cancelPreview.setText(R.string.choose_app);
            cancelPreview.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    File file = new File(getLocalPath());
                    OpenFiles.openFile(AttachmentPreviewActivity.this, file);
                }
            });
        }
    }

    /**
     * A "file:" url has no server copy to preview, so the button stays in whatever state initView
     * left it.
     */
    private void updateOnlinePreviewVisibility() {
        if (!fileModel.url.startsWith("file:"))
            showView(onlinePreview);
    }

    /**
     * file URIs return their path directly; other URIs are queried for the "_data" column of the
     * first row. A null URI, a null or empty cursor, or any exception during the query gives null.
     * The try-with-resources closes the cursor and accepts a null one.
     */
    public static String getPathFromUri(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }
        // File
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }

        try (Cursor cursor = context.getContentResolver()
                .query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            PelvaraLog.log("Uri解析失败", e.toString());
            return null;
        }
        return null;
    }


    /**
     * Besides binding views, it sets the type icon and name from the model and points both buttons
     * at this activity's onClick.
     */
    private void initView() {
        setTitle(getResources().getString(R.string.attachment_download));
        progressBar = findViewById(R.id.progressBar);
        ((ImageView) findViewById(R.id.attachment_type_icon)).setImageResource(FileUtils.getFileIconRes(fileModel.name));
        ((TextView) findViewById(R.id.file_name)).setText(fileModel.name);
        cancelPreview = findViewById(R.id.cancel_preview);
        onlinePreview = findViewById(R.id.online_preview);
        progressLayout = findViewById(R.id.progress_layout);
        messageView = findViewById(R.id.point);
        cancelPreview.setOnClickListener(this);
        onlinePreview.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attachment_preview, menu);
        if (fileSource != FileSource.NET_DISK) {
            menu.findItem(R.id.save).setVisible(true);
        }
        if (downloaded) {
            menu.findItem(R.id.open).setVisible(true);
        }
        if (TextUtils.isEmpty(fileModel.url) || fileModel.url.startsWith("file://")) {
            menu.findItem(R.id.save).setVisible(false);
            menu.findItem(R.id.send).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.send:
                // The forward type and file are stored on the shared MessageAction instance before
                // the single-select contact picker opens, with the visible chat ids passed along.
                MessageAction.getInstance().forwardType = 2;
                MessageAction.getInstance().forwardFile = fileModel;
                ContactBookActivity.runActivity(this, ContactBookParam.buildSingleSelectForForword("选择联系人",
                        ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect()), false);
                break;
            case R.id.save:
                // Passes an empty first list and the attachment as the only file model.
                NetDiskModule.getInstance().saveToNetDisk(this, new ArrayList(), Collections.singletonList(fileModel));
                break;
            case R.id.open:
                File file = new File(getLocalPath());
                // Checks that a regular file exists before handing it to OpenFiles, so a missing
                // copy shows error_open_file instead of launching a viewer.
                if (file.exists() && file.isFile()) {
                    try {
                        OpenFiles.openFile(this, file);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, R.string.no_app_useful, Toast.LENGTH_SHORT).show();
                        PelvaraLog.logException(e);
                    }
                } else {
                    Toast.makeText(this, R.string.error_open_file, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.collect:
                CollectionUtil.collectAttachMessage(this, null, null, Account.getInstance().getUserId(), fileModel.id, fileModel.length, fileModel.name);
                break;
            case R.id.default_open:
                FileOpenDefaultSettingsActivity.run(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Cancels any running download before leaving, and sets result 101 like the other exits.
        DownloadService.cancelDownload(this, downloadFile);
        setResult(101);
        super.onBackPressed();
    }

    /**
     * Stores the source as its enum name so onCreate can rebuild it with FileSource.valueOf; the
     * three keys must stay in step with onCreate.
     */
    public static void navAttachmentPreviewActivity(Context context, CommonFileModel fileModel, boolean downloaded, FileSource source) {
        Intent intent = new Intent(context, AttachmentPreviewActivity.class);
        intent.putExtra("_attachment_new", fileModel);
        intent.putExtra("_file_source", source.name());
        intent.putExtra("_is_downloaded", downloaded);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // This branch runs only while initView's listener is still attached; after a download
        // finishes, the button's listener has been replaced.
        if (v.getId() == R.id.cancel_preview) {
            setResult(101);
            DownloadService.cancelDownload(this, downloadFile);
            finish();
        } else if (v.getId() == R.id.online_preview) {

            // Only names that OpenFiles accepts for the viewer are previewed, with the source,
            // this file and preview mode 1; any other name gets a toast.
            if (OpenFiles.isIDocViewSupportedFile(this, fileModel.name)) {
                PreviewParam param = PreviewParam.create();
                param.setSource(fileSource);
                param.addFile(fileModel);
                param.setPreviewMode(1);
                //可以预览
                OpenFiles.previewFile(this, param);
            } else
                App.showToast("当前文件不支持在线预览～");
        }
    }

    /**
     * 创建文件, 使用应用专属外部存储目录
     */
    public Boolean createFile(Context context) {
        // Writes "Hello World" to MyFiles/test2.txt under the app-specific external directory,
        // creating the folder first; an existing file is overwritten, and any IOException returns
        // false.
        File file = context.getExternalFilesDir(null);
        Log.d("URI_CHECK", "URI exists1: " + file.getAbsolutePath());
        File destinationFolder = new File(file, "MyFiles");
        if (!destinationFolder.exists()) {
            destinationFolder.mkdirs();
        }

        File fileToWrite = new File(destinationFolder.getAbsolutePath(), "test2.txt");

        try (FileOutputStream fos = new FileOutputStream(fileToWrite)) {
            fos.write("Hello World".getBytes());
            Log.d("URI_CHECK", "URI exists1: " + fileToWrite.getAbsolutePath());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 创建文件, 使用公共存储区
     */
    public Boolean createPublicFile(Context context) {
        // Creates name.txt in a "wbg" folder under the public Downloads directory through
        // MediaStore and writes fixed text into it, returning false if the insert or the write
        // fails.
        String fileName = "name.txt";
        String fileMineType = "text/plain";
        String text = "初始化内容";

        Uri uri = null;

        try {
            // 1、确定名字和路径
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName); //值是文件名字
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, fileMineType);  //文件类型

            // From Android Q the folder is given as RELATIVE_PATH in the Downloads collection.
            // Older versions need the folder created on disk and the absolute path placed in the
            // DATA column of the external Files collection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/wbg");
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File destinationFolder = new File(dir, "wbg");
                if (!destinationFolder.exists()) {
                    destinationFolder.mkdirs();
                }
                File file = new File(destinationFolder, fileName);
                contentValues.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            }

            ContentResolver resolver = context.getContentResolver();
            Uri collection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? MediaStore.Downloads.EXTERNAL_CONTENT_URI
                    : MediaStore.Files.getContentUri("external");
            uri = resolver.insert(collection, contentValues);
            if (uri == null) {
                return false;
            }

            // 2、拿到 写入流
            try (OutputStream outputStream = context.getContentResolver().openOutputStream(uri)) {
                if (outputStream != null) {
                    outputStream.write(text.getBytes());
                } else {
                    // Removes the row just inserted so no empty entry is left when no stream could
                    // be opened.
                    resolver.delete(uri, null, null);
                    return false;
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Resolves the new URI through the "_data" lookup; the returned path is discarded and the
        // method reports success.
        getPathFromUri(this, uri);
        return true;


    }
}
