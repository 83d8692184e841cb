/*
 * Shows the signed-in user's profile and lets the user edit parts of it. onCreate fetches the
 * profile from "auth/profile", merges it into the shared Account, and fillProfile copies it into
 * the item rows. Single-field edits (mobile, email, QQ, address, phone, note, marriage) go through
 * saveProfileField, which PUTs "profile", records the value in savedFields and then runs a
 * per-field callback that updates the row and often the local contact. The avatar flows from
 * chooser to permission check, then camera or album, then crop, upload and updateProfile. The
 * birthday flows from the picker into the birth fields, then applyBirthday and updateProfile.
 */
package com.pelvara.app.oa.work.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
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
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.views.PhotoEditorView;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.work.view.MeInfoItemView;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.PutRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserObj;
import com.lanritor.file.utils.PhotoUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every row that initViews or fillProfile registers, dispatching on the
 * clicked view's id.
 */
public class MeDetailAcitvity extends BaseActivity implements View.OnClickListener {

    /**
     * The same singleton that profileExec updates, so fillProfile reads the refreshed values
     * through this reference.
     */
    private Account account;

    private PhotoEditorView avatarView;
    private View redTipView;

    /**
     * Each row's detail text is set by fillProfile; only the rows given a click listener in
     * initViews or fillProfile are editable.
     */
    private MeInfoItemView fullnameView, sexView,
            accountView, mobileView, phoneView, emailView, idTypeView, idNumView,
            birthdayView, marriageView, companyView, snView, addressView, qqView,
            jobTitleView, departmentView, joinAtView, positiveAtView, jobTimeView;

    private MeInfoItemView personalNoteView;

    /**
     * Built lazily on the first birthday tap and reused while non-null; applyBirthday sets it to
     * null so the next tap builds a dialog seeded from the newly chosen date.
     */
    private Dialog pickerDialog;

    /**
     * The month is 1-based, because every writer adds 1 to Calendar.MONTH or takes the picker's
     * value. The fields are reset to today in onResume, overwritten by parseBirthday on each
     * birthday tap, and then by the picker callbacks.
     */
    private int birthYear, birthMonth, birthDay;
    /**
     * Set by the picker's clear and confirm buttons just before applyBirthday, which uses it to
     * choose between an empty row and the chosen date.
     */
    private boolean birthdayCleared = false;
    /**
     * False until the birthday row is first tapped; applyBirthday checks it before touching the
     * contact record.
     */
    private boolean birthdayEditing = false;
    /**
     * Holds the values this screen has saved, keyed by server field name; a later save of the same
     * key overwrites the earlier one. updateProfile and syncContact read optString(key,
     * accountValue), so a saved value wins over the cached Account. For example, after saving qq
     * "123", updateProfile sends "123" even if Account still holds the old value.
     */
    private final JSONObject savedFields = new JSONObject();
    /**
     * Selectors passed to showInputDialog, which maps each one to a server field name and a
     * row-update callback.
     */
    public static final int EDIT_TYPE_MOBILE = 3;
    public static final int EDIT_TYPE_EMAIL = 5;
    public static final int EDIT_TYPE_QQ = 6;
    public static final int EDIT_TYPE_ADDRESS = 7;
    /**
     * Request codes passed to PermissionHintDialog and matched again in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_CAMERA = 17;
    public static final int PERMISSION_STORGE = 18;

    /**
     * Copies the picker's current date into the birth fields. The negative button also calls it
     * with the picker's values, so cancelling keeps the scrolled date in memory without saving it.
     */
    private TimePickerDialog.DateChangedCallback dateChangedCallback = new TimePickerDialog.DateChangedCallback() {
        @Override
        public void onDateSet(int year, int month, int day, int hour, int minute, int second, int week) {
            birthYear = year;
            birthMonth = month;
            birthDay = day;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_poserdetails_layout);

        account = Account.getInstance();

        initToolbar();
        initViews();

        profileExec();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to today means that if the birthday row is empty or unparseable, parseBirthday
        // leaves these values and the picker opens on the current date.
        setCurrentDate();
    }

    protected void initViews() {
        fullnameView = findViewById(R.id.fullname);
        sexView = findViewById(R.id.sex);
        accountView = findViewById(R.id.account);
        mobileView = findViewById(R.id.mobile);
        phoneView = findViewById(R.id.phone);
        emailView = findViewById(R.id.email);
        idTypeView = findViewById(R.id.idType);
        idNumView = findViewById(R.id.idNum);
        qqView = findViewById(R.id.qq);

        birthdayView = findViewById(R.id.birthday);
        marriageView = findViewById(R.id.marriage);
        addressView = findViewById(R.id.address);

        companyView = findViewById(R.id.company);
        snView = findViewById(R.id.sn);
        jobTitleView = findViewById(R.id.jobTitle);
        departmentView = findViewById(R.id.department);
        joinAtView = findViewById(R.id.joinAt);
        positiveAtView = findViewById(R.id.positiveAt);
        jobTimeView = findViewById(R.id.jobTime);
        personalNoteView = findViewById(R.id.personal_note);

        avatarView = findViewById(R.id.avatar);
        avatarView.setEditorListener(new PhotoListener());
        redTipView = findViewById(R.id.red_tip);

        // The whole avatar row opens the photo chooser, not only the image.
        findViewById(R.id.avatar_layout).setOnClickListener(this);

        birthdayView.setOnClickListener(this);
        mobileView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        marriageView.setOnClickListener(this);
        addressView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        // Hides email entirely when mail is off; whether it is editable is decided separately in
        // fillProfile through isOpenMail.
        if (!Account.getInstance().mailEnabled()) {
            emailView.setVisibility(View.GONE);
        }
        personalNoteView.setOnClickListener(this);
        departmentView.setOnClickListener(this);

        setTitle(R.string.meinfo);
    }

    /**
     * Shows a blocking dialog while the GET runs, and onFinish dismisses it. Both success and
     * error call fillProfile, so on failure the cached Account data is still shown alongside the
     * server's message.
     */
    public void profileExec() {
        showDialog(getResources().getString(R.string.login_dialog));
        PelvaraRestClient.get(this, "auth/profile", null, new WbgResponseCallback<WbgResponse<Profile>>() {
            @Override
            public void onFinish() {
                dismissDialog();
            }

            @Override
            public void onSuccess(WbgResponse<Profile> response) {
                // A response without data keeps the cached account values instead of clearing
                // them.
                if (response.data != null) {
                    Account.getInstance().update(response.data);
                }
                fillProfile();
            }

            @Override
            public void onError(String tag, String msg) {
                fillProfile();
                Toast.makeText(MeDetailAcitvity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fillProfile() {
        // When started with the "setAvatar" extra, the chooser opens as soon as the profile is
        // filled, and that listener replaces the one set in initViews.
        if (this.getIntent().getBooleanExtra("setAvatar", false)) {
            PhotoListener photoListener = new PhotoListener();
            photoListener.showPhotoChooser();
            avatarView.setEditorListener(photoListener);
        }
        fullnameView.setDetail(account.getUserName());
        // When getUserStatus is false, a fixed literal is shown in place of the account's mobile.
        if (SecurePref.getInstance().getUserStatus()) {
            mobileView.setDetail(account.getMobile());
        } else {
            mobileView.setDetail("10000000000");
        }
        // Numbers are stored comma-separated and shown with "、", for example "a,b" becomes "a、b".
        phoneView.setDetail(account.getPhone().replaceAll(",", "、"));
        personalNoteView.setDetail(account.getIntroduction()); //备注
        if (TextUtils.isEmpty(account.getEmail())) {
            emailView.setDetail(R.string.unbinded);
        } else {
            emailView.setDetail(account.getEmail());
        }

        // Email becomes tappable only here, after the profile load, and only when isOpenMail is
        // false.
        if (!Account.getInstance().isOpenMail()) {
            emailView.setEditable(true);
            emailView.setOnClickListener(this);
        }

        companyView.setDetail(account.getOrganizationName()); //公司
        snView.setDetail(account.getSn()); //工号
        jobTitleView.setDetail(account.getJobTitle()); //职位
        joinAtView.setDetail(DateUtils.formatDate(account.getJoinAt())); //入职日期
        // A birthday of 0 shows an empty row; any other value is converted to a string and
        // formatted.
        birthdayView.setDetail(account.getBirthday() == 0 ? "" : DateUtils.formatDate(String.valueOf(account.getBirthday()))); //生日
        departmentView.setDetail(account.getDepartmentStr());
        qqView.setDetail(account.getQQ());
        if (!TextUtils.isEmpty(account.getAvatar()))
            avatarView.setImageURI(ImageUtil.getImageUrl(account.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
        else {
            avatarView.setImageURI(Uri.parse("res:///" + R.drawable.avatar_moren));
        }

        // The red tip marks a default avatar; updateProfile hides it after an avatar upload
        // succeeds.
        if (account.isDefaultAvatar()) {
            redTipView.setVisibility(View.VISIBLE);
        } else {
            redTipView.setVisibility(View.GONE);
        }

        sexView.setDetail(account.getSexDesc());  //性别
        accountView.setDetail(account.getLoginAccount());//登录账号
        idTypeView.setDetail(account.getIdTypeDesc());//证件类型
        idNumView.setDetail(account.getIdNum());//证件号
        marriageView.setDetail(account.getMarriageDesc());//婚姻状况
        addressView.setDetail(account.getAddress());//家庭住址
        positiveAtView.setDetail(DateUtils.formatDate(account.getPostiveAt()));//转正日期
        jobTimeView.setDetail(DateUtils.formatDate(account.getJobTime()));//工作时间
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.avatar_layout) {
            new PhotoListener().showPhotoChooser();
            PelvaraAgent.onEvent("M10514");
        } else if (v.getId() == R.id.birthday) {
            // Parses the shown date into the birth fields before the dialog exists, so a newly
            // built dialog starts on that date. A reused dialog keeps whatever it was built with.
            parseBirthday(birthdayView.getDetail());
            birthdayEditing = true;
            if (pickerDialog == null) {
                pickerDialog = createBirthdayDialog();
            }
            pickerDialog.setCanceledOnTouchOutside(true);
            if (!pickerDialog.isShowing()) {
                pickerDialog.show();
            }
            PelvaraAgent.onEvent("");
        } else if (v.getId() == R.id.mobile) {
            showInputDialog(InputType.TYPE_CLASS_PHONE, mobileView.getDetail(), EDIT_TYPE_MOBILE);
            PelvaraAgent.onEvent("");
        } else if (v.getId() == R.id.phone) {
            // Phone numbers are edited in a separate screen; its result arrives under request code
            // 1000 in onActivityResult.
            Intent intent = new Intent(this, EditProfilePhoneActivity.class);
            startActivityForResult(intent, 1000);
            PelvaraAgent.onEvent("");
        } else if (v.getId() == R.id.email) {
            showInputDialog(InputType.TYPE_CLASS_TEXT, emailView.getDetail(), EDIT_TYPE_EMAIL);
        } else if (v.getId() == R.id.qq) {
            showInputDialog(InputType.TYPE_CLASS_PHONE, qqView.getDetail(), EDIT_TYPE_QQ);
            PelvaraAgent.onEvent("");
        } else if (v.getId() == R.id.address) {
            showInputDialog(InputType.TYPE_CLASS_TEXT, addressView.getDetail(), EDIT_TYPE_ADDRESS);
        } else if (v.getId() == R.id.personal_note) {
            // The note editor reports text through onTextDone. The server save and the closing of
            // the editor both happen in the success callback, so on failure the editor stays open
            // with the text.
            EditPersonalNoteActivity.Param param = new EditPersonalNoteActivity.Param();
            param.text = account.getIntroduction();
            param.listener = new EditPersonalNoteActivity.ITextDone() {
                @Override
                public boolean onTextDone(String text) {
                    saveProfileField("introduction", text, new IProfileSuccess() {
                        @Override
                        public void onSaved(String field, String value) {
                            personalNoteView.setDetail(value);
                            syncContact();
                            EditPersonalNoteActivity.closeActivity();
                        }
                    });
                    return true;
                }
            };
            EditPersonalNoteActivity.runActivity(this, param);
        } else if (v.getId() == R.id.marriage) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The server value is the index plus 1. For example, choosing the second item sends
            // "2", and the row shows that item's text only after the save succeeds.
            final String[] items = {"未婚", "已婚", "离婚", "丧偶"};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    saveProfileField("marriage", String.valueOf(which + 1), new IProfileSuccess() {
                        @Override
                        public void onSaved(String field, String value) {
                            marriageView.setDetail(items[which]);
                        }
                    });
                }
            });
            builder.setTitle("婚姻状况");
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (v.getId() == R.id.department) {
            // The department row is not edited; a tap only expands or collapses its text.
            departmentView.toggleSingleLine();
        }
    }

    /**
     * The first parameter is the Android InputType class for the field, while inputType is one of
     * the EDIT_TYPE selectors. The two are separate, so QQ uses the phone keypad while address
     * uses text.
     */
    private void showInputDialog(int type, String detail, final int inputType) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("请输入");
        if (inputType == EDIT_TYPE_EMAIL) {
            // Email ORs in the email-address variation bits on top of TYPE_CLASS_TEXT.
            type |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        }
        builder.inputType(type);
        builder.positiveText(R.string.okay_action);
        builder.input("", detail, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                // Input is trimmed before validation and saving, so surrounding spaces never reach
                // the server.
                String value = input.toString().trim();

                IProfileSuccess callback = null;
                String field = null;
                switch (inputType) {
                    case EDIT_TYPE_MOBILE:
                        field = "mobile";
                        callback = new IProfileSuccess() {
                            @Override
                            public void onSaved(String field, String value) {
                                mobileView.setDetail(value);
                                syncContact();
                            }
                        };
                        break;
                    case EDIT_TYPE_EMAIL:

                        // An invalid address shows an alert and returns before field is set, so
                        // nothing is sent and the row keeps its old text.
                        if (!StringUtils.isEmail(value)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MeDetailAcitvity.this, R.style.AppTheme_Dialog);
                            builder.setTitle("请输入有效的邮箱地址")
                                    .setNegativeButton("我知道了", null)
                                    .show();
                            return;
                        }
                        field = "email";
                        callback = new IProfileSuccess() {
                            @Override
                            public void onSaved(String field, String value) {
                                // An empty saved email shows the "unbinded" text, matching
                                // fillProfile.
                                if (TextUtils.isEmpty(value)) {
                                    emailView.setDetail(R.string.unbinded);
                                } else {
                                    emailView.setDetail(value);
                                }
                                syncContact();
                            }
                        };
                        break;
                    case EDIT_TYPE_QQ:
                        field = "qq";
                        callback = new IProfileSuccess() {
                            @Override
                            public void onSaved(String field, String value) {
                                qqView.setDetail(value);
                                syncContact();
                            }
                        };
                        break;
                    case EDIT_TYPE_ADDRESS:
                        field = "address";
                        callback = new IProfileSuccess() {
                            @Override
                            public void onSaved(String field, String value) {
                                addressView.setDetail(value);
                            }
                        };
                }

                // field remains null only for a selector not handled by the switch, in which case
                // nothing is saved.
                if (field != null) {
                    saveProfileField(field, value, callback);
                }
            }
        });

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    private void setCurrentDate() {
        // Uses the month + 1 convention so the values match those from parseBirthday and the
        // picker.
        Calendar c = Calendar.getInstance();
        birthYear = c.get(Calendar.YEAR);
        birthMonth = c.get(Calendar.MONTH) + 1;
        birthDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Expects dashes between year, month and day, for example "1990-05-07" gives 1990, 5, 7.
     * Numeric fields separated by dashes also accept unpadded text such as "1990-5-7", which is
     * the form applyBirthday writes. An empty string or a parse failure leaves the fields
     * unchanged; the failure is only logged.
     */
    private void parseBirthday(String dateStr) {
        try {
            if (!TextUtils.isEmpty(dateStr)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy'-'MM'-'dd");
                Date birthday = sdf.parse(dateStr);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(birthday);

                birthYear = calendar.get(Calendar.YEAR);
                birthMonth = calendar.get(Calendar.MONTH) + 1;
                birthDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
        } catch (ParseException e) {
            PelvaraLog.error(e);
        }
    }

    private void uploadAvatar(final String localPath) {
        UploadMangerUtils.uploadFile(localPath, new UploadMangerUtils.CompleteCallback() {
            @Override
            public void onComplete(@Nullable QiniuFile file) {
                dismissDialog();
                // The upload counts as successful only if a file with a non-empty id comes back;
                // its url, not its id, becomes the new avatar.
                if (file != null && !TextUtils.isEmpty(file.id)) {
                    updateProfile(file.url);
                } else {
                    App.showToast("上传失败");
                }
            }

            @Override
            public void onError() {
                dismissDialog();
                // Upload errors only show a toast; the avatar view keeps the locally cropped
                // preview.
                Toast.makeText(getBaseContext(), getString(R.string.text_upload_pic_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the whole editable profile in one PUT rather than a single field. Avatar is included
     * only when non-empty, so the birthday path (which passes null) leaves the avatar unchanged.
     * The birthday comes from the row's text, and contact fields come from savedFields with
     * Account as fallback. A JSONException is only logged, and the request still goes out with
     * whatever keys were already put.
     */
    private void updateProfile(final String avatarStr) {
        JSONObject json = new JSONObject();
        try {
            json.put("fullname", account.getUserName());
            if (!TextUtils.isEmpty(avatarStr)) {
                json.put("avatar", avatarStr);
            }
            json.put("birthday", DateUtils.parse(birthdayView.getDetail(), "yyyy-MM-dd"));
            json.put("joinedAt", account.getJoinAt());
            json.put("phone", savedFields.optString("phone", account.getPhone()));
            json.put("jobTitle", account.getJobTitle());
            json.put("qq", savedFields.optString("qq", account.getQQ()));
            json.put("email", savedFields.optString("email", account.getEmail()));
            json.put("mobile", savedFields.optString("mobile", account.getMobile()));
            json.put("introduction", savedFields.optString("introduction", account.getIntroduction()));
        } catch (JSONException e) {
            PelvaraLog.error(e);
        }
        // Tagging the request with the activity ties it to this screen for the REST client.
        PutRequest request = (PutRequest) PelvaraRestClient.put("profile");
        request.tag(this);
        request.body(json.toString());
        request.execute(new WbgResponseCallback<WbgResponse<Profile.ProfileBean>>() {
            @Override
            public void onSuccess(WbgResponse<Profile.ProfileBean> response) {
                showToast("修改成功");

                // Refreshes Account from the response before rebuilding the contact, then writes
                // the avatar into the contact entry for the user's id only when this call carried
                // one.
                account.update(response.data);
                // 更新联系人的头像
                Contact contact = ContactDoc.getInstance().getContact(Long.parseLong(account.getUserId()));
                if (!TextUtils.isEmpty(avatarStr)) {
                    contact.setAvatar(avatarStr);
                    redTipView.setVisibility(View.GONE);
                }
                ContactDoc.getInstance().updateContact(contact);
                // 用户信息变更,发送刷新事件
                EventBus.getDefault().post(new RefreshUserEvent(account.getUserId()));
            }
        });
    }

    /**
     * 选择图片或拍照
     */
    public class PhotoListener implements PhotoEditorView.EditorListener, DialogInterface.OnClickListener {

        /**
         * Only request code 1 opens the chooser; other codes from the editor view are ignored.
         */
        @Override
        public void onRequestPickPhoto(int requestCode) {
            if (1 == requestCode) {
                showPhotoChooser();
            }
        }

        /**
         * 显示选取图片类型框
         */
        public void showPhotoChooser() {
            // Returns early so no dialog is shown for an activity that is already finishing.
            if (isFinishing()) return;
            ContextThemeWrapper wrapper = new ContextThemeWrapper(MeDetailAcitvity.this, android.R.style.Theme_Light);
            final String[] items = {getString(R.string.take_photo), getString(R.string.pick_photo)};
            AlertDialog.Builder builder = new AlertDialog.Builder(wrapper, R.style.AppTheme_Dialog);
            builder.setTitle(R.string.attachToContact);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @TargetApi(16)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    switch (which) {
                        case 0: {// 拍照
                            PelvaraAgent.onEvent("");
                            boolean hasPermission = true;
                            // Write-storage permission is checked only up to API level Q. Above
                            // that, camera permission alone decides, so for example API 28 with
                            // camera granted but storage denied requests both.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && !checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                //写入权限被禁止
                                hasPermission = false;
                            }
                            if (!checkPermission(Manifest.permission.CAMERA) || !hasPermission) {
                                String[] permissions;
                                String content;
                                if (!hasPermission) {
                                    permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    content = "此功能需要相机和读写文件的权限";
                                } else {
                                    permissions = new String[]{Manifest.permission.CAMERA};
                                    content = "此功能需要相机权限";
                                }
                                // Returns here; the photo is taken later from
                                // onRequestPermissionsResult if the user grants the permission.
                                PermissionHintDialog.getInstance().requestPermissions(MeDetailAcitvity.this, content, permissions, PERMISSION_CAMERA);
                                return;
                            }
                            takePhoto();
                        }
                        break;

                        case 1: {// 本地图片
                            PelvaraAgent.onEvent("");
                            //判断权限
                            if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                PermissionHintDialog.getInstance().requestPermissions(MeDetailAcitvity.this,
                                        "此功能需要读写的权限",
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                        PERMISSION_STORGE);
                                return;
                            }
                            pickLocalPhoto();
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
            AlertDialog dlg = builder.create();
            dlg.show();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            showToast("photo click");
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;
        //拍照
        if (requestCode == 1) {
            // The camera writes to a pending location; only a non-empty copied path is passed on
            // to cropping.
            String localPhoto = PhotoUtils.copyPendingPhoto(this);
            if (!TextUtils.isEmpty(localPhoto)) {
                PhotoUtils.startCrop(this, this, PhotoUtils.ensureLocalPath(this, localPhoto));
            }
        } else if (requestCode == 3) {
            // 选择图片
            if (null != data && data.getStringArrayListExtra("pathList").size() > 0) {
                String path = data.getStringArrayListExtra("pathList").get(0);
                PelvaraLog.debug("select pic", "path " + path);
                PhotoUtils.startCrop(this, this, path);
            }
        } else if (requestCode == 2) {
            // 成功获得剪裁后的图片
            String path = data.getStringExtra("path");
            if (path != null) {
                // Shows the local crop at once, before the upload finishes, so the user sees the
                // new avatar without waiting.
                avatarView.setImageURI(Uri.parse("file://" + path));
                uploadAvatar(path);
            }
        } else if (requestCode == 1000) { //修改电话号码
            // A result without a "phone" extra saves an empty string, which clears the phone.
            String phone = data.hasExtra("phone") ? data.getStringExtra("phone") : "";
            saveProfileField("phone", phone, new IProfileSuccess() {
                @Override
                public void onSaved(String field, String value) {
                    phoneView.setDetail(value.replaceAll(",", "、"));
                    syncContact();
                }
            });
        }
    }

    /**
     * Checks again because it is also reached from the permission result, where the grant may have
     * been refused.
     */
    private void takePhoto() {
        if (Utils.hasPermission(this, Manifest.permission.CAMERA)) {
            PhotoUtils.takePhoto(this);
        } else {
            showToast("权限被禁止，无法拍照");
        }
    }

    private void pickLocalPhoto() {
        if (Utils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PhotoUtils.openAlbumWithSelectNum(this, 7);
        } else {
            showToast("权限被禁止，无法选择本地图片");
        }
    }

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
            //判断拍照权限
            if (!checkPermission(Manifest.permission.CAMERA)) {
                showToast("权限被禁止，无法拍照");
                return;
            }
            takePhoto();
        }
    }

    @Override
    public void onBackPressed() {
        // Posts the refresh event on every back press, whether or not anything changed, so
        // listeners reload the user's data.
        super.onBackPressed();
        // 用户信息变更,发送刷新事件
        EventBus.getDefault().post(new RefreshUserEvent(account.getUserId()));
        finish();
    }

    /**
     * Copies birthday, mobile, phone and introduction into the local "me" contact, preferring
     * values saved on this screen over the cached Account.
     */
    private void syncContact() {
        // Birthday always comes from Account, because only mobile, phone and introduction are
        // looked up in savedFields.
        UserObj me = ContactDoc.getCurrentUser();

        me.setBirthday(String.valueOf(account.getBirthday()));
        me.setMobile(savedFields.optString("mobile", account.getMobile()));
        me.setPhone(savedFields.optString("phone", account.getPhone()));
        me.setIntroduction(savedFields.optString("introduction", account.getIntroduction())); //备注
        ContactDoc.getInstance().updateContact(me);
    }

    /**
     * Builds a body of the one field plus the account's current birthday, for example field "qq"
     * and value "123" give {"qq":"123","birthday":<account birthday>}. Both callbacks hide the
     * global loading. On failure only the server message is shown, and the listener and row are
     * left untouched.
     */
    void saveProfileField(final String field, final String value, final IProfileSuccess listener) {
        App.showLoading("请稍候...");

        PelvaraRestClient.SuccessCallBack callBack = new PelvaraRestClient.SuccessCallBack() {
            @Override
            public void onSuccessObject(String tag, JSONObject object) {
                App.hideLoading();
                // Storing the value before calling the listener lets syncContact inside the
                // listener see the new value instead of the stale Account value.
                JsonHelp.put(savedFields, field, value);
                if (listener != null) {
                    listener.onSaved(field, value);
                }
                showToast("修改成功");
            }
        };

        PelvaraRestClient.FailCallBack failCallBack = new PelvaraRestClient.FailCallBack() {
            @Override
            public void onFail(Context context, int statusCode, String tag, String msg) {
                App.hideLoading();
                showToast(msg);
            }
        };

        JSONObject object = new JSONObject();
        JsonHelp.put(object, field, value);
        // Every single-field save repeats the current birthday, except when the field is itself
        // birthday, so it is not overwritten with the old value.
        if (!TextUtils.equals(field, "birthday")) {
            JsonHelp.put(object, "birthday", account.getBirthday());
        }

        PelvaraRestClient.putWithCallbacks(this, "profile", null, object.toString(), callBack, failCallBack);
    }

    private void applyBirthday() {
        // The date is not zero-padded, for example 1990, 5, 7 gives "1990-5-7". This text becomes
        // the row's detail and is parsed back by updateProfile and, on the next tap, by
        // parseBirthday.
        String date = String.valueOf(birthYear) +
                "-" + birthMonth +
                "-" + birthDay;
        if (!birthdayEditing) {
            long birthLong = 0L;
            try {
                birthLong = StringUtils.parseDate(date);
            } catch (ParseException e) {
                PelvaraLog.error(e);
            }
            ContactDoc.getUserOf(account).setJoinAt(String.valueOf(birthLong));
        }
        // Clearing empties the row instead of showing the picker's date; updateProfile then parses
        // that empty text.
        if (birthdayCleared) {
            birthdayView.setDetail("");
        } else {
            birthdayView.setDetail(date);
        }

        // Dropping the dialog forces the next tap to build a new one seeded from the birth fields.
        pickerDialog = null;

        updateProfile(null);
    }

    /**
     * The dialog is seeded from the birth fields at creation, so they must be set first, as
     * onClick does through parseBirthday. The confirm and clear buttons set birthdayCleared and
     * then save through applyBirthday, while the negative button only copies the picker's values
     * into memory.
     */
    protected Dialog createBirthdayDialog() {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(7);
        builder.setYearWithRange(birthYear, 100, 100);
        builder.setMonth(birthMonth);
        builder.setDay(birthDay);
        builder.setDateChangedCallback(dateChangedCallback);
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int weekDay) {
                birthdayCleared = false;
                applyBirthday();
            }
        });
        builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int weekDay) {
                dateChangedCallback.onDateSet(year, month, day, hour, minute, second, weekDay);
            }
        });
        builder.setClearCallback(new TimePickerDialog.ClearCallback() {
            @Override
            public void clear() {
                birthdayCleared = true;
                applyBirthday();
            }
        });
        return builder.create();
    }

    /**
     * Called only after the server accepts the save, and after savedFields already holds the new
     * value.
     */
    public interface IProfileSuccess {
        void onSaved(String field, String value);
    }

    /**
     * Carries the user id on the EventBus; it is posted after a successful updateProfile and on
     * every back press.
     */
    public class RefreshUserEvent {
        public String userId;

        public RefreshUserEvent(String userId) {
            this.userId = userId;
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
