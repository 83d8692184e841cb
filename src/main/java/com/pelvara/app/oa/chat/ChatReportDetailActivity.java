/*
 * Lets the user file a report against a chat user, taking the reported user's id and the reason
 * from launch extras and collecting a description, an optional phone number and one photo. The
 * photo comes from the camera (result code 1) or the album (result code 3), after any runtime
 * permission requested through PermissionHintDialog is granted. Each chosen photo is uploaded at
 * once, and the returned URL is kept in photoUrl. Submitting requires both a description and that
 * URL, then posts a JSON body to the complaints endpoint and closes the screen on success.
 */
package com.pelvara.app.oa.chat;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.PhotoEditorView;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.file.utils.PhotoUtils;

import java.util.List;

public class ChatReportDetailActivity extends BaseActivity {
    @BindView(R.id.tvReason)
    TextView tvReason;
    @BindView(R.id.tvContentNum)
    TextView tvContentNum;
    @BindView(R.id.image)
    PhotoEditorView image;
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.btSubmit)
    Button btSubmit;
    /**
     * Both are read from launch extras in onCreate and sent unchanged by submit as reasonsReport
     * and beReportedId.
     */
    private String reportReason;
    private String reportedUserId;

    /**
     * Holds the local file for the current photo: first the path returned by PhotoUtils.takePhoto,
     * then the compressed copy or the first album pick set in onActivityResult.
     */
    private String photoPath;
    /**
     * Request codes handed to PermissionHintDialog; onRequestPermissionsResult matches them to
     * resume the action that asked for the permission.
     */
    public static final int PERMISSION_CAMERA = 17;
    public static final int PERMISSION_STORGE = 18;

    /**
     * The extra keys written here must match the ones onCreate reads; an absent extra makes
     * getStringExtra return null.
     */
    public static void toReportDetail(Context context, String userId, String reason) {
        final Intent intent = new Intent(context, ChatReportDetailActivity.class);
        intent.putExtra("chat_user_id", userId);
        intent.putExtra("chat_text", reason);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportdetail);
        ButterKnife.bind(this);
        initToolbar();
        setTitle("举报");

        reportedUserId = getIntent().getStringExtra("chat_user_id");
        reportReason = getIntent().getStringExtra("chat_text");
        tvReason.setText("举报理由：" + reportReason);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so a 37-character text shows "37/100"; the 100 is fixed
                // text in the label.
                tvContentNum.setText(s.length() + "/100");
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped for both request codes, so photoPath and
        // photoUrl keep their earlier values.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            // Camera result: copyPendingPhoto gives the captured file, which is compressed before
            // display and upload; an empty path skips all three steps.
            case 1:
                String tempPhoto = PhotoUtils.copyPendingPhoto(this);
                if (!TextUtils.isEmpty(tempPhoto)) {
                    this.photoPath = PhotoUtils.compressImage(tempPhoto);
                    image.setImageURI(Uri.parse("file://" + photoPath));
                    uploadPhoto(photoPath);
                }
                break;
            // Album result: the picker returns a list of paths, and only the first entry is shown
            // and uploaded.
            case 3:
                if (data != null) {
                    List<String> pathList = data.getStringArrayListExtra("pathList");// 图片选择器，返回为一个图片路径的列表
                    if (pathList.size() > 0) {
                        photoPath = pathList.get(0);
                        image.setImageURI(Uri.parse("file://" + photoPath));
                        uploadPhoto(photoPath);
                    }
                }
                break;
        }
    }

    /**
     * The upload runs asynchronously; only a returned file with a non-empty id sets photoUrl,
     * which submit requires. Any failure shows a toast and leaves the previous photoUrl in place.
     */
    private void uploadPhoto(String path) {
        UploadMangerUtils.uploadFile(path, new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(@Nullable QiniuFile file) {
                dismissDialog();
                if (file != null && !TextUtils.isEmpty(file.id)) {
                    photoUrl = file.url;
                } else {
                    App.showToast("上传失败");
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                App.showToast("上传失败");
            }
        });
    }

    /**
     * Only grantResults[0] is checked, so for the camera request, which asks for CAMERA and
     * WRITE_EXTERNAL_STORAGE, a grant of CAMERA alone is enough to call takePhoto.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_STORGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickLocalPhoto();
            } else {
                showToast("权限被禁止，无法选择本地图片");
            }
        } else if (requestCode == PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showToast("权限被禁止，无法拍照");
            }
        }
    }

    /**
     * Both views share this handler; a tap on the photo view builds a new PhotoListener each time
     * just to open the chooser.
     */
    @OnClick({R.id.btSubmit, R.id.image})
    public void onclick(View v) {
        if (v.getId() == R.id.btSubmit) {
            submit();
        } else if (v.getId() == R.id.image) {
            PhotoListener editorListener = new PhotoListener();
            editorListener.showPhotoOptions();
        }
    }

    /**
     * Builds the two-choice chooser dialog and starts the camera or album flow, asking for
     * permissions first when they are missing.
     */
    public class PhotoListener implements PhotoEditorView.EditorListener, DialogInterface.OnClickListener {

        /**
         * Request code 1 is the only one that opens the chooser; any other code is ignored.
         */
        @Override
        public void onRequestPickPhoto(int requestCode) {
            if (requestCode == 1) {
                showPhotoOptions();
            }
        }

        public void showPhotoOptions() {
            // Showing a dialog on a finishing activity can throw because its window is going away,
            // so the chooser is skipped.
            if (isFinishing()) return;
            Context dialogContext = new ContextThemeWrapper(ChatReportDetailActivity.this, android.R.style.Theme_Light);
            String[] choices;

            choices = new String[2];
            choices[0] = getString(R.string.take_photo);
            choices[1] = getString(R.string.pick_photo);

            AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext, R.style.AppTheme_Dialog);
            builder.setTitle(R.string.attachToContact);

            builder.setItems(choices, new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The which index follows the choices array: 0 is take photo, 1 is pick from
                    // the album.
                    switch (which) {
                        case 0:
                            PelvaraAgent.onEvent("");
                            // With the permission already held, the camera opens directly;
                            // otherwise the request uses PERMISSION_CAMERA, and
                            // onRequestPermissionsResult calls takePhoto once it is granted.
                            if (checkPermission(Manifest.permission.CAMERA)) {
                                takePhoto();
                            } else {
                                PermissionHintDialog.getInstance().requestPermissions(ChatReportDetailActivity.this, "此功能需要拍照和读写权限", new String[]{
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, PERMISSION_CAMERA);
                            }
                            break;
                        case 1:
                            PelvaraAgent.onEvent("");
                            // Same pattern for the album: a missing READ_EXTERNAL_STORAGE
                            // permission is requested with PERMISSION_STORGE, and a grant leads to
                            // pickLocalPhoto.
                            if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                pickLocalPhoto();
                            } else {
                                PermissionHintDialog.getInstance().requestPermissions(ChatReportDetailActivity.this, "此功能需要读取权限", new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                }, PERMISSION_STORGE);
                            }
                            break;
                    }
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            showToast("photo click");
            dialog.dismiss();
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // The permission is checked again because this is also reached from the permission
        // callback. The returned path is stored, and onActivityResult case 1 later replaces it
        // with the compressed copy.
        if (Utils.hasPermission(ChatReportDetailActivity.this, Manifest.permission.CAMERA)) {
            photoPath = PhotoUtils.takePhoto(this);
        } else {
            showToast("权限被禁止，无法拍照");
        }
    }

    /**
     * 本地图片
     */
    private void pickLocalPhoto() {
        // Rechecks the read permission for the same reason as takePhoto, since the permission
        // callback also calls this.
        if (Utils.hasPermission(ChatReportDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // 7 counts as already picked, so the album (cap 8) lets one more photo be picked; it
            // answers with request code 3.
            PhotoUtils.openAlbumWithSelectNum(this, 7);
        } else {
            showToast("权限被禁止，无法选择本地图片");
        }
    }

    /**
     * Set only by a successful upload callback; submit refuses to send while it is null or empty.
     */
    private String photoUrl;

    /**
     * Checks run in order: trimmed description first, then the uploaded photo URL. The phone
     * number is not checked and may be sent as an empty string.
     */
    public void submit() {
        String content = etContent.getText().toString().trim();
        if (content.isEmpty()) {
            showToast("内容不能为空");
            return;
        }
        if (photoUrl == null || photoUrl.isEmpty()) {
            showToast("图片不合格");
            return;
        }
        final String phone = etPhone.getText().toString().trim();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("reasonsReport", reportReason);
        jsonObject.addProperty("picturePath", photoUrl);
        jsonObject.addProperty("detailedDescription", content);
        jsonObject.addProperty("contactInformation", phone);
        jsonObject.addProperty("whistleblowersId", Account.getInstance().getUserId());
        jsonObject.addProperty("beReportedId", reportedUserId);
        jsonObject.addProperty("systemSource", "wbg");

        // The casts below assume post returns a PostRequest; any other BaseBodyRequest would throw
        // ClassCastException. The request is tagged with this activity before execute.
        BaseBodyRequest request = PelvaraRestClient.post("security/employee/complaints/add");
        request.body(jsonObject.toString());
        BaseRequest postRequest = (PostRequest) request;
        postRequest.tag(ChatReportDetailActivity.this);
        ((PostRequest) postRequest).execute(new WbgResponseCallback<WbgResponse>() {
            // Only success is handled here: a toast is shown and the screen closes, returning to
            // the caller.
            @Override
            public void onSuccess(WbgResponse wbgResponse) {
                showToast("成功");
                finish();
            }
        });
    }
}
