/*
 * Backs the attachment, image, mention, vote, voice and signature inputs of a create screen for a
 * host Activity, which must forward its onActivityResult, onRequestPermissionsResult and onDestroy
 * calls here. The pickers and permission prompts opened from here answer through those forwarded
 * calls. The calls are routed by request code into the shared AttachmentContainer, the signature
 * image row, the vote element or the contact lists, and are then reported through an optional
 * DataChangeListener. The constructor registers with EventBus and onDestroy unregisters, so the
 * two must be paired. Attachments given to setAttachments are remembered by id, so later reads can
 * tell saved items from new ones.
 */
package com.pelvara.app.oa.core;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.drawable.ScalingUtils;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.core.views.VoiceDelegate;
import com.pelvara.app.oa.core.views.VoteElement;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.app.oa.signature.SignatureManageActivity;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.file.event.PreviewEvent;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.file.view.AttachmentContainer;
import com.lanritor.fileexplorer.FileExplorer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建界面中文件、图片、at、投票和电子签名的控制
 */
public class CreateDelegate {

    /**
     * Used as the tag passed to the image preview screen and compared with PreviewEvent.tag, so
     * only previews opened from here clear the signature row.
     */
    private static final String CLASS_NAME = CreateDelegate.class.getName();
    /**
     * Ids of contacts mentioned so far, in the order added; pruneContacts drops ids whose label no
     * longer appears in the text, while contactNames keeps every label.
     */
    private final ArrayList<Long> selectedContactIds = new ArrayList<>();
    /**
     * Maps each mentioned contact id to its label, the notify prefix string followed by the full
     * name; pruneContacts searches the text for these labels.
     */
    private final LongSparseArray<String> contactNames = new LongSparseArray<>();
    private final VoteElement voteElement = new VoteElement();
    /**
     * Holds both lists the screen edits: images (getAttachments) and other files (getFileList);
     * the count limits, the saved/new split and the result handlers all read or replace these two
     * lists.
     */
    protected final AttachmentContainer attachmentContainer;
    /**
     * Shows only the electronic signature image, with adding and deleting turned off; it is filled
     * from the signature result, and tapping it previews that one image.
     */
    private final DeleteableListView imageListView;
    protected boolean receiptRequired;
    /**
     * May stay null; every notification in this class checks it first.
     */
    protected DataChangeListener dataChangeListener;
    protected Activity activity;
    protected ContactBookParam contactParam;
    /**
     * The required flags are only stored and read back here; nothing in this class enforces them.
     */
    private boolean imageRequired = false;
    private boolean attachmentRequired = false;

    public boolean isContactRequired() {
        return contactRequired;
    }


    private boolean contactRequired = false;
    /**
     * Path of the photo being taken, set by openCamera before the camera opens and read when the
     * result for request 1 arrives, then reset to null.
     */
    protected String photoPath;
    /**
     * When false, the pick dialog offers a single camera item and no album.
     */
    protected boolean showCamera = true;
    /**
     * Both limits default to 24; onAddFileClick and onAddImageClick compare the current list size
     * with them, so with 24 files present a further add only shows an alert.
     */
    private int maxFileCount = 24;
    private int maxImageCount = 24;
    /**
     * Switches the camera option from taking a photo to recording a video.
     */
    protected boolean videoMode;
    //语音
    private VoiceDelegate voiceDelegate;
    protected boolean excludeSelf;

    //电子签名
    private CommonFileModel signature;
    /**
     * Ids given to setAttachments; an item whose non-empty id is in this list counts as already
     * saved, any other item as new.
     */
    private final List<String> savedAttachmentIds = new ArrayList<>();

    public CreateDelegate(Activity activity) {
        this.activity = activity;
        attachmentContainer = new AttachmentContainer(this.activity, true);
        imageListView = new DeleteableListView(this.activity);
        imageListView.removeAddImage();
        imageListView.setAddMode(false);
        imageListView.setDeleteMode(false);
        imageListView.setShowPicBorder(false);
        imageListView.setImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageListView.setImageListener(new DeleteableListView.ImageListener() {
            @Override
            public void onImageClick(View v, int position) {
                // The row only ever holds the signature, so the click position is not used and a
                // one-item list with the signature path is opened at index 0.
                ArrayList<String> items = new ArrayList<>();
                items.add(signature.getPath());
                ScanImagesActivity.ActionForDelete(CreateDelegate.this.activity, items, 0, CLASS_NAME, false, false);
            }
        });
        // Registration lets EventBus deliver VoteModel and PreviewEvent posts to the
        // onEventMainThread methods until onDestroy unregisters.
        EventBus.getDefault().register(this);
        voteElement.setEditable(true);
        voiceDelegate = new VoiceDelegate(this.activity);
    }

    /**
     * A SecurityException from starting the camera becomes a toast and a log entry instead of
     * ending the tap with an error.
     */
    private void openCamera() {
        try {
            if (videoMode) {
                PhotoUtils.recordVideo(activity);
            } else {
                photoPath = PhotoUtils.takePhoto(activity);
            }
        } catch (SecurityException e) {
            App.showToast("打开相机失败，请检查微办公是否有访问相机和写入存储空间的权限");
            PelvaraLog.error(getClass(), "cannot open camera, please check your CAMERA permission", e);
        }
    }

    private void requestCameraPermission() {
        if (Utils.hasPermission(activity, Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            // From Android 10 (Q) on only the camera permission is asked, and older versions also
            // ask for write storage. Both use request code 1, which onRequestPermissionsResult
            // answers by opening the camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PermissionHintDialog.getInstance().requestPermissions(activity,
                        "此功能需要相机权限",
                        new String[]{Manifest.permission.CAMERA},
                        1);
            } else {
                PermissionHintDialog.getInstance().requestPermissions(activity,
                        "此功能需要相机和写入存储权限",
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }

        }
    }

    private void showFileSourceDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.items(activity.getString(R.string.file_select_fromlocal), activity.getString(R.string.file_select_fromnetdisk));
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Item 0 opens the local file browser and item 1 the network disk picker; both get
                // the current file list and maxFileCount, so the picker starts from what is
                // already chosen and caps the total.
                if (position == 0) {
                    FileExplorer.launchFileList(activity, attachmentContainer.getFileList(), maxFileCount);
                } else if (position == 1) {
                    NetDiskModule.getInstance().selectFiles(activity, attachmentContainer.getFileList(), maxFileCount);
                }
            }
        });
        builder.build().show();
    }

    //拍照和图片
    private void showPickDialog() {
        Dialog dialog;
        // With showCamera the dialog offers camera (0) and album (1); otherwise a titled dialog
        // offers only the camera item.
        if (showCamera) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.items(activity.getString(R.string.pick_camera), activity.getString(R.string.pick_picture));
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                    if (position == 0) {
                        requestCameraPermission();
                    } else if (position == 1) {
                        // The album gets the current image count and maxImageCount so it can cap
                        // the selection; without read permission it asks with request code 2, and
                        // onRequestPermissionsResult opens the album once that is granted.
                        boolean isPermission = Utils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (isPermission) {
                            PhotoUtils.openAlbumWithMaxNum(activity, attachmentContainer.getAttachments().size(), maxImageCount);
                        } else {
                            PermissionHintDialog.getInstance().requestPermissions(activity,
                                    "此功能需要读取文件的权限",
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    2);
                        }
                    }
                }
            });
            dialog = builder.build();
        } else {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(R.string.pick_title);
            builder.items(activity.getString(R.string.pick_camera));
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog dialog, View view, int position, CharSequence text) {
                    if (position == 0) {
                        requestCameraPermission();
                    }
                }
            });
            dialog = builder.build();
        }
        dialog.show();
    }

    public List<CommonFileModel> getAttachmentFiles() {
        return attachmentContainer.getUploadedAttachments();
    }

    public VoteElement getVoteElement() {
        return voteElement;
    }

    public View createVoteView(ViewGroup container) {
        return voteElement.createView(container);
    }

    public List<VoteModel> getVoteModels() {
        return voteElement.getVoteModels();
    }

    public boolean isExcludeSelf() {
        return excludeSelf;
    }

    public boolean isAttachmentRequired() {
        return attachmentRequired;
    }

    public boolean isImageRequired() {
        return imageRequired;
    }

    public boolean isReceiptRequired() {
        return receiptRequired;
    }


    /**
     * Routes results of the pickers and screens opened from here by request code. Each branch
     * after the RESULT_OK check runs inside one try, so any exception, such as a malformed extra,
     * is logged and that result is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The file browser reply is matched by result code 1002 on request 1001 before the
        // RESULT_OK check, because 1002 is not RESULT_OK; the chosen list replaces the file list.
        if (1002 == resultCode && requestCode == 1001) {
            if (data != null) {
                List<CommonFileModel> fileList = FileExplorer.getFileList(data);
                attachmentContainer.setFileList(fileList);
                if (dataChangeListener != null) {
                    dataChangeListener.onFilesChange();
                }
            }
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            // Requests 1 and 4 both yield one camera picture. For 4 the path comes from the
            // returned URI; if no path results, the photo pending in PhotoUtils is copied instead.
            if (1 == requestCode || 4 == requestCode) {
                if (4 == requestCode) {
                    Uri uri = data.getData();
                    photoPath = uri != null ? PhotoUtils.ensureLocalPath(activity, uri.toString()) : null;
                }

                if (TextUtils.isEmpty(photoPath)) {
                    photoPath = PhotoUtils.copyPendingPhoto(activity);
                }

                if (!TextUtils.isEmpty(photoPath)) {
                    attachmentContainer.addPictureFromCamera(photoPath);
                    attachmentContainer.refreshViews();
                }
                // The listener hears onImagesChange even when no picture could be added.
                if (dataChangeListener != null) {
                    dataChangeListener.onImagesChange();
                }
                // Clearing both the field and the static pending path keeps a later result from
                // picking up this photo again.
                photoPath = null;
                PhotoUtils.pendingPhotoPath = null;
            } else if (2 == requestCode) {
                // Request 2 returns a single path in the "path" extra, which is turned into a
                // local path before being added.
                if (!TextUtils.isEmpty(data.getStringExtra("path"))) {
                    photoPath = data.getStringExtra("path");
                    photoPath = PhotoUtils.ensureLocalPath(activity, photoPath);
                    attachmentContainer.addPicture(photoPath);
                    attachmentContainer.refreshViews();
                    if (dataChangeListener != null) {
                        dataChangeListener.onImagesChange();
                    }
                    photoPath = null;
                }
            } else if (2001 == requestCode) {
                // Request 2001 returns the images left after deleting in the preview; an empty or
                // missing list clears all images.
                List<String> uneditedItems = data.getStringArrayListExtra("images_after_delte");

                if (CollectionUtils.isEmpty(uneditedItems)) {
                    attachmentContainer.setAttachments(Collections.<CommonFileModel>emptyList());
                } else {
                    // 只保留删除后剩余的图片
                    List<CommonFileModel> uploadedAttachments = attachmentContainer.getAttachments();
                    ArrayList<CommonFileModel> uneditedAttachments = new ArrayList<>();
                    // Keeps each image whose url equals the URI form of a returned path. A matched
                    // path is removed so it can match only one image, and the break leaves the
                    // inner loop right after that removal. Example: images A, B, C with returned
                    // paths for A and C keep A and C and drop B.
                    for (CommonFileModel fileItem : uploadedAttachments) {
                        for (String unedited : uneditedItems) {
                            if (TextUtils.equals(FileUtils.toUri(unedited), fileItem.url)) {
                                uneditedAttachments.add(fileItem);
                                uneditedItems.remove(unedited);
                                break;
                            }
                        }
                    }

                    attachmentContainer.setAttachments(uneditedAttachments);
                }

                // The original-image flag sets the compress level, true for originals and false
                // for medium; without the extra the level stays as it was.
                if (data.hasExtra("_intent_origin_btn_show")) {
                    attachmentContainer.setCompressLevel(
                            data.getBooleanExtra("_intent_origin_btn_show", false) ?
                                    AttachmentContainer.CompressLevel.ORIGIN :
                                    AttachmentContainer.CompressLevel.MEDIUM);
                }

                attachmentContainer.refreshViews();
                if (dataChangeListener != null) {
                    dataChangeListener.onImagesChange();
                }
            } else if (3 == requestCode) {
                // Request 3 adds several pictures from the "pathList" extra; an empty or missing
                // list changes nothing and sends no notification.
                List<String> pathList = data.getStringArrayListExtra("pathList");
                if (pathList != null && pathList.size() > 0) {
                    attachmentContainer.addPictures(pathList);
                    attachmentContainer.refreshViews();
                    if (dataChangeListener != null) {
                        dataChangeListener.onImagesChange();
                    }
                }
            } else if (208 == requestCode) {
                // Request 208 replaces the whole file list with the checked files; a missing extra
                // leaves the list unchanged.
                ArrayList<CommonFileModel> selectedFiles = (ArrayList<CommonFileModel>) data.getSerializableExtra("on_result_checked_file_list");
                if (selectedFiles != null) {
                    attachmentContainer.setFileList(selectedFiles);
                    if (dataChangeListener != null) {
                        dataChangeListener.onFilesChange();
                    }
                }
            } else if (requestCode == 766) {
                // The questionnaire result is JSON holding an id and a title; it goes through
                // onEventMainThread, so it is handled the same way as a vote posted on EventBus.
                JSONObject object = new JSONObject(data.getStringExtra("result_data"));
                onEventMainThread(new VoteModel(JsonHelp.getString(object, "id"), JsonHelp.getString(object, "title")));

            } else if (requestCode == 2333) {
                // The new signature takes the place of any earlier one, and the row is cleared
                // first so it shows just this image.
                signature = (CommonFileModel) data.getSerializableExtra("signature");
                List<String> paths = new ArrayList<>();
                paths.add(signature.getPath());
                imageListView.clearImages();
                imageListView.addImageView(paths, null);
            }
        } catch (Exception e) {
            PelvaraLog.logException(e);
        }
    }

    /**
     * Pairs with the EventBus registration in the constructor.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (voiceDelegate != null) {
            voiceDelegate.cancelPendingMessages();
        }
    }

    /**
     * Only the first grant result is read; for request 1 that is the camera permission, so storage
     * is not checked here.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    PhotoUtils.openAlbumWithMaxNum(activity, attachmentContainer.getAttachments().size(), maxImageCount);
                } catch (SecurityException e) {
                    App.showToast("无法访问图库");
                    PelvaraLog.warn(CLASS_NAME, "cannot get access to album", e);
                }
            } else {
                App.showToast("权限被禁止，无法选择本地图片");
            }
        } else if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                App.showToast("权限被禁止，无法拍照");
            }
        } else if (requestCode == 3) {
            // Request 3 only reports a denial; a grant needs no action here.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "权限被禁止，无法录音", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes from the list the container returns, with no view refresh and no listener call.
     */
    public void removeFile(CommonFileModel file) {
        getSelectedFiles().remove(file);
    }

    public void removeImage(CommonFileModel image) {
        getImageList().remove(image);
    }

    /**
     * From Android 11 (R) on, without all-files access this shows a hint and opens the system
     * settings page for that access with a fixed package URI. It does not wait for the answer, so
     * the caller goes on at once.
     */
    public void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            App.showToast("需要所有文件访问权限，请点击微办公开通");
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.parse("package:com.pelvara.oa");
            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    public void setExcludeSelf(boolean excludeSelf) {
        this.excludeSelf = excludeSelf;
    }

    public void setContactParam(ContactBookParam param) {
        this.contactParam = param;
    }

    public void setContactRequired(boolean contactRequired) {
        this.contactRequired = contactRequired;
    }

    /**
     * A non-null listener is also hooked to file removal inside the container, so deleting a file
     * there reports onFilesChange; passing null only clears the field.
     */
    public void setDataChangeListener(final DataChangeListener listener) {
        this.dataChangeListener = listener;
        if (listener != null) {
            attachmentContainer.setEditListener(new AttachmentContainer.EditListener() {
                @Override
                public void onFileRemoved() {
                    listener.onFilesChange();
                }
            });
        }
    }

    public void setAttachmentRequired(boolean attachmentRequired) {
        this.attachmentRequired = attachmentRequired;
    }

    /**
     * Passes the list to setFileList, the file list read by getSelectedFiles, and then refreshes
     * the views; addFilePaths below sets paths without a refresh.
     */
    public void addFiles(List<CommonFileModel> files) {
        attachmentContainer.setFileList(files);
        attachmentContainer.refreshViews();
    }

    public void addFilePaths(List<String> paths) {
        attachmentContainer.setAttachmentPaths(paths);
    }

    /**
     * Hands the list to the container's attachments, the image list read by getImageList, then
     * refreshes the views.
     */
    public void setFiles(List<? extends CommonFileModel> files) {
        attachmentContainer.setAttachments(files);
        attachmentContainer.refreshViews();
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setMaxFileCount(int maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    public void setVoiceCallback(VoiceDelegate.OnVoiceCallback callback) {
        voiceDelegate.setCallback(callback);
    }

    public void setImageRequired(boolean imageRequired) {
        this.imageRequired = imageRequired;
    }

    public void setReceiptRequired(boolean receiptRequired) {
        this.receiptRequired = receiptRequired;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    protected void showAlert(String msg) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.content(msg);
        builder.positiveText("知道了");
        builder.build().show();
    }

    /**
     * A full file list shows the limit alert; otherwise the all-files access check runs and the
     * source dialog opens right away, without waiting for the settings page.
     */
    public void onAddFileClick() {
        if (attachmentContainer.getFileList().size() >= maxFileCount) {
            showAlert(String.format(activity.getResources().getString(R.string.file_max_size_num), maxFileCount));
        } else {
            checkStoragePermission();
            showFileSourceDialog();
        }
    }

    /**
     * A null list is ignored. Each id that resolves to a valid contact is stored with its label,
     * as openContactSelect does, so pruneContacts can later drop it; no listener is told.
     */
    public void addContactIds(List<Long> contactIds) {
        if (contactIds == null) {
            return;
        }
        for (int i = 0; i < contactIds.size(); i++) {
            Contact contact = Contact.fromId(contactIds.get(i));
            if (Contact.isValidContact(contact)) {
                selectedContactIds.add(contactIds.get(i));
                contactNames.put(contactIds.get(i), activity.getString(R.string.notify_prefix) + contact.getFullName());
            }
        }
    }

    /**
     * The image count is compared with maxImageCount; below it the pick dialog is shown and then
     * the all-files access check runs.
     */
    public void onAddImageClick() {
        if (attachmentContainer.getAttachments().size() >= maxImageCount) {
            showAlert(String.format(activity.getResources().getString(R.string.image_max_size_num), maxImageCount));
        } else {
            showPickDialog();
            checkStoragePermission();
        }

    }

    public void addImages(List<? extends CommonFileModel> images) {
        attachmentContainer.addAttachments(images);
        attachmentContainer.refreshViews();
    }

    /**
     * 添加电子签名
     */
    public void openSignatureManage() {
        SignatureManageActivity.runActivityForResult(activity, true);
    }

    public void addVote(VoteModel vote) {
        voteElement.setSingleVote(vote);
    }

    /**
     * Returns what the voice delegate returns, so the caller learns whether the touch was
     * consumed.
     */
    public boolean handleVoiceTouch(MotionEvent event) {
        return voiceDelegate.handleTouch(event);
    }

    public void addVotes(List<VoteModel> voteModels) {
        voteElement.addVotes(voteModels);
    }

    /**
     * Opens the questionnaire picker through a URI with request code 766, whose result
     * onActivityResult turns into a single vote.
     */
    public void openQuestionnaire() {
        //wbg://questionnaire/select
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("wbg://questionnaire/select"));
        activity.startActivityForResult(intent, 766);
    }

    public void openContactSelect() {
        ContactBookParam param;

        // The callback stores each valid picked contact with its label, passes the full contact
        // list to onAtUsers and the raw id list to the caller's own selectDone, and returns true.
        param = ContactBookParam.buildMultiSelectParam(activity.getResources().getString(R.string.select_at),
                null, new ContactBookParam.ISelect() {
                    @Override
                    public boolean onSelect(List<Long> valueList, int type) {
                        ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(valueList);
                        for (Contact contact : contacts) {
                            if (Contact.isValidContact(contact)) {
                                selectedContactIds.add(contact.getId());
                                contactNames.put(contact.getId(), activity.getString(R.string.notify_prefix) + contact.getFullName());
                            }
                        }
                        if (dataChangeListener != null) {
                            dataChangeListener.onAtUsers(contacts);
                        }
                        if (contactParam != null && contactParam.selectDone != null) {
                            contactParam.selectDone.onSelect(valueList, type);
                        }
                        return true;
                    }
                }
        );
        // Only parentId, sourceItems and bGlobalSearch are copied from the caller's param; with
        // excludeSelf the current user's id is the only excluded id.
        if (contactParam != null) {
            param.parentId = contactParam.parentId;
            param.sourceItems = contactParam.sourceItems;
            param.bGlobalSearch = contactParam.bGlobalSearch;
        }
        if (excludeSelf) {
            param.excludeIds = new ArrayList<>();
            param.excludeIds.add(ContactDoc.getUserIdLong());
        }
        ContactBookActivity.runActivity(activity, param);
    }


    /**
     * Walks the labels from the end and drops each selected id whose label no longer occurs in s.
     * Example: with labels for 5 (Ann) and 7 (Bob) and s holding only the Ann label, id 7 leaves
     * selectedContactIds while both labels stay in contactNames; s must not be null.
     */
    public void pruneContacts(String s) {
        for (int i = contactNames.size() - 1; i >= 0; i--) {
            if (!s.contains(contactNames.valueAt(i))) {
                if (selectedContactIds.contains(contactNames.keyAt(i))) {
                    selectedContactIds.remove(Long.valueOf(contactNames.keyAt(i)));
                }
            }
        }
    }

    /**
     * EventBus delivers VoteModel posts here on the main thread; the listener hears onVoteChange
     * before the vote takes the place of the current one in the vote element.
     */
    public void onEventMainThread(VoteModel vote) {
        if (dataChangeListener != null) {
            dataChangeListener.onVoteChange();
        }
        voteElement.setSingleVote(vote);
    }

    public List<Long> getSelectedContactIds() {
        return selectedContactIds;
    }

    public AttachmentContainer getAttachmentContainer() {
        return attachmentContainer;
    }

    public View getFileView() {
        return attachmentContainer.getFileGridView();
    }

    public List<CommonFileModel> getSelectedFiles() {
        return attachmentContainer.getFileList();
    }

    public View getFileListView() {
        return attachmentContainer.getContainer();
    }

    public List<CommonFileModel> getImageList() {
        return attachmentContainer.getAttachments();
    }

    public CommonFileModel getSignature() {
        return signature;
    }

    public View getImageListView() {
        return imageListView;
    }

    public List<CommonFileModel> getOtherFiles() {
        return attachmentContainer.getUploadedFiles();
    }

    public List<String> getFilePaths() {
        return attachmentContainer.getAttachmentPaths();
    }

    public List<String> getImagePaths() {
        return attachmentContainer.getAttachmentUrls();
    }

    /**
     * Ids of the attachments (images and files) that were already saved on the server, as set by
     * setAttachments.
     */
    public List<String> getAttachments() {
        // Ids come from getDraftAttachments, so an id given to setAttachments only as a string,
        // with no matching model in the lists, is left out.
        List<String> ids = new ArrayList<>();
        for (CommonFileModel file : getDraftAttachments()) {
            ids.add(file.id);
        }
        return ids;
    }

    /**
     * The images and files that were already saved on the server.
     */
    public List<CommonFileModel> getDraftAttachments() {
        // Images come before files. Example: with saved ids {a} and items whose ids are a, empty
        // and b, this returns a, and getNewAttachments returns the empty one and b; the two lists
        // split the same items between them.
        List<CommonFileModel> result = new ArrayList<>();
        for (CommonFileModel file : allAttachmentItems()) {
            if (!TextUtils.isEmpty(file.id) && savedAttachmentIds.contains(file.id)) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * The images and files added since, uploaded or still local.
     */
    public List<CommonFileModel> getNewAttachments() {
        List<CommonFileModel> result = new ArrayList<>();
        for (CommonFileModel file : allAttachmentItems()) {
            if (TextUtils.isEmpty(file.id) || !savedAttachmentIds.contains(file.id)) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Copies both lists into a new one, images first, so callers can filter it without touching
     * the container's lists.
     */
    private List<CommonFileModel> allAttachmentItems() {
        List<CommonFileModel> all = new ArrayList<>(attachmentContainer.getAttachments());
        all.addAll(attachmentContainer.getFileList());
        return all;
    }

    /**
     * Attachments already saved on the server: file models are shown (images in the grid, other
     * files in the list), ids are only remembered.
     */
    public void setAttachments(List<?> attachments) {
        // Each call starts the saved ids afresh. A model adds its id and is shown; any other
        // non-null item, such as an id string, adds only its toString as an id; nulls are skipped.
        savedAttachmentIds.clear();
        List<CommonFileModel> files = new ArrayList<>();
        if (attachments != null) {
            for (Object item : attachments) {
                if (item instanceof CommonFileModel) {
                    savedAttachmentIds.add(((CommonFileModel) item).id);
                    files.add((CommonFileModel) item);
                } else if (item != null) {
                    savedAttachmentIds.add(item.toString());
                }
            }
        }
        showAttachments(files);
    }

    /**
     * Attachments added before, e.g. kept in a draft; they are sent as new ones.
     */
    public void setNewAttachments(List<? extends CommonFileModel> attachments) {
        // Unlike setAttachments, no id is remembered, so these items count as new; a null list
        // does nothing.
        if (attachments != null) {
            showAttachments(attachments);
        }
    }

    /**
     * Each model is sorted by the network disk image check: images go to the image list in one
     * batch, the rest to the file list one by one, and then the views refresh once.
     */
    private void showAttachments(List<? extends CommonFileModel> files) {
        List<CommonFileModel> images = new ArrayList<>();
        for (CommonFileModel file : files) {
            if (NetDiskFileUtils.isImageFile(file)) {
                images.add(file);
            } else {
                attachmentContainer.addFile(file);
            }
        }
        attachmentContainer.addAttachments(images);
        attachmentContainer.refreshViews();
    }

    /**
     * A check row for the read receipt, kept in step with isReceiptRequired.
     */
    public View createReceiptView(ViewGroup parent) {
        // Starts from the current receiptRequired and writes each toggle straight back to it, so
        // isReceiptRequired follows the box.
        CheckBox receiptBox = new CheckBox(parent.getContext());
        receiptBox.setText(R.string.receipt_required);
        receiptBox.setChecked(receiptRequired);
        receiptBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                receiptRequired = isChecked;
            }
        });
        return receiptBox;
    }

    /**
     * Callbacks fired after the lists change through results or picks; onFilesChange also fires on
     * a removal inside the container once a listener is set.
     */
    public interface DataChangeListener {
        void onFilesChange();

        void onImagesChange();

        void onAtUsers(List<Contact> list);

        void onVoteChange();
    }

    /**
     * A preview event carrying this class's tag clears the signature row; events with other tags
     * are ignored.
     */
    public void onEventMainThread(PreviewEvent event) {
        if (CLASS_NAME.equals(event.tag)) {
            imageListView.clearImages();
        }
    }

    /**
     * Whether the people pickers of the create screen leave the organisation itself out. No create
     * screen asks for that, so the whole organisation stays selectable.
     */
    public boolean shouldExcludeOrg() {
        // Public and not final, so a subclass can return true instead.
        return false;
    }
}
