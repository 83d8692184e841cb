/*
 * An approval-form field that collects images, shows them as deletable thumbnails, lets an
 * editable user add photos from the camera or the album, and uploads the collected files on
 * request. The constructor loads any stored value into fileList, registers with the default
 * EventBus and builds the upload progress dialog; the view itself is built lazily by the first
 * getView call. The camera, album and preview screens report back through EventBus events tagged
 * with fieldKey, and each handler updates both the thumbnails and fileList, then posts a
 * height-changed event. fileList is the shared state that validation, getData, getOptionsModel and
 * uploadImages read, and a finished upload rewrites it with the results.
 */
package com.pelvara.app.oa.approval.element;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.event.CameraEvent;
import com.pelvara.app.oa.approval.event.ElementChangedEvent;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.FormUtil;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.DeleteableListView.DeleteableListView;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.PermissionHintDialog;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.app.oa.approval.event.PhotoAlbumEvent;
import com.lanritor.file.event.PreviewEvent;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.utils.PhotoUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ImageElement implements IElement<List<CommonFileModel>> {
    protected DeleteableListView listView;
    protected View rootView;
    protected LayoutInflater inflater;
    protected TextView asteriskView;
    protected TextView titleView;
    protected TextView hintView;
    protected View hintLayout;
    protected ApprovalOptionsModel optionsModel;
    /**
     * The element's current value, kept parallel to the thumbnails in listView by every handler
     * that changes either one; upload completion replaces its contents.
     */
    protected List<CommonFileModel> fileList = new ArrayList<>();
    protected String fieldKey;
    protected String displayName = "";
    protected boolean required = false;
    protected Context context;
    /**
     * Forced to false in the constructor when the options forbid properties; it controls the add
     * tile, the required marker, the hint and which viewer a tapped thumbnail opens.
     */
    private boolean editable;
    /**
     * Path returned by takePhoto, held until the next CameraEvent consumes it and sets it back to
     * null.
     */
    private String cameraPath;
    /**
     * Identifies the running upload queue so the cancel confirmation can stop that queue.
     */
    private String uploadTaskId;
    /**
     * Taken from the preview screen's original flag; when true, the upload map action produces no
     * compressed copy.
     */
    private boolean skipCompress = false;
    private MaterialDialog uploadDialog;//上传图片提示框
    private boolean reasonHidden = false;
    /**
     * True while the cancel confirmation is open, so progress callbacks do not reopen the progress
     * dialog over it; the confirmation's dismiss listener resets it.
     */
    private boolean uploadCancelled = false;
    private MaterialDialog cancelDialog;//取消提示框

    /**
     * setOptionsModel must run before refreshImages, which reads optionsModel; listView is still
     * null at this point, so refreshImages fills only fileList. The registration made here is
     * undone only by onDetachedFromWindow.
     */
    public ImageElement(Context context, ApprovalOptionsModel optionsModel, boolean editable) {
        fieldKey = optionsModel.getId();
        this.context = context;
        this.editable = editable;
        if (optionsModel.propertiesForbidden()) {
            this.editable = false;
        }
        setOptionsModel(optionsModel);
        refreshImages();
        registerEventBus();
        initUploadDialog();
    }

    /**
     * One-button notice; the dialog is kept only in a local variable, not in the cancelDialog
     * field, so onDetachedFromWindow does not close it.
     */
    private void showErrorDialog(@StringRes int msg) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(msg);
        builder.positiveText("知道了");
        MaterialDialog cancelDialog = builder.build();
        cancelDialog.show();
    }

    /**
     * requestCode is forwarded to the album picker; the add listener passes the current image
     * count.
     */
    private void showImagePicker(final int requestCode) {
        //检查所有文件访问权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            // On Android 11 and later without all-files access, this opens the system settings
            // screen for that access and then goes on with the checks below rather than returning.
            showToast("需要所有文件访问权限，请点击微办公开通");
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            //对应的app详情页面
            intent.setData(Uri.parse("package:com.pelvara.oa"));
            context.startActivity(intent);
        }

        // If either the camera or the read-storage permission is missing, both are requested at
        // once and the method returns, so the user has to tap add again once they are granted. The
        // cast requires the element to have been built with an Activity context.
        if (!Utils.hasPermission(context, Manifest.permission.CAMERA)
                || !Utils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionHintDialog.getInstance().requestPermissions((Activity) context,
                    "此功能需要相机和读写文件的权限",
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 0x21);
            return;
        }

        // Two-item chooser where position 0 is the camera and position 1 is the album; each choice
        // checks its own permission again before acting.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.items(context.getString(R.string.pick_camera),
                context.getString(R.string.pick_picture));
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int position, CharSequence charSequence) {
                switch (position) {
                    case 0://相机
                        if (!Utils.hasPermission(context, Manifest.permission.CAMERA)) {
                            App.showToast("权限被禁止，无法拍照");
                            return;
                        }
                        if (context instanceof Activity) {
                            // takePhoto returns the path the photo will be written to, and
                            // setCameraFieldKey tags the pending capture so that only this field
                            // handles the resulting CameraEvent.
                            cameraPath = PhotoUtils.takePhoto((Activity) context);
                            PhotoUtils.setCameraFieldKey(fieldKey);
                        }
                        break;
                    case 1://图片
                        if (!Utils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            App.showToast("权限被禁止，无法选择本地图片");
                            return;
                        }
                        if (context instanceof Activity) {
                            // The album picker carries fieldKey so the returning PhotoAlbumEvent
                            // can be matched to this element.
                            PhotoUtils.openAlbumWithKey((Activity) context, requestCode, fieldKey);
                        }
                        break;
                }
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Runs when the progress dialog is cancelled: it hides that dialog and raises uploadCancelled
     * so progress updates do not bring it back while the user decides.
     */
    private void showCancelUploadDialog() {
        uploadDialog.dismiss();
        uploadCancelled = true;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.confirm_cancell_uploadfile);
        builder.positiveText(R.string.okay_action);
        builder.negativeText(R.string.cancel_action);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Confirming stops the queue named by uploadTaskId and, when the host is a
                // BaseActivity, dismisses that activity's dialog.
                UploadMangerUtils.UploadQueue.stopQueue(uploadTaskId);
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
            }
        });

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Declining reopens the progress dialog; onPercent kept updating its progress and
                // text while it was hidden.
                uploadDialog.show();
            }
        });
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs after either button closes the confirmation, clearing the flag so later
                // progress can show the dialog again.
                uploadCancelled = false;
            }
        });
        cancelDialog = builder.build();
        cancelDialog.show();
    }

    private void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private void addImagePath(String path) {
        if (listView != null) {
            listView.addImageView(path, "file://");
        }
    }

    /**
     * Flashes the hint overlay to point at a missing required field; returns when the view has not
     * been built yet.
     */
    private void blinkHintView() {
        if (hintLayout == null) {
            return;
        }

        //设置高度为控件rootview的高度
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintLayout.getLayoutParams();
        // Stretches the overlay to the element's measured height so it covers the whole row.
        params.height = rootView.getHeight();
        hintLayout.setLayoutParams(params);

        hintLayout.setVisibility(View.VISIBLE);
        final ObjectAnimator inAnimator = ObjectAnimator.ofFloat(hintLayout, "alpha", 0.0f, 1.0f);
        inAnimator.setDuration(100);

        final ObjectAnimator outAnimator = ObjectAnimator.ofFloat(hintLayout, "alpha", 1.0f, 0.0f);
        outAnimator.setDuration(100);

        // Each fade-in lasts 100 ms and starts the 100 ms fade-out when it ends.
        inAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                outAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        outAnimator.addListener(new Animator.AnimatorListener() {

            int count = 0;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The counter belongs to the listener created on each call, so every blink starts
                // from zero. Trace: fade in, fade out with count 0 restarts the fade-in and sets
                // count to 1, fade in, fade out with count 1 hides the overlay, giving two
                // flashes.
                if (count == 1) {
                    hintLayout.setVisibility(View.GONE);
                } else {
                    inAnimator.start();
                    count += 1;
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        inAnimator.start();
    }

    /**
     * progress(false, 100) gives a determinate bar with a maximum of 100, which matches the
     * percent * 100 values set in onPercent; any cancellation is routed to the confirmation
     * dialog.
     */
    private void initUploadDialog() {
        //配置上传弹框
        MaterialDialog.Builder uploadDialogBuilder = new MaterialDialog.Builder(context);
        uploadDialogBuilder.content("图片上传中...");
        uploadDialogBuilder.progress(false, 100);
        uploadDialogBuilder.canceledOnTouchOutside(true);
        uploadDialogBuilder.cancelable(false);
        uploadDialogBuilder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showCancelUploadDialog();
            }
        });
        uploadDialog = uploadDialogBuilder.build();
    }

    /**
     * Inflates the layout and wires it up; getView calls it only once, while rootView is still
     * null.
     */
    private void initView() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.image_element_layout, null);

        listView = rootView.findViewById(R.id.attachment_list);
        titleView = rootView.findViewById(R.id.element_title);
        asteriskView = rootView.findViewById(R.id.tv_asterisk);
        hintView = rootView.findViewById(R.id.element_hint);
        hintLayout = rootView.findViewById(R.id.layout_hint);

        // Required marker, hint and title come from the properties only when they exist; otherwise
        // displayName keeps its empty default.
        if (optionsModel != null && optionsModel.getProperties() != null) {
            setRequiredVisible(optionsModel.propertiesRequird());
            setReasonHintVisible(optionsModel.propertiesReasonHidden());
            if (!TextUtils.isEmpty(optionsModel.propertiesDisplayName())) {
                displayName = optionsModel.propertiesDisplayName();
            } else {
                displayName = optionsModel.getName();
            }
        }

        titleView.setText(displayName);
        // Read-only mode removes the add tile and turns off add mode.
        if (!editable) {
            listView.removeAddImage();
            listView.setAddMode(false);
        }
        //校验该字段的特殊处理
        ApprovalOptionsModel model = FormUtil.getFormModel(context);
        boolean isVacate = false;
        if (model != null) {
            isVacate = TextUtils.equals(model.getType(), "vacate");
        }
        // When read-only with the reason hidden, the notice replaces the list and no images are
        // loaded; otherwise refreshImages fills the thumbnails now that listView exists.
        if (!editable && optionsModel != null && (optionsModel.propertiesReasonHidden(isVacate))) {
            reasonHidden = true;
            showReasonHiddenViews();
        } else {
            refreshImages();
        }

        listView.setImageListener(new DeleteableListView.ImageListener() {
            @Override
            public void onImageClick(View v, int position) {
                // An editable tap opens the delete-capable viewer with fieldKey and skipCompress,
                // whose result comes back as a PreviewEvent; a read-only tap opens a plain
                // preview.
                List<String> pathList = listView.getPathList();
                if (pathList != null && pathList.size() > 0) {
                    if (editable) {
                        ScanImagesActivity.ActionForDelete(context, StringUtils.toArrayList(pathList),
                                position, fieldKey, true, skipCompress);
                    } else {
                        ScanImagesActivity.ActionForPreview(context, StringUtils.toArrayList(pathList),
                                position);
                    }
                }
            }
        });
        listView.setImageAddListener(new DeleteableListView.ImageAddListener() {
            @Override
            public void onImageAdd(View v) {
                if (!editable) return;
                // At the list's maximum an error notice is shown; otherwise the picker opens with
                // the current image count as its request code.
                if (listView.getPathList().size() >= DeleteableListView.MAX_IMAGE_NUM) {
                    showErrorDialog(R.string.image_max_size);
                } else {
                    showImagePicker(listView.getImageNum());
                }
            }
        });

        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // The minimum height follows the list's total height, except when the list is hidden.
        if (!reasonHidden) {
            rootView.setMinimumHeight(listView.getTotalHeight());
        }
    }

    /**
     * 显示原因隐藏提示，并隐藏图片列表
     */
    private void showReasonHiddenViews() {
        // All three views must exist in the layout; if any is missing nothing changes and the list
        // stays visible.
        final View hideDescribe = rootView.findViewById(R.id.reason_hide);
        final View line = rootView.findViewById(R.id.reason_line);
        final View bottomLine = rootView.findViewById(R.id.bottom_line);
        if (hideDescribe != null && line != null && bottomLine != null) {
            hideDescribe.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示必填项
     */
    private void setRequiredVisible(boolean visible) {
        // Read-only uses INVISIBLE, which keeps the space, and leaves required false, so isValid
        // never rejects a read-only element.
        if (!editable) {
            asteriskView.setVisibility(View.INVISIBLE);
            return;
        }
        if (visible) {
            required = true;
            asteriskView.setVisibility(View.VISIBLE);
        } else {
            required = false;
            asteriskView.setVisibility(View.GONE);
        }

    }

    /**
     * 隐藏or显示原因提示
     */
    private void setReasonHintVisible(boolean visible) {
        // The hint shows only when the element is editable and the properties ask for it.
        if (!editable) {
            hintView.setVisibility(View.GONE);
            return;
        }
        if (visible) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts two item shapes: CommonFileModel, or a Map converted by DataPreprocessUtil; items of
     * other types are skipped. A null value, a value that is not a List, or an empty list leaves
     * fileList as it is.
     */
    private void refreshImages() {
        if (optionsModel.getValue() == null || !(optionsModel.getValue() instanceof List)) return;
        List list = (List) optionsModel.getValue();
        if (list.size() > 0) {
            fileList.clear();
            List imageList = new ArrayList<>();
            for (Object object : list) {
                if (object instanceof CommonFileModel) {
                    CommonFileModel model = (CommonFileModel) object;
                    imageList.add(model.url);
                    fileList.add(model);
                } else if (object instanceof Map) {
                    Map map = (Map) object;
                    // For a map, url wins over src; a map with neither key still goes into
                    // fileList but gets no thumbnail, so the two counts can differ.
                    if (map.containsKey("url")) {
                        imageList.add(map.get("url"));
                    } else if (map.containsKey("src")) {
                        imageList.add(map.get("src"));
                    }
                    fileList.add(DataPreprocessUtil.toCommonFileModel(map));
                }
            }
            if (listView != null) {
                listView.clearImages();
                listView.addImageView(imageList, null);
            }
        }
    }

    /**
     * Uploads every entry of fileList through the upload queue and returns a Task that resolves
     * with the uploaded models, or fails if any entry fails. Since completion rewrites fileList,
     * wait for the task before reading getData or getOptionsModel.
     */
    public Task<List<CommonFileModel>> uploadImages() {
        final TaskCompletionSource<List<CommonFileModel>> taskSource = new TaskCompletionSource<>();

        // Example: fieldKey "f1" with a millisecond clock of 42 gives "f142".
        uploadTaskId = (fieldKey + String.valueOf(System.currentTimeMillis()));
        UploadMangerUtils.UploadQueue.create(uploadTaskId, fileList)
                .setMapAction(new UploadMangerUtils.MapAction<String, File>() {
                    @Override
                    public File map(String filePath) {
                        // When originals were chosen in the preview no compressed file is
                        // produced; otherwise each path is compressed before upload.
                        if (skipCompress) return null;
                        return PhotoUtils.compressImageFile(filePath);
                    }
                })
                .setStartAction(new UploadMangerUtils.StartAction() {
                    @Override
                    public void onStart(Collection<UploadMangerUtils.UploadQueueImpl.UploadPriorityEntry> entries) {
                        uploadDialog.setContent("上传图片中...");
                        uploadDialog.setProgress(0);
                        uploadDialog.show();
                    }
                })
                .setProgressAction(new UploadMangerUtils.ProgressAction() {
                    @Override
                    public void onPercent(File file, int currentIndex, int totalSize, double percent) {
                        // percent is a fraction scaled to the bar's 0 to 100 range; currentIndex
                        // is zero-based, so the first of three files reads 1/3.
                        uploadDialog.setProgress((int) (percent * 100));
                        uploadDialog.setContent(String.format("正在上传: %d/%d", currentIndex + 1, totalSize));
                        // Shows the dialog again only if it is hidden and no cancel confirmation
                        // is open.
                        if (!uploadDialog.isShowing() && !uploadCancelled) {
                            uploadDialog.show();
                        }
                    }
                })
                .setCompleteAction(new UploadMangerUtils.CompleteAction() {
                    @Override
                    public void onComplete(@NonNull List<CommonFileModel> success, @NonNull List<CommonFileModel> error) {
                        uploadDialog.dismiss();
                        // On full success fileList holds only the successes. On any failure it
                        // holds the successes followed by the failures, and the thumbnails are
                        // rebuilt in the same order, successes by URL and failures by local path.
                        fileList.clear();
                        if (error.isEmpty()) {
                            fileList.addAll(success);
                            taskSource.setResult(success);
                        } else {
                            taskSource.setError(new Exception("upload images failed..."));
                            fileList.addAll(success);
                            fileList.addAll(error);
                            listView.clearImages();
                            listView.addImageView(CommonFileModel.convert2UrlList(success), null);
                            listView.addImageView(CommonFileModel.convert2PathList(error), null);
                            App.showToast("图片上传失败~");
                        }
                    }
                }).start();
        return taskSource.getTask();
    }

    @Override
    public View getView() {
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    @Override
    public ApprovalOptionsModel getOptionsModel() {
        if (optionsModel != null) {
            optionsModel.setValue(fileList);
        }
        return optionsModel;
    }

    @Override
    public boolean isValid() {
        if (required && (fileList == null || fileList.size() == 0)) {
            showToast("\"" + displayName + "\"" + context.getString(R.string.eleent_required_msg));
            blinkHintView();
            return false;
        }
        return true;
    }

    @Override
    public String getLabel() {
        return TextUtils.isEmpty(optionsModel.getId()) ? toString() : optionsModel.getId();
    }

    @Override
    public String getKey() {
        return fieldKey;
    }

    @Override
    public String getType() {
        return optionsModel == null ? "" : optionsModel.getType();
    }

    @Override
    public boolean isEmpty() {
        return fileList == null || fileList.isEmpty();
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    /**
     * Camera result. Events tagged for another field are ignored, but an untagged event is
     * accepted by every element. The event path and cameraPath are handled independently, and each
     * non-empty one adds a thumbnail and a fileList entry.
     */
    public void onEvent(CameraEvent event) {
        if (!TextUtils.isEmpty(event.fieldKey) && !event.fieldKey.equals(fieldKey))
            return;
        if (!TextUtils.isEmpty(event.path)) {
            // ensureLocalPath may return empty; the raw path is used instead, and the toast
            // appears only when both are empty.
            String path = PhotoUtils.ensureLocalPath(context, event.path);
            // 无法解析时退回原始路径
            path = TextUtils.isEmpty(path) ? event.path : path;
            if (TextUtils.isEmpty(path)) {
                App.showToast("无法读取图片，请重新拍摄");
            } else {
                addImagePath(path);
                fileList.add(CommonFileModel.fromConfusePath(path));
            }
        }

        // With no recorded camera path, a pending photo copied by PhotoUtils is used when one
        // exists.
        if (TextUtils.isEmpty(cameraPath)) {
            String s = PhotoUtils.copyPendingPhoto(context);
            if (!TextUtils.isEmpty(s)) {
                cameraPath = s;
            }
        }

        if (!TextUtils.isEmpty(cameraPath)) {
            String path = PhotoUtils.ensureLocalPath(context, cameraPath);
            // 无法解析时退回原始路径
            path = TextUtils.isEmpty(path) ? cameraPath : path;
            if (TextUtils.isEmpty(path)) {
                App.showToast("无法读取图片，请重新拍摄");
            } else {
                addImagePath(path);
                fileList.add(CommonFileModel.fromConfusePath(path));
            }
            // Cleared so a later event cannot add the same photo again; clearCachedCameraPath also
            // clears the path PhotoUtils keeps.
            cameraPath = null;
        }
        PhotoUtils.clearCachedCameraPath();

        // The new minimum height and the posted event let the containing form lay itself out
        // again.
        rootView.setMinimumHeight(listView.getTotalHeight());
        EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
    }

    @Override
    public List<CommonFileModel> getData() {
        //需要将原数据拷贝出去
        return new ArrayList<>(fileList);
    }

    @Override
    public void setOnDataChangedListener(IElement.OnDataChangedListener listener) {
    }

    public void registerEventBus() {
        // EventBus dispatches to the public onEvent methods by their event type.
        EventBus.getDefault().register(this);
    }

    public void setOptionsModel(ApprovalOptionsModel optionsModel) {
        this.optionsModel = optionsModel;
    }

    /**
     * Album result, applied only when the key matches: each path is resolved to a local path with
     * the raw path as fallback, and paths that stay empty are skipped and flagged.
     */
    public void onEvent(PhotoAlbumEvent event) {
        if (event.mkey.equals(fieldKey)) {
            List<String> imageList = new ArrayList<>();
            boolean error = false;
            if (event.mPath != null) {
                for (String path : event.mPath) {
                    String pickPath = PhotoUtils.ensureLocalPath(context, path);
                    pickPath = TextUtils.isEmpty(pickPath) ? path : pickPath;
                    if (TextUtils.isEmpty(pickPath)) {
                        error = true;
                    } else {
                        imageList.add(pickPath);
                        fileList.add(CommonFileModel.fromConfusePath(pickPath));
                    }
                }
            }

            if (!imageList.isEmpty()) {
                listView.addImageView(imageList, "file://");
            }
            if (error) {
                App.showToast("部分图片无法读取，请重新选择");
            }
        }
        // The height update and event are posted even when the key belongs to another field.
        rootView.setMinimumHeight(listView.getTotalHeight());
        EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
    }

    /**
     * Result of the delete-capable viewer: it replaces rather than appends this field's images
     * with the remaining paths and records whether originals were chosen. A null path list clears
     * both the thumbnails and fileList and leaves skipCompress unchanged.
     */
    public void onEvent(PreviewEvent event) {
        if (event != null && event.key != null) {
            if (event.key.equals(fieldKey)) {
                listView.clearImages();
                fileList.clear();
                if (event.paths != null) {
                    listView.addImageView(event.paths, "file://");
                    for (String path : event.paths) {
                        fileList.add(CommonFileModel.fromConfusePath(path));
                    }
                    skipCompress = event.isOriginal();
                }
            }
            // Runs for any event with a key, including keys of other fields.
            rootView.setMinimumHeight(listView.getTotalHeight());
            EventBus.getDefault().post(ElementChangedEvent.buildHeightChangedEvent());
        }
    }
}
