/*
 * An approval-form element that shows a list of file attachments and, when editable, lets the user
 * add files from a local file explorer or a net disk, remove them, and upload them. One shared
 * `files` list is filled from the model value, replaced by explorer events or net-disk picks, and
 * read by the attachment view, by validation and by `startUpload`. The constructor loads files and
 * registers on EventBus, while `getView` lazily builds the views and every dialog. `startUpload`
 * and `showFailedFiles` use dialogs that exist only after `getView` has run.
 * `onDetachedFromWindow` unregisters and closes any open dialogs.
 */
package com.pelvara.app.oa.approval.element;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.util.DataPreprocessUtil;
import com.pelvara.app.oa.approval.util.FormUtil;
import com.pelvara.app.oa.approval.util.NetDiskProxy;
import com.pelvara.app.oa.approval.view.ApprovalAttachmentView;
import com.pelvara.app.oa.file.upload.UploadMangerUtils;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.LocalFileWrapper;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.fileexplorer.FileExplorer;
import com.lanritor.fileexplorer.LocalFileEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Typed as `IElement<List<CommonFileModel>>`, so the form reads its value as a list of file
 * models. It also handles the add-button click itself.
 */
public class AttachmentsElement implements IElement<List<CommonFileModel>>, View.OnClickListener {
    protected Context context;
    protected ApprovalOptionsModel model;

    protected MaterialDialog uploadDialog;
    protected Dialog selectDialog;
    protected MaterialDialog failedDialog;

    protected View rootView;
    protected View addButton;
    protected TextView titleView;
    protected TextView asteriskView;
    protected TextView hintView;
    protected View hintLayout;
    protected LayoutInflater inflater;
    /**
     * Taken from the model id. It tags explorer launches and net-disk picks, filters incoming
     * LocalFileEvents, and prefixes each upload queue key.
     */
    protected String key;

    protected String title = "";
    protected boolean required = false;
    protected boolean editable = false;
    /**
     * The one list shared by the view, `onEvent`, the net-disk callback and `startUpload`. It is
     * cleared and refilled in place rather than replaced, because `attachmentList` is given this
     * exact instance as its data source.
     */
    protected List<CommonFileModel> files = new ArrayList<>();
    private MaterialDialog cancelDialog;
    /**
     * True while the cancel-confirmation dialog is open, so that `showProgress` does not reopen
     * the progress dialog on top of it.
     */
    private boolean cancelling;
    /**
     * Identifies the running upload queue so that a confirmed cancel can stop it. A new value is
     * set on every `startUpload` call.
     */
    private String uploadKey;
    private boolean uploading;
    private ApprovalAttachmentView attachmentList;

    /**
     * A model flagged by `propertiesForbidden` forces read-only mode even when the caller passes
     * true. `loadFiles` runs here before any view exists, so its `refreshList` finds no list view
     * and does nothing.
     */
    public AttachmentsElement(Context context, ApprovalOptionsModel model, boolean editable) {
        this.context = context;
        this.key = model.getId();
        this.editable = editable;
        if (model.propertiesForbidden()) {
            this.editable = false;
        }
        setModel(model);
        loadFiles();
        register();
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only failures that are `LocalFileWrapper` instances contribute a file name. Before `getView`
     * has built `failedDialog`, nothing is shown.
     */
    private void showFailedFiles(List<CommonFileModel> failedTasks) {
        StringBuilder builder = new StringBuilder();
        builder.append("下列附件上传失败:\n");
        for (CommonFileModel fileModel : failedTasks) {
            if (fileModel instanceof LocalFileWrapper) {
                builder.append(((LocalFileWrapper) fileModel).get().getName());
                builder.append("\n");
            }
        }
        if (failedDialog != null) {
            if (!failedDialog.isShowing()) {
                failedDialog.show();
            }
            // The content is set after `show()`, so an already-open dialog is updated in place
            // with the latest failures.
            failedDialog.setContent(builder.toString());
        }
    }

    private void animateHint() {
        if (hintLayout == null) {
            return;
        }
        // The hint overlay is stretched to the element's current height so that it covers the
        // whole row while blinking.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintLayout.getLayoutParams();
        params.height = rootView.getHeight();
        hintLayout.setLayoutParams(params);
        hintLayout.setVisibility(View.VISIBLE);
        final ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(hintLayout, "alpha", 0, 1f);
        fadeInAnim.setDuration(100);
        final ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(hintLayout, "alpha", 1f, 0);
        fadeOutAnim.setDuration(100);
        fadeInAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOutAnim.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeOutAnim.addListener(new Animator.AnimatorListener() {
            // the hint blinks twice, then is hidden
            private int count = 0;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Trace: the first fade-out end sees count 0, restarts the fade-in and makes count
                // 1. The second fade-out end sees count 1 and hides the layout. That is two 100 ms
                // in/out cycles, roughly 400 ms in all.
                if (count == 1) {
                    hintLayout.setVisibility(View.GONE);
                } else {
                    fadeInAnim.start();
                    count++;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeInAnim.start();
    }

    /**
     * Built without content. `showFailedFiles` fills in the list of failed names each time it
     * shows this dialog.
     */
    private void initFailedDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.positiveText(R.string.okay_action);
        builder.negativeText(R.string.cancel);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            }
        });
        failedDialog = builder.build();
    }

    /**
     * A two-item picker: index 0 is the local explorer and index 1 is the net disk, matching the
     * order of the strings passed to `items`.
     */
    private void initSelectDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.items(context.getString(R.string.file_select_fromlocal), context.getString(R.string.file_select_fromnetdisk));
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence s) {
                switch (which) {
                    case 0:
                        // Launches with the current list and this element's key.
                        FileExplorer.launchWithPath(context, files, key, 24);
                        break;

                    case 1:
                        // The net-disk choice works only when the hosting context implements
                        // `INetDiskProxy` and returns a non-null proxy. Otherwise the tap does
                        // nothing.
                        if (context instanceof NetDiskProxy.INetDiskProxy) {
                            NetDiskProxy.INetDiskProxy netDiskProxy = (NetDiskProxy.INetDiskProxy) context;
                            NetDiskProxy proxy = netDiskProxy.getNetDiskProxy();
                            if (proxy == null) {
                                return;
                            }
                            proxy.chooseFiles(key, files, new NetDiskProxy.INetDiskChoose() {
                                @Override
                                public void onFilesChosen(String who, List<CommonFileModel> selectFiles) {
                                    // A pick tagged with another element's key leaves this list
                                    // untouched. The view is still refreshed in either case.
                                    if (who.equals(key)) {
                                        files.clear();
                                        files.addAll(selectFiles);
                                    }
                                    refreshList();
                                }
                            });
                        }
                        break;
                }
            }
        });
        selectDialog = builder.build();
    }

    private void initUploadingDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content("附件上传中...");
        // A determinate bar from 0 to 100, which `showProgress` feeds with the upload fraction
        // times 100.
        builder.progress(false, 100);
        builder.canceledOnTouchOutside(true);
        builder.cancelable(false);
        // Any cancel of the progress dialog leads to the confirmation prompt rather than stopping
        // the upload directly.
        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showCancelConfirm();
            }
        });
        uploadDialog = builder.build();
    }

    /**
     * Reached only through `getView` on its first call. It rebinds `context` to the one passed in,
     * then builds the three dialogs that later code relies on.
     */
    private void initView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.attachment_element_layout, null);
        titleView = rootView.findViewById(R.id.element_title);
        attachmentList = rootView.findViewById(R.id.attachment_list);
        initUploadingDialog();
        initSelectDialog();
        initFailedDialog();

        asteriskView = rootView.findViewById(R.id.tv_asterisk);
        hintView = rootView.findViewById(R.id.element_hint);
        hintLayout = rootView.findViewById(R.id.layout_hint);
        // The title uses the display name and falls back to the model name when the display name
        // is empty. It stays "" when the model or its properties are null.
        if (model != null && model.getProperties() != null) {
            if (!TextUtils.isEmpty(model.propertiesDisplayName())) {
                title = model.propertiesDisplayName();
            } else {
                title = model.getName();
            }
        }
        titleView.setText(title);
        attachmentList.setDataSource(files);

        if (editable) {
            addButton = rootView.findViewById(R.id.file_add_button);
            addButton.setOnClickListener(this);
            addButton.setVisibility(View.VISIBLE);
            // Deleting removes the item from both the shared list and the view, so the list and
            // view stay in step without a full refresh.
            attachmentList.setDeleteListener(new ApprovalAttachmentView.OnDeleteListener() {
                @Override
                public void onDelete(CommonFileModel item) {
                    String path = item.name;
                    PelvaraLog.log(ApprovalAttachmentView.class, "file is delete ->" + path);
                    files.remove(item);
                    attachmentList.removeItemView(item);
                }
            });
            attachmentList.setMode(ApprovalAttachmentView.Mode.EDIT);
        } else {
            attachmentList.setMode(ApprovalAttachmentView.Mode.DETAIL);
        }
        attachmentList.setOnItemClickListener(new ApprovalAttachmentView.OnItemClickListener() {
            @Override
            public void onItemClick(CommonFileModel item) {
                // Previewing happens only in read-only mode, so in edit mode a tap on an item does
                // nothing.
                if (!editable) {
                    PreviewParam previewParam = PreviewParam.create();
                    previewParam.addFile(item);
                    OpenFiles.previewFile(AttachmentsElement.this.context, previewParam);
                }
            }
        });

        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshTitle();
        ApprovalOptionsModel optionsModel = FormUtil.getFormModel(this.context);
        // A missing form model counts as not "vacate". The flag only changes how
        // `propertiesReasonHidden` decides for read-only display.
        boolean isVacate = optionsModel != null ? TextUtils.equals(optionsModel.getType(), "vacate") : false;
        if (!editable && model != null && model.propertiesReasonHidden(isVacate)) {
            showReasonHidden();
        } else {
            // `loadFiles` runs again here because the list view now exists, so its `refreshList`
            // can actually redraw the list. The clear at the start of `loadFiles` prevents
            // duplicates from the constructor's first load.
            loadFiles();
        }
    }

    private void showReasonHidden() {
        View hideView = rootView.findViewById(R.id.reason_hide);
        // Without a `reason_hide` view in the layout, the attachments stay visible.
        if (hideView != null) {
            hideView.setVisibility(View.VISIBLE);
            attachmentList.setVisibility(View.GONE);
        }
    }

    private void refreshList() {
        // A null check, because `loadFiles` and the external callbacks can fire before `getView`
        // has built the list view.
        if (attachmentList != null) {
            attachmentList.notifyDataChanged();
        }
    }

    /**
     * `required` is set only in the editable branch. A read-only element, or one whose view was
     * never built, keeps the default false, so `isValid` never blocks it.
     */
    private void refreshTitle() {
        if (model != null && model.getProperties() != null) {
            if (!TextUtils.isEmpty(model.propertiesDisplayName())) {
                titleView.setText(model.propertiesDisplayName());
            } else {
                titleView.setText(model.getName());
            }
            if (!editable) {
                asteriskView.setVisibility(View.INVISIBLE);
                hintView.setVisibility(View.GONE);
            } else {
                if (model.propertiesRequird()) {
                    required = true;
                    asteriskView.setVisibility(View.VISIBLE);
                } else {
                    required = false;
                    asteriskView.setVisibility(View.GONE);
                }
                // This is the no-argument form of the check, unlike the `isVacate` variant used in
                // `initView`. Here it only toggles the hint text.
                if (model.propertiesReasonHidden()) {
                    hintView.setVisibility(View.VISIBLE);
                } else {
                    hintView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Accepts a model value that is a List of ready `CommonFileModel` objects or of Maps, which
     * are converted through `DataPreprocessUtil`. Other element types are skipped, and a non-List
     * value leaves the list empty.
     */
    private void loadFiles() {
        if (!files.isEmpty()) {
            files.clear();
        }
        if (model == null || model.getValue() == null) {
            return;
        }
        if (model.getValue() instanceof List) {
            List fs = (List) model.getValue();
            for (Object object : fs) {
                if (object instanceof CommonFileModel) {
                    files.add((CommonFileModel) object);
                } else if (object instanceof Map) {
                    Map v = (Map) object;
                    CommonFileModel fileModel = DataPreprocessUtil.toCommonFileModel(v);
                    files.add(fileModel);
                }
            }
            refreshList();
        }
    }

    /**
     * Builds a fresh dialog on each call; it is not kept in a field.
     */
    private void showMessage(@StringRes int strId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(strId);
        builder.positiveText("我知道了");
        builder.build().show();
    }

    private void showCancelConfirm() {
        // The progress dialog is dismissed first and `cancelling` is set, so progress callbacks
        // that arrive while the user decides do not bring it back.
        uploadDialog.dismiss();
        cancelling = true;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.confirm_cancell_uploadfile);
        builder.positiveText(R.string.okay_action);
        builder.negativeText(R.string.cancel_action);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Stops the queue by the key made in the latest `startUpload`. The host activity's
                // own dialog is closed when the context is a `BaseActivity`.
                UploadMangerUtils.UploadQueue.stopQueue(uploadKey);
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).dismissDialog();
                }
            }
        });
        // Declining the cancellation brings back the progress dialog if the upload is still
        // running, and the upload keeps running.
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (uploading) {
                    uploadDialog.show();
                }
            }
        });
        // Any way of closing the prompt, whether a button or dismissal, clears the flag and lets
        // `showProgress` reopen the progress dialog again.
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelling = false;
            }
        });
        cancelDialog = builder.build();
        cancelDialog.show();
    }

    /**
     * Returns a Bolts Task that resolves with the uploaded file list, or fails when any file
     * fails. With an empty list it resolves at once with `getData()`.
     */
    public Task<List<CommonFileModel>> startUpload() {
        final TaskCompletionSource<List<CommonFileModel>> completionSource = new TaskCompletionSource<>();
        // The timestamp suffix makes each run's queue key distinct. For example, key "att" at time
        // 1234 gives "att1234".
        uploadKey = key + String.valueOf(System.currentTimeMillis());
        if (files != null && files.size() > 0) {
            uploading = true;
            UploadMangerUtils.UploadQueue.create(uploadKey, files)
                .setStartAction(new UploadMangerUtils.StartAction() {
                    @Override
                    public void onStart(Collection<UploadMangerUtils.UploadQueueImpl.UploadPriorityEntry> entries) {
                        showProgress(0, "准备上传...");
                    }
                })
                .setCompleteAction(new UploadMangerUtils.CompleteAction() {
                    @Override
                    public void onComplete(@NonNull List<CommonFileModel> successTasks, @NonNull List<CommonFileModel> failedTasks) {
                        // The shared list becomes successes followed by failures. The failures
                        // stay visible in the view for another try, while the task still fails.
                        uploading = false;

                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            uploadDialog.dismiss();
                        }
                        files.clear();
                        files.addAll(successTasks);
                        if (failedTasks.isEmpty()) {
                            completionSource.setResult(successTasks);
                        } else {
                            completionSource.setError(new Exception("upload File failed"));
                            files.addAll(failedTasks);
                            refreshList();
                            showFailedFiles(failedTasks);
                        }
                    }
                })
                .setProgressAction(new UploadMangerUtils.ProgressAction() {
                    @Override
                    public void onPercent(File file, int index, int total, double percent) {
                        // `percent` is a fraction: 0.456 becomes 45 after the cast truncates it.
                        // `index` is zero-based, so the first of 3 files shows as "1/3".
                        showProgress((int) (percent * 100), String.format("正在上传: %s %d/%d", file.getName(), index + 1, total));
                    }
                })
                .start();
        } else {
            completionSource.setResult(getData());
        }
        return completionSource.getTask();
    }

    @Override
    public View getView() {
        // The view and dialogs are built once. Later calls return the same root view.
        if (rootView == null) {
            initView(context);
        }
        return rootView;
    }

    @Override
    public ApprovalOptionsModel getOptionsModel() {
        if (model != null) {
            // Writes back `getData()`, the filtered list, not the raw `files` list.
            model.setValue(getData());
        }
        return model;
    }

    @Override
    public boolean isValid() {
        if (required && isEmpty()) {
            // Besides the toast, the hint overlay blinks to point out the empty required field.
            showToast("\"" + title + "\"" + context.getString(R.string.eleent_required_msg));
            animateHint();
            return false;
        }
        return true;
    }

    @Override
    public String getLabel() {
        // Falls back to the object's `toString` when the model id is empty.
        return TextUtils.isEmpty(model.getId()) ? toString() : model.getId();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getType() {
        return model == null ? "" : model.getType();
    }

    @Override
    public boolean isEmpty() {
        // Counts every entry in `files`, whereas `getData` returns the `filterUploadedFileModel`
        // subset. The two can therefore differ.
        return files.isEmpty();
    }

    @Override
    public List<CommonFileModel> getData() {
        return CommonFileModel.filterUploadedFileModel(files);
    }

    @Override
    public void onClick(View v) {
        // The add action is capped at 24 attachments. With 23 files the picker opens; with 24 or
        // more, a message is shown instead.
        if (files.size() >= 24) {
            showMessage(R.string.file_max_size2);
            return;
        }
        if (selectDialog != null && !selectDialog.isShowing()) {
            selectDialog.show();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistering here pairs with `register()` in the constructor. After this point,
        // explorer events no longer reach this element.
        EventBus.getDefault().unregister(this);
        if (failedDialog != null && failedDialog.isShowing()) {
            failedDialog.dismiss();
        }
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        if (selectDialog != null && selectDialog.isShowing()) {
            selectDialog.dismiss();
        }
    }

    /**
     * Found by greenrobot EventBus through the `onEvent` naming convention. Only events whose key
     * equals this element's key replace the list, but every event triggers a refresh.
     */
    public void onEvent(LocalFileEvent event) {
        String to = event.getKey();
        if (to.equals(key) && event.getFiles() != null) {
            files.clear();
            files.addAll(event.getFiles());
        }
        refreshList();
    }

    public void register() {
        EventBus.getDefault().register(this);
    }

    public void setModel(ApprovalOptionsModel model) {
        this.model = model;
    }

    @Override
    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {

    }

    /**
     * Needs `uploadDialog`, which `initView` creates. The dialog is reopened only when it is
     * hidden and no cancel prompt is pending.
     */
    protected void showProgress(int progress, String message) {
        uploadDialog.setProgress(progress);
        uploadDialog.setContent(message);
        if (!uploadDialog.isShowing() && !cancelling) {
            uploadDialog.show();
        }
    }
}
