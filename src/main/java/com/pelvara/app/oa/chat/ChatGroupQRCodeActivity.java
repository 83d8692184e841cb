/*
 * Shows a group chat's join QR code and lets the user save it or recommend the group to a contact.
 * onCreate resolves the group from the intent's id, then initData asks the server for a join
 * record whose id and code come back in the response. makeQrcode builds a URL from that id and the
 * group id and encodes it into a bitmap. The loading dialog opened by initData is closed when the
 * request fails or when encoding finishes. The save and recommend buttons check qrcodeMade and
 * qrcodeId first, so they do nothing useful until the server reply has arrived.
 */
package com.pelvara.app.oa.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.libzxing.QRCodeEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroupQRCodeActivity extends BaseActivity {

    /**
     * Intent extra key; runActivity writes it and onCreate reads it, so the two must stay in step.
     */
    public static final String GROUP_ID = "group_id";
    private Contact group;
    private String qrcodeId;
    /**
     * The join code from the server; it is shown as text under the QR image.
     */
    private String qrcodeCode;
    /**
     * Set before encoding starts, not after it succeeds; it keeps makeQrcode to one run and lets
     * saving go ahead.
     */
    private boolean qrcodeMade;
    @BindView(R.id.iv_group_icon)
    SimpleDraweeView iv_group_icon;
    @BindView(R.id.iv_group_qrcode)
    ImageView iv_group_qrcode;
    @BindView(R.id.tv_group_name)
    TextView tv_group_name;
    @BindView(R.id.tv_qrcode_msg)
    TextView tv_qrcode_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_group_qrcode_activity);
        initToolbar();
        ButterKnife.bind(this);
        setTitle(R.string.chat_qrcode);
        String groupId = getIntent().getStringExtra(GROUP_ID);
        // group is resolved here and read by both initData and initView, so it must be set before
        // either runs.
        group = Contact.fromId(groupId);
        initData();
        initView();
    }

    private void initView() {
        iv_group_icon.setImageURI(ImageUtil.getImageUrl(group.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        tv_group_name.setText(group.getFullName());
    }

    private void initData() {
        showDialog();
        // Requests the join record under "chat-QRCode/join/" plus the group's sId; the reply
        // object supplies the "id" and "code" fields.
        PelvaraRestClient.get(this, "chat-QRCode/join/" + group.getSId(), null,new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String errMsg, JSONObject obj, JSONArray arr, String fullUrlPath) {
                // Success means an empty or null error message; on success the dialog stays open
                // until makeQrcode's encoder reports back.
                if (TextUtils.isEmpty(errMsg)) {
                    qrcodeId = JsonHelp.getString(obj, "id");
                    qrcodeCode = JsonHelp.getString(obj, "code");
                    tv_qrcode_msg.setText(qrcodeCode);
                    ChatGroupQRCodeActivity.this.makeQrcode();
                } else {
                    dismissDialog();
                    showToast(errMsg);
                }
            }
        });
    }

    public static void runActivity(Context context, String groupId) {
        Intent intent = new Intent(context, ChatGroupQRCodeActivity.class);
        intent.putExtra(GROUP_ID, groupId);
        context.startActivity(intent);
    }

    public void makeQrcode() {
        // Returns early on later calls so the bitmap is encoded only once per activity instance.
        if (qrcodeMade) {
            return;
        }
        qrcodeMade = true;
        // The base URL is concatenated directly, so with id "abc" and group sId "g1" the result is
        // the base followed by "chat-QRCode/abc?groupId=g1".
        String url = Account.getInstance().getSslHttpUrl() + "chat-QRCode/" + qrcodeId + "?groupId=" + group.getSId();
        // The bitmap side is 180dp converted to pixels, drawn in black.
        QRCodeEncoder.encodeQRCode(url, Utils.dp2px(180.0F), Color.parseColor("#000000"), new QRCodeEncoder.EncodeQRCodeListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                iv_group_qrcode.setImageBitmap(bitmap);
                dismissDialog();
            }

            @Override
            public void onFailure() {
                dismissDialog();
                showToast("获取二维码失败");
            }
        });
    }

    @OnClick(R.id.tv_save_qrcode_pic)
    public void saveQRCode(View view) {
        // Below Android R (API 30) the legacy storage permission is checked at runtime; from R
        // onward the image is saved without asking.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Request code 1 is the value onRequestPermissionsResult switches on to resume the
                // save.
                PermissionHintDialog.getInstance().requestPermissions(this, "此功能需要写入存储权限", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                saveQrcodeImage();
            }
        } else {
            saveQrcodeImage();
        }
    }

    private void saveQrcodeImage() {
        if (!qrcodeMade) {
            showToast("获取二维码信息失败,无法保存");
            return;
        }
        // Saves whatever Utils.takeScreenshot returns for this activity; a non-empty file name
        // from saveBitmap is taken as success and shown to the user.
        String fileName = PhotoUtils.saveBitmap(Utils.takeScreenshot(this));
        if (!TextUtils.isEmpty(fileName)) {
            showToast("保存二维码成功,保存路径:" + fileName);
        } else {
            showToast("保存二维码出错");
        }
    }

    @OnClick(R.id.tv_recommend_qrcode_to_friend)
    public void recommend(View view) {
        // Only qrcodeId is needed here, so recommending can work even if the bitmap was never
        // drawn.
        if (TextUtils.isEmpty(qrcodeId)) {
            showToast("获取二维码信息失败,无法推荐");
            return;
        }

        // Reloads the group from its id and refreshes the header, so the forwarded message is
        // built from the current contact data.
        group = Contact.fromId(group.getSId());
        initView();
        ChatMessage msg = MessageAction.buildJoinGroupMessage(qrcodeId, group);
        // The message and forward type are left on the MessageAction singleton for the contact
        // picker flow to pick up after selection.
        MessageAction.getInstance().forwardType = 4;
        MessageAction.getInstance().forwardMessage = msg;
        ContactBookParam param = ContactBookParam.buildSingleSelectForMsg("选择联系人", MessageAction.buildISelect());
        ContactBookActivity.runActivity(this, param);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An interrupted permission request delivers empty result arrays, so the length
                // check treats that case as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveQrcodeImage();
                } else {
                    showToast("权限被禁止，无法保存二维码");
                }
                break;
        }
    }
}
