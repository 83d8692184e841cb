/*
 * Receives content that other apps send to this app or open with it, and offers two targets on one
 * screen. handleShareIntent sorts the intent. Text, or text holding a URL, goes to showShareText,
 * whose buttons forward a text or URL-card message to a contact or open ShareActivity. Files go to
 * handleSendMultipleFiles, whose buttons forward the file paths to a contact or save them to the
 * network disk. Forwarding works by filling fields on the MessageAction singleton before the
 * contact picker opens. If no user is logged in, the login screen opens on top, and a LoginEvent
 * with status 2 closes this screen.
 */
package com.pelvara.app.oa.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.app.oa.core.util.CommonFunc;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.app.oa.account.model.LoginEvent;
import com.pelvara.lib.account.model.ProductVersionConfig;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.module.FeatureDisableDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class ShareEntranceActivity extends Activity {

    /**
     * Only VIEW, SEND and SEND_MULTIPLE are handled, and SEND and SEND_MULTIPLE also need a MIME
     * type. Anything else closes the screen at once.
     */
    private void handleShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        final String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        final String text = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                handleSendFile(uri);
            } else {
                Toast.makeText(this, "加载资源出错，无法打开文件～", Toast.LENGTH_SHORT).show();
            }
        } else if ((Intent.ACTION_SEND.equals(action)) && type != null) {
            if (type.startsWith("text/")) {
                // A text share with neither text nor subject falls back to its stream as a file.
                // With no stream either, no button listeners are wired.
                if (TextUtils.isEmpty(text) && TextUtils.isEmpty(subject)) {
                    if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                        handleSendFile((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
                    }
                } else {
                    showShareText(text, subject);
                }
            } else if (type.startsWith("image/")) {
                Uri streamURI = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // An image whose text holds a URL is treated as a link share, so the image can
                // later become the link card's thumbnail. Without a URL, the image goes out as a
                // file.
                if (!TextUtils.isEmpty(CommonFunc.extractUrl(text))) {
                    showShareText(text, subject);
                } else {
                    handleSendFile(streamURI);
                }
            } else {
                // Other MIME types send the stream as a file; a null stream yields an empty path
                // list.
                handleSendFile((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
            }
        } else if ((Intent.ACTION_SEND_MULTIPLE.equals(action)) && type != null) {
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (!CollectionUtils.isEmpty(imageUris)) {
                handleSendMultipleFiles(imageUris);
            }
        } else {
            finish();
        }
    }

    /**
     * Relabels the two buttons for text and binds them to the given subject and text.
     */
    void showShareText(final String text, final String subject) {
        PelvaraLog.debug("share text ", text);
        ((ImageView) findViewById(R.id.img_share_btn1)).setImageResource(R.drawable.share_to_contact);
        ((TextView) findViewById(R.id.text_share_btn1)).setText(R.string.share_to_contact_people);
        ((ImageView) findViewById(R.id.img_share_btn2)).setImageResource(R.drawable.share_to_share);
        ((TextView) findViewById(R.id.text_share_btn2)).setText(R.string.share_to_share);

        findViewById(R.id.share_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact target needs both the contact book and IM; if either is disabled, a
                // dialog is shown and the screen stays open.
                if (ProductVersionConfig.isContactBookDisable() || ProductVersionConfig.isImDisable()) {
                    new FeatureDisableDialog(ShareEntranceActivity.this).show();
                } else {
                    String url = CommonFunc.extractUrl(text);
                    //发送消息到指定人
                    if (!TextUtils.isEmpty(url)) {
                        Uri streamURI = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                        String uri = null;
                        if (streamURI != null)
                            uri = FileUtils.getPath(streamURI);
                        shareWithThumbnail(subject, text, url, uri);
                    } else {
                        MessageAction.getInstance().forwardType = 7;
                        MessageAction.getInstance().forwardMessage = MessageAction.getInstance().buildTextMessage(text);
                        ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人",
                                ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
                        ContactBookActivity.runActivity(ShareEntranceActivity.this, param, false);
                        finish();
                    }
                }
            }
        });
        findViewById(R.id.share_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductVersionConfig.isShareDisable()) {
                    new FeatureDisableDialog(ShareEntranceActivity.this).show();
                } else {
                    Bundle bundle = new Bundle();
                    // Subject and text are joined with no separator, and a null part counts as
                    // empty. For example, subject "A" and text null give "A".
                    String data = "";
                    data += subject == null ? "" : subject;
                    data += text == null ? "" : text;
                    bundle.putString("share_form_other_app", data);
                    ShareActivity.runActivity(ShareEntranceActivity.this, bundle);
                    finish();
                }
            }
        });
    }

    /**
     * Only fills the forward message and opens the contact picker. Every caller finishes this
     * screen itself afterwards.
     */
    void shareUrlCardToContacts(final String head, final String tail, String url, String imageUrl) {
        MessageAction.getInstance().forwardType = 7;
        MessageAction.getInstance().forwardMessage = MessageAction.getInstance().buildUrlCardMessage(head, url, imageUrl, null, null, tail);
        ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人",
                ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
        ContactBookActivity.runActivity(ShareEntranceActivity.this, param, false);
    }

    /**
     * Tries to attach a thumbnail to the link card and falls back to a card with no image at each
     * failed step: no local path, a missing file, a failed resize or a failed upload. Every path
     * ends by calling finish.
     */
    void shareWithThumbnail(final String head, final String tail, final String url, String filePath) {
        String localPath = null;
        if (!TextUtils.isEmpty(filePath)) {
            localPath = PhotoUtils.ensureLocalPath(this, filePath);
            if (TextUtils.isEmpty(localPath) && filePath.startsWith("file://")) {
                Uri uri = Uri.parse(filePath);
                if (uri != null) {
                    localPath = uri.getPath();
                }
            }
        }
        if (TextUtils.isEmpty(localPath)) {
            shareUrlCardToContacts(head, tail, url, null);
            finish();
            return;
        }
        File sourceFile = new File(localPath);
        if (!sourceFile.exists()) {
            shareUrlCardToContacts(head, tail, url, null);
            finish();
            return;
        }
        // The 80×80 sample always goes to the same cache file, so each share overwrites the
        // previous thumbnail.
        File targetFile = new File(getCacheDir().getAbsolutePath(), "share_icon.jpeg");
        if (PhotoUtils.decodeAndSaveSampled(sourceFile.getAbsolutePath(), 80, 80, targetFile) == null) {
            shareUrlCardToContacts(head, tail, url, null);
            finish();
            return;
        }
        UploadMangerUtils.uploadFile(targetFile.getAbsolutePath(), new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onError() {
                shareUrlCardToContacts(head, tail, url, null);
                finish();
            }

            @Override
            public void onComplete(@Nullable QiniuFile file) {
                // A completed upload with no file object still shares the card, just without an
                // image URL.
                String imageUrl = null;
                if (file != null) imageUrl = file.url;
                shareUrlCardToContacts(head, tail, url, imageUrl);
                finish();
            }
        });
    }

    /**
     * Wraps one uri into a list so single and multiple sends share one path. A null uri gives an
     * empty list.
     */
    public void handleSendFile(Uri uri) {
        ArrayList<Uri> uriList = new ArrayList<Uri>(1);
        if (uri != null)
            uriList.add(uri);
        handleSendMultipleFiles(uriList);
    }

    /**
     * Relabels the buttons for files and binds both to the resolved local paths.
     */
    public void handleSendMultipleFiles(ArrayList<Uri> fileUris) {
        ((ImageView) findViewById(R.id.img_share_btn1)).setImageResource(R.drawable.share_to_contact);
        ((TextView) findViewById(R.id.text_share_btn1)).setText(R.string.share_to_contact_people);
        ((ImageView) findViewById(R.id.img_share_btn2)).setImageResource(R.drawable.share_to_cloud_disk);
        ((TextView) findViewById(R.id.text_share_btn2)).setText(R.string.share_to_cloud_disk);
        final ArrayList<String> paths = new ArrayList<>(fileUris.size());
        for (Uri uri : fileUris) {
            if (uri == null) break;
            String path = FileUtils.getPath(uri);
            // Uris that FileUtils cannot turn into a path are left out of the list.
            if (path != null) {
                PelvaraLog.debug("upload file : ", FileUtils.getPath(uri));
                paths.add(path);
            }
        }
        findViewById(R.id.share_btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductVersionConfig.isContactBookDisable() || ProductVersionConfig.isImDisable()) {
                    new FeatureDisableDialog(ShareEntranceActivity.this).show();
                } else {
                    // Type 6 forwards files, and pathList holds the list the network-disk button
                    // also uses.
                    MessageAction.getInstance().forwardType = 6;
                    MessageAction.getInstance().pathList = paths;
                    ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人",
                            ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
                    ContactBookActivity.runActivity(ShareEntranceActivity.this, param, false);
                    finish();
                }
            }
        });
        findViewById(R.id.share_btn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProductVersionConfig.isNetdiskDisable()) {
                    new FeatureDisableDialog(ShareEntranceActivity.this).show();
                } else {
                    NetDiskModule.getInstance().saveToNetDisk(ShareEntranceActivity.this, paths);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_share_entrance);
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ContactDoc.getInstance();
        // The intent is handled before the login check, so the buttons are already wired when the
        // login screen opens on top.
        handleShareIntent();
        if (!Account.getInstance().isLogin()) {
            // The activity subscribes only when logged out; onDestroy unregisters it only if it
            // did subscribe.
            EventBus.getDefault().register(this);
            startActivity(OALoginActivity.getIntent(this, true));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LoginEvent event) {
        // Only status 2 closes the screen; any other status keeps the share choices open.
        if (event.loginStatus == 2) {
            finish();
        }
    }
}
