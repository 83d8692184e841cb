/*
 * Abstract base for compose screens that attach photos from the camera, the gallery or a
 * multi-pick screen, plus files, one related customer and @-mentioned contacts, all shown in a
 * DeleteableListView under the text field. bindPicker wires the picker buttons and list callbacks
 * to listener objects that each receive this activity. The screens those listeners open report
 * back through onActivityResult, which dispatches on the request code and result code. It then
 * updates photoList, chooseFileList, selectedCustomer and the contact lists and mirrors each
 * change into the list view. textView and listView are assigned only in bindPicker, so results
 * that use them depend on it having run; photo and file selections are carried across recreation
 * in the saved-state bundle.
 */
package com.pelvara.oa;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.oa.adapter.PreviewAdapter.PreviewItem;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dialog.CommentDialog;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.ChatModel;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.util.CameraPhotoUtils;
import com.pelvara.oa.util.SdCardUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.oa.views.DeletableEditText;
import com.pelvara.uicomp.widget.DeleteableListView.DeleteableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must implement onImagePicked and onImagesPicked to receive images added one at a time
 * and in batches.
 */
public abstract class PhotoChooseActicity extends BaseActivity {

    protected ScrollView scrollView;
    protected DeletableEditText editText;
    protected boolean flag;
    /**
     * Photo path in progress: a code 2 result sets it briefly, the camera result (code 1) uploads
     * it and clears it, and it is saved across recreation.
     */
    String picPath;
    Dialog dialog;
    PhotoChooseActicity activity;
    private InputMethodManager inputMethodManager;
    protected Handler handler;
    protected CheckBox checkBox;
    protected TextView textView;
    protected LinearLayout actionLayout;
    protected DeleteableListView<AttachmentItem> listView;
    private DismissListener dismissListener;
    private View pickerView;

    private boolean enabled = false;
    private boolean changed = false;

    /**
     * Replaced as a whole by each file-picker result (code 1002) and saved and restored under
     * "chooseFileList".
     */
    protected ArrayList<MyFile> chooseFileList = new ArrayList();
    Boolean selected = false;
    /**
     * Paths of the attached images: gallery, single-path and batch results append to it, while the
     * preview result (code 1003) replaces it entirely.
     */
    ArrayList<String> photoList = new ArrayList();

    protected CustomerModel selectedCustomer;  // 选中的customer
    protected ArrayList<String> imagePaths = new ArrayList<String>();
    protected ArrayList<User> users = new ArrayList<User>();
    protected ArrayList<Organization> organizations = new ArrayList<Organization>();
    protected ArrayList<ChatData> chatData = new ArrayList<ChatData>();

    /**
     * userIds and orgIds accumulate across contact selections: sync methods add ids without
     * duplicates, and removeStaleMentions drops ids whose mention text has left the content.
     */
    protected ArrayList<String> userIds = new ArrayList<String>();
    protected ArrayList<String> orgIds = new ArrayList<String>();
    /**
     * Maps a contact id to the mention text inserted for it, which is the at-sign string resource
     * followed by the full name.
     */
    protected HashMap<String, String> mentions = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        activity = this;
        // Created in onCreate on the main thread, so work posted to it runs on the UI thread.
        handler = new Handler();
    }

    /**
     * With flag -1 no switch case matches, so the file, customer and contact buttons keep the
     * visibility set in the layout.
     */
    protected final void bindPicker(final View root, final View txtComment) {
        bindPicker(root, txtComment, -1);
    }

    /**
     * The flag only ever makes buttons visible: 101, 106 and 103 show file, customer and contact,
     * 104 shows customer and contact, 105 shows customer only.
     */
    protected final void bindPicker(final View root, final View txtComment, final int flag) {
        textView = (TextView) txtComment;

        View psPicker = root.findViewById(R.id.ps_picker);
        this.pickerView = psPicker;

        View psCamera = psPicker.findViewById(R.id.ps_camera);
        psCamera.setOnClickListener(new ChooseCameraListener(this));

        View psPicture = psPicker.findViewById(R.id.ps_picture);
        psPicture.setOnClickListener(new ChooseGalleryListener(this));

        View psFile = psPicker.findViewById(R.id.ps_file);
        psFile.setOnClickListener(new ChooseFileListener(this));

        View psCustomer = psPicker.findViewById(R.id.ps_customer);
        psCustomer.setOnClickListener(new ChooseCustomerListener(this));

        checkBox = psPicker.findViewById(R.id.cb_private);
        checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this));

        actionLayout = psPicker.findViewById(R.id.ps_action);
        actionLayout.setOnClickListener(new ChooseContactListener(this));

        switch (flag) {
            case 101:
            case 106:
                psCustomer.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.VISIBLE);
                psFile.setVisibility(View.VISIBLE);
                break;
            case 103:
                psFile.setVisibility(View.VISIBLE);
                psCustomer.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.VISIBLE);
                break;

            case 104:
                psCustomer.setVisibility(View.VISIBLE);
                actionLayout.setVisibility(View.VISIBLE);
                break;

            case 105:
                psCustomer.setVisibility(View.VISIBLE);
                break;

        }

        scrollView = root.findViewById(R.id.detail_scrollview);
        editText = root.findViewById(R.id.detail_browser);
        // The list view's callbacks for images, files and the customer row are all routed back
        // through listener objects holding this activity.
        listView = (DeleteableListView<AttachmentItem>) root.findViewById(R.id.imagelist);
        listView.setListener(new ListListener(this));
        listView.setFileListener(new FileListener3(this));
        listView.setCustomerDeleteListener(new CustomerDeleteListener(this));
        listView.setCustomerListener(new PhotoChooseCustomerListener(this));
        listView.setImageListener(new PhotoChooseImageListener(this));

        // Runs on every layout pass of root, including the resize that happens when the soft
        // keyboard opens or closes.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, root));

        txtComment.setOnFocusChangeListener(new FocusListener(this));
    }

    /**
     * Does nothing before bindPicker, because pickerView is still null at that point.
     */
    protected final void setPickerVisibility(int visibility) {
        if (pickerView != null) {
            View psc = pickerView.findViewById(R.id.ps_content);
            psc.setVisibility(visibility);
        }
    }

    /**
     * Request code 1003 is shared with the preview screen; onActivityResult treats result code 20
     * as the customer reply and RESULT_OK as preview items. The current customer is passed along
     * so the picker can show it as preselected.
     */
    protected final void openCustomerPicker() {
        Intent intent = new Intent(this, SelectCustomerActivity.class);
        intent.putExtra("title", "\u5173\u8054\u5ba2\u6237");
        intent.putExtra("flag", 2);
        if (selectedCustomer != null) {
            intent.putExtra("selectedCustomer", selectedCustomer);
        }
        startActivityForResult(intent, 1003);
    }

    /**
     * The dialog receives the current picPath and the count; DismissListener is kept in a field so
     * the same instance stays attached to the dialog.
     */
    public final void showChooseDialog(int count) {
        getString(R.string.picture_name);
        dialog = new CommentDialog(this, picPath, count);
        dismissListener = new DismissListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }
    abstract void onImagePicked(String path);
    abstract void onImagesPicked(List<String> paths);
    /**
     * Adds a placeholder drawable to the list first, then uploads on a new thread; the upload
     * starts even when listView is null.
     */
    private void uploadImage(String path) {
        if (listView != null)
            listView.addImageView(R.drawable.chatting_setmode_download_bg_normal);

        new Thread(new UploadTask(this, path)).start();
    }

    /**
     * Returns the mention text to insert, skipping any contact whose at-sign, name and trailing
     * blank already appear in the text field. For example, with three selected contacts and one
     * already in the text, the result holds two mentions. A contact id is only recorded in
     * mentions the first time it is seen.
     */
    private String buildMentionText(ArrayList<ContactsModel> selectedContacts) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < selectedContacts.size(); i++) {
            ContactsModel model = selectedContacts.get(i);
            if (!textView.getText().toString().contains(getString(R.string.at_sign) + model.getFullname() + getString(R.string.blank))) {
                sb.append(getString(R.string.at_sign)).append(selectedContacts.get(i).getFullname()).append(getString(R.string.blank));
                if (!mentions.containsKey(selectedContacts.get(i).getContactId())) {
                    mentions.put(selectedContacts.get(i).getContactId(), getString(R.string.at_sign) + selectedContacts.get(i).getFullname());
                }
            }
        }
        return sb.toString();
    }

    /**
     * The contains check scans the whole list, so each user id is added at most once no matter how
     * many selections repeat it.
     */
    private void syncUsers() {
        for (User user : users) {
            if (!userIds.contains(user.getUserId())) {
                userIds.add(user.getUserId());
            }
        }
    }

    /**
     * Organization ids and chat target ids share the single orgIds list, deduplicated the same
     * way.
     */
    private void syncOrganizations() {
        for (Organization org : organizations) {
            if (!orgIds.contains(org.getOrganizationId())) {
                orgIds.add(org.getOrganizationId());
            }
        }

        for (ChatData data : chatData) {
            if (!orgIds.contains(data.targetId)) {
                orgIds.add(data.targetId);
            }
        }
    }

    // 判断已选联系人中是否有人被删除 如有 从所有存储中清除
    protected final void removeStaleMentions(String content) {
        // A mention counts as removed when its stored text no longer occurs in content. The
        // mentions map itself is not changed, so the same entry is checked again on the next call.
        for (Map.Entry<String, String> entry : mentions.entrySet()) {
            String mention = entry.getValue();
            if (!content.contains(mention)) {
                if (userIds.contains(entry.getKey())) {
                    userIds.remove(entry.getKey());
                }
                if (orgIds.contains(entry.getKey())) {
                    orgIds.remove(entry.getKey());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && 0 == requestCode) {          // 相册中选择照片
            try {
                if (data == null || !SdCardUtils.hasSdCard()) {
                    return;
                }
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                // Resolves the returned content URI to its file path column, and only the first
                // row is used.
                Cursor cursor = managedQuery(uri, proj, null, null, null);
                if (cursor != null) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        Bitmap bm = CameraPhotoUtils.decodeBitmap(cursor.getString(column_index));
                        // The decoded bitmap is written out again as a compressed file and the
                        // in-memory copy is recycled; an empty path means saving failed, and
                        // nothing is added.
                        String compathPath = CameraPhotoUtils.saveCompressedBitmap(bm);

                        if (!bm.isRecycled()) {
                            bm.recycle();
                        }

                        if (!TextUtils.isEmpty(compathPath)) {
                            photoList.add(compathPath);
                            onImagePicked(compathPath);

                            if (listView != null)
                                listView.addImageView(compathPath, null);
                        }
                    }
                }
            } catch (Exception e) {
                return;
            }
        } else if (resultCode == RESULT_OK && requestCode == 1) { // 如果是直接从相机
            try {
                // picPath wins over CameraPhotoUtils.cameraPhotoPath. Both are cleared afterwards so a
                // later result does not upload the same photo again.
                if (!TextUtils.isEmpty(picPath)) {
                    uploadImage(picPath);
                } else if (!TextUtils.isEmpty(CameraPhotoUtils.cameraPhotoPath)) {
                    uploadImage(CameraPhotoUtils.cameraPhotoPath);
                }

                picPath = null;
                CameraPhotoUtils.cameraPhotoPath = null;
            } catch (Exception e) {
                return;
            }
        } else if (RESULT_OK == resultCode && 2 == requestCode) {
            try {
                // picPath holds the original path while decoding, then the compressed path, and
                // ends null once the image is listed.
                if (!TextUtils.isEmpty(data.getStringExtra("path"))) {
                    picPath = data.getStringExtra("path");
                    Bitmap bm = CameraPhotoUtils.decodeBitmap(picPath);
                    String compathPath = CameraPhotoUtils.saveCompressedBitmap(bm);

                    if (!bm.isRecycled()) {
                        bm.recycle();
                    }

                    picPath = compathPath;
                    photoList.add(compathPath);
                    onImagePicked(compathPath);

                    if (listView != null)
                        listView.addImageView(compathPath, "file://");

                    picPath = null;
                }
            } catch (Exception e) {
                return;
            }
        } else if (RESULT_OK == resultCode && 1003 == requestCode) {
            // 获取选中的照片,然后显示
            try {
                // Keeps only items marked selected, preferring the edited newPath over path. For
                // example, with three items of which two are selected and one was edited, p gets
                // that newPath and the other item's path. Deselected images drop out because the
                // list and the view are rebuilt from p.
                ArrayList<PreviewItem> pathList = data
                        .getParcelableArrayListExtra("items");
                List<String> p = new ArrayList<String>();

                if (pathList != null && !pathList.isEmpty()) {
                    for (PreviewItem item : pathList) {
                        if (item.selected) {
                            String originPath = item.newPath;
                            if (TextUtils.isEmpty(originPath)) p.add(item.path);
                            else p.add(originPath);
                        }
                    }
                }

                photoList.clear();
                photoList.addAll(p);

                if (listView != null) {
                    listView.clearImages();
                    listView.addImageView(p, "file://");
                }
            } catch (Exception e) {
                return;
            }
        } else if (RESULT_OK == resultCode && 3 == requestCode) {
            try {
                List<String> pathList = data
                        .getStringArrayListExtra("pathList");
                // Unlike the preview result, this batch is appended to the existing images.
                if (pathList != null && pathList.size() > 0) {
                    photoList.addAll(pathList);
                    onImagesPicked(pathList);

                    if (listView != null)
                        listView.addImageView(pathList, "file://");
                }
            } catch (Exception e) {
                return;
            }
        } else if (RESULT_OK == resultCode && 1002 == requestCode) {
            try {
                // The returned list replaces the previous selection, and the file views are
                // rebuilt from it.
                chooseFileList = (ArrayList<MyFile>) data.getSerializableExtra("mfilechoose");

                listView.clearFiles();
                if (listView != null) {
                    for (MyFile file : chooseFileList) {
                        listView.addFileView(new AttachmentItem(this, file.getFname(), file.getFsize(), file.getRecordid(), CustomeDetailAttachmentView.getAttachmentIcon(file.getFname()), file.getFileid(), file.getRemotesrc()));
                    }
                }
            } catch (Exception e) {
                return;
            }
        } else if (20 == resultCode && 1003 == requestCode) {
            try {
                Bundle bundlefor = data.getExtras();
                selectedCustomer = (CustomerModel) bundlefor.getSerializable("selectedCustomer");
                if (listView != null) {
                    if (selectedCustomer != null) {
                        listView.clearCustomer();
                        listView.selectCustomerId = String.valueOf(selectedCustomer.getId());
                        listView.addCustomerView(new AttachmentItem(this, selectedCustomer.getName(), "", selectedCustomer.getId(), R.drawable.common_customer, "", ""));
                    } else {
                        listView.clearCustomer();
                    }
                }
            } catch (Exception e) {
                return;
            }
        } else if ((2001 == requestCode) && (data != null)) {
            // 选择人员后返回
            try {
                ArrayList<ContactsModel> selecedUsers = (ArrayList<ContactsModel>) data.getSerializableExtra("selectedContacts");
                if (selecedUsers != null) {
                    users.clear();
                    organizations.clear();
                    chatData.clear();

                    for (int i = 0; i < selecedUsers.size(); i++) {
                        if (selecedUsers.get(i).getType() == 0 ||
                                selecedUsers.get(i).getType() == 1) {
                            users.add(UserModel.getInstance(this).convertToUser(selecedUsers.get(i)));
                        } else if (selecedUsers.get(i).getType() == 4 ||
                                selecedUsers.get(i).getType() == 2) {
                            organizations.add(OrganizationModel.getInstance(this).revertContacts(selecedUsers.get(i)));
                        } else if (selecedUsers.get(i).getType() == 5 ||
                                selecedUsers.get(i).getType() == 11) {
                            chatData.add(ChatModel.getInstance(this).revertContacts(selecedUsers.get(i)));
                        }
                    }

                    syncUsers();
                    syncOrganizations();
                    String content = buildMentionText(selecedUsers);
                    // Inserts at the start of the current selection, so the mentions appear where
                    // the cursor is.
                    textView.getEditableText().insert(textView.getSelectionStart(), content);
                }
            } catch (Exception e) {
                return;
            }

        }

        // Reached when no branch matched or a branch finished without an exception; it moves focus
        // back to the main edit field.
        try {
            if (editText != null) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!TextUtils.isEmpty(picPath))
            outState.putString("picPath", picPath);
        if (photoList != null) {
            outState.putSerializable("allPhotoChooseList", photoList);
        }
        if (chooseFileList != null) {
            outState.putSerializable("chooseFileList", chooseFileList);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (!TextUtils.isEmpty(savedInstanceState.getString("picPath"))) {
            picPath = savedInstanceState.getString("picPath");
        }
        if (savedInstanceState.getSerializable("allPhotoChooseList") != null) {
            photoList = (ArrayList<String>) savedInstanceState.getSerializable("allPhotoChooseList");
        }

        if (savedInstanceState.getSerializable("chooseFileList") != null) {
            chooseFileList = (ArrayList<MyFile>) savedInstanceState.getSerializable("chooseFileList");
        }

        if (listView != null) {
            listView.addImageView(photoList, "file://");
            for (MyFile file : chooseFileList) {
                listView.addFileView(new AttachmentItem(this, file.getFname(), file.getFsize(), file.getRecordid(), CustomeDetailAttachmentView.getAttachmentIcon(file.getFname()), file.getFileid(), file.getRemotesrc()));
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

}
