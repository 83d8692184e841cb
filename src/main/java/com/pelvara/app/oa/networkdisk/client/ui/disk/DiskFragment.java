/*
 * Shows one network-disk folder's contents in a RecyclerView and serves as the view for
 * NDFragmentPresenter. It also drives the pick-a-target flows: move, copy, upload and file
 * choosing. onCreate reads the arguments into fields, and onCreateView then builds the adapter,
 * the bottom bar and the floating menu and asks the presenter to load, so the argument fields must
 * be set before the view is built. The presenter reports back through the IDiskFragmentView
 * callbacks, which refill the adapter, open screens or show duplicate-name dialogs whose buttons
 * call the presenter again. Reloads always go through loadFiles with the stored pageIndex and are
 * triggered by activity results, page changes and UploadSuccessEvent posts for the current folder.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.client.event.UploadSuccessEvent;
import com.pelvara.app.oa.networkdisk.client.mvp.MVPBaseFragment;
import com.pelvara.app.oa.networkdisk.client.mvp.presenter.NDFragmentPresenter;
import com.pelvara.app.oa.networkdisk.client.mvp.view.IDiskFragmentView;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.IAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.CreateFolderActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.upload.UploadFileWrapper;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.BaseFileOperationResponse;
import com.pelvara.app.oa.networkdisk.model.CopyFilesResponseModel;
import com.pelvara.app.oa.networkdisk.model.DuplicateFileHolder;
import com.pelvara.app.oa.networkdisk.model.FileComparator;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.app.oa.networkdisk.view.dialog.CopyFileConfirmDialog;
import com.pelvara.app.oa.networkdisk.view.dialog.DuplicateConfirmDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.file.model.FileSource;
import com.lanritor.file.model.PreviewParam;
import com.lanritor.fileexplorer.FileExplorer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is given this fragment as its IAction, so per-item actions such as delete and setTop
 * land here. DiskOnActivityResult is given it as the result listener in onCreate.
 */
public class DiskFragment extends MVPBaseFragment<IDiskFragmentView, NDFragmentPresenter>
        implements IDiskFragmentView, IAction, DiskOnActivityResult.OnActivityResultListener {

    /**
     * Bar holding the create-folder and send buttons; hidden by showLoading and onDataEmpty, shown
     * by onLoadFailed.
     */
    private View bottomView;
    private View emptyView;
    /**
     * Inflated into emptyView the first time an empty state is needed; the emptyView null checks
     * keep it to a single inflation.
     */
    private ViewStub viewStub;
    // 多选时传递过来
    private List<CommonFileModel> checkedFiles;
    /**
     * Mode code that selects the branches below: 806 moves, 807 copies and 804 uploads into the
     * current folder; it defaults to 800 when the argument is missing.
     */
    private int action;
    /**
     * Forwarded to the adapter, the search screen and openChooseFiles; it is 0 when the argument
     * is absent.
     */
    private int maxChooseSize;
    // 当前目录
    private FolderModel folder;
    /**
     * The send button only acts when this is true; otherwise it shows a toast that nothing can go
     * into the top-level directory.
     */
    private boolean isFolderType;
    // 初始化的列表
    private List<FolderModel> folderList;
    private List<CommonFileModel> fileList;

    /**
     * Local paths to upload in mode 804; when non-null, the send button uploads them directly and
     * skips the duplicate check.
     */
    private ArrayList<String> folderPathList;
    /**
     * Created in initViews, so it is null until the view exists; reloadProject and
     * cancelFileTransfer guard for that.
     */
    private INetDiskFileDelegate fileDelegate;
    private DiskOnActivityResult activityResultHelper;
    private FrameLayout frameLayout;
    private FloatingActionsMenu fabMenu;
    private FileAdapter adapter;
    /**
     * Sort or page key from "disk_sort_type", reused by every reload.
     */
    private int pageIndex;
    /**
     * Read only once, in initViews, so setButtonVisibility must be called before the view is
     * created to affect the floating menu.
     */
    private int buttonVisibility = View.GONE;

    /**
     * Passed to the adapter as its parent path and to createFolder in reloadProject.
     */
    private String projectId;
    /**
     * Makes the adapter read-only and switches delete() between the presenter's delete and rename
     * calls.
     */
    private boolean isProjectRoot;

    /**
     * With no arguments Bundle every field keeps its Java default, so action is 0 rather than the
     * 800 fallback, which applies only when a Bundle exists. The list casts are unchecked and
     * trust whatever the caller serialized.
     */
    private void readArguments() {
        Bundle extra = getArguments();
        if (extra != null) {
            checkedFiles = (List) extra.getSerializable("checked_file_list");
            action = extra.getInt("action", 800);
            maxChooseSize = extra.getInt("max_choose_size");
            folder = (FolderModel) extra.getSerializable("bundle");
            isFolderType = extra.getBoolean("type_folder", false);
            folderList = (List) extra.getSerializable("folder_list");
            fileList = (List) extra.getSerializable("file_list");
            folderPathList = (ArrayList<String>) extra.getSerializable("folder_path_list");
            projectId = extra.getString("projectId");
            isProjectRoot = extra.getBoolean("isProjectRoot", false);
            pageIndex = extra.getInt("disk_sort_type");
        }
    }

    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        bottomView = view.findViewById(R.id.bottom_view);
        TextView left = view.findViewById(R.id.folder_bottom_left);
        TextView right = view.findViewById(R.id.folder_bottom_right);

        // The adapter is built and attached before the presenter is asked to load, because view
        // callbacks such as setFileList and showLoading write into it.
        adapter = new FileAdapter(getActivity(), folder, checkedFiles, action, maxChooseSize);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setAction(this);
        adapter.setParentPath(projectId);
        adapter.setReadOnly(isProjectRoot);

        fileDelegate = new NetDiskFileDelegate(getContext());
        // The presenter is told the mode first, then the folder content is requested with the
        // stored page index.
        presenter.loadByType(action);
        loadFiles(pageIndex);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks are ignored without a current folder, since folder.type is read below.
                if (isFolderMissing()) {
                    return;
                }

                Object o = adapter.getItem(position);

                if (o != null) {
                    if (o instanceof FolderModel) {
                        FolderModel folderModel = (FolderModel) o;

                        // A type "3" on either the clicked folder or the current folder opens it
                        // straight away, without the access check that follows.
                        if (TextUtils.equals(folderModel.type, "3") || TextUtils.equals(folder.type, "3")) {
                            presenter.loadFolderPage(action, folderModel);
                            return;
                        }

                        // Move mode needs UPLOAD_Create or MOVE on the target, and copy mode needs
                        // UPLOAD_Create or COPY. For example, in mode 806 a folder with only COPY
                        // access gets the read_auth_error toast. Any other action opens the folder
                        // unconditionally.
                        if (((action == 806 &&
                                (!folderModel.hasAccess(Access.UPLOAD_Create) && !folderModel.hasAccess(Access.MOVE)))
                                || (action == 807 && (!folderModel.hasAccess(Access.UPLOAD_Create) && !folderModel.hasAccess(Access.COPY))))) {
                            Toast.makeText(getActivity(), getString(R.string.read_auth_error), Toast.LENGTH_SHORT).show();
                        } else {
                            presenter.loadFolderPage(action, folderModel);
                        }
                    } else if (o instanceof  NetDiskFileModel) {
                        NetDiskFileModel fileModel = (NetDiskFileModel) o;
                        // The preview index is looked up in this extracted list rather than taken
                        // from the adapter position, so it matches the list handed to the
                        // previewer.
                        List<CommonFileModel> list = NetDiskFileUtils.extractFileModels(adapter.getItems());

                        PreviewParam param = PreviewParam.create();
                        param.addFiles(list);
                        param.setIndex(list.indexOf(fileModel));
                        param.setSource(FileSource.NET_DISK);
                        // The preview title is set to the file id.
                        param.setTitle(fileModel.id);

                        // The order matters: preview-only access sets the flag and skips the mode.
                        // Otherwise download access gives mode 0 and anything else gives mode 1.
                        if (fileModel.hasOnlyPreviewAccess()) {
                            param.flag = true;
                        } else if (fileModel.hasAccess(Access.DOWNLOAD)) {
                            param.setPreviewMode(0);
                        } else {
                            param.setPreviewMode(1);
                        }

                        OpenFiles.previewFile(getActivity(), param);
                    }


                }
            }
        });
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFolderMissing()) return;

                // Creating a folder is refused in type "3" folders and in the one level-2, type
                // "0" folder named "归档项目" whose parent is "项目".
                if (TextUtils.equals(folder.type, "3") || (folder.level == 2 && TextUtils.equals(folder.parentName, "项目") && TextUtils.equals(folder.name, "归档项目") && TextUtils.equals(folder.type, "0"))) {
                    App.showToast("你没有写入该文件夹的权限");
                    return;
                }

                // Request code 204 identifies this result to the activity-result handling.
                CreateFolderActivity.runActivityForResult(getActivity(), folder, 204);
            }
        });

        // 发送
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFolderMissing()) return;

                    if (action == 806) {
                        if (isFolderType) {
                            moveTo(folder);
                        } else {
                            showToastMessage("不能移动文件(夹)到一级目录");
                        }
                    } else if (action == 807) {
                        if (isFolderType) {
                            copyTo(folder);
                        } else {
                            showToastMessage("不能复制文件(夹)到一级目录");
                        }
                    } else if (action == 804) {
                        if (isFolderType) {
                            // With local paths the upload starts at once with request code 214 and
                            // the bottom bar is hidden; without them uploadTo runs the
                            // duplicate-name check first.
                            if (folderPathList != null) {
                                presenter.uploadFiles(folderPathList, folder, 214);
                                onDataEmpty();
                             } else {
                                    uploadTo(folder);
                            }
                        } else {
                            showToastMessage("不能上传文件到一级目录");
                        }
                    }
            }
         });

        frameLayout = view.findViewById(R.id.frame_layout);
        // The overlay starts fully transparent and is only tinted while the menu is expanded.
        frameLayout.setBackgroundColor(getResources().getColor(R.color.black_0_percent));

        fabMenu = view.findViewById(R.id.fab_menu);
        // Collapsing clears the overlay colour and its touch listener. Expanding tints the overlay,
        // and any touch on it collapses the menu and consumes the event.
        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                frameLayout.setBackgroundColor(getResources().getColor(R.color.black_0_percent));
                frameLayout.setOnTouchListener(null);
            }

            @Override
            public void onMenuExpanded() {
                frameLayout.setBackgroundColor(getResources().getColor(R.color.cover_transparent_white));
                frameLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fabMenu.collapse();
                        return true;
                    }
                });
            }
        });

        FloatingActionButton upload = view.findViewById(R.id.fab_upload);
        FloatingActionButton transmissionList = view.findViewById(R.id.fab_transimision);

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileDelegate.showUploadMenu();
                fabMenu.collapse();
            }
        });

        transmissionList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileDelegate.openSettings();
                fabMenu.collapse();
            }
        });

        // Applied once here from the value stored before view creation.
        frameLayout.setVisibility(buttonVisibility);
        fabMenu.setVisibility(buttonVisibility);

        viewStub = view.findViewById(R.id.view_stub);
    }

    /**
     * Every reload funnels through here, so the current folder, type flag and action are always
     * read fresh.
     */
    private void loadFiles(int pageIndex) {
        presenter.loadFolderContent(isFolderType, folder, pageIndex, action);
    }

    private boolean isFolderMissing() {
        return folder == null;
    }

    /**
     * Runs on each loading start. It hides the bottom bar and reinstalls the check listener, which
     * ignores a null list but still pushes the current checkedFiles to a NetWorkDiskActivity host.
     */
    @Override
    public void showLoading() {
        // 底部栏不可见
        bottomView.setVisibility(View.GONE);
        // 多选文件改变的回调
        adapter.setOnCheckChangedListener(new FileAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(List<CommonFileModel> files) {
                if (files != null) {
                    checkedFiles = files;
                }
                if (getActivity() instanceof NetWorkDiskActivity) {
                    ((NetWorkDiskActivity) getActivity()).setChooseFiles(checkedFiles);
                }
            }
        });
    }

    @Override
    protected NDFragmentPresenter createPresenter() {
        return new NDFragmentPresenter(this);
    }

    /**
     * At a project root the item is deleted; anywhere else the same action is routed to the
     * presenter's rename call.
     */
    @Override
    public void delete(Object o) {
        if (isProjectRoot) {
            presenter.deleteItem(o);
        } else {
            presenter.renameItem(o);
        }
    }

    /**
     * Does nothing before the view exists, because the delegate is created in initViews.
     */
    public void reloadProject() {
        if (fileDelegate != null) {
            fileDelegate.createFolder(projectId);
        }
    }

    /**
     * Finishing a load triggers another loadFiles with the same page index.
     */
    @Override
    public void hideLoading() {
        loadFiles(pageIndex);
    }

    /**
     * The checks only run when the target is a FolderModel; any other object goes straight to the
     * presenter. Type "3" is rejected before access is considered, and then UPLOAD_Create or MOVE
     * is required.
     */
    public void moveTo(Object o) {
        if (o instanceof FolderModel) {
            FolderModel folderModel = (FolderModel) o;

            if (TextUtils.equals(folderModel.type, "3")) {
                App.showToast("你没有写入该文件夹的权限");
                return;
            }

            if (!folderModel.hasAccess(Access.UPLOAD_Create) && !folderModel.hasAccess(Access.MOVE)) {
                App.showToast("你没有写入该文件夹的权限");
                return;
            }
        }

        presenter.copyItems(folderList, fileList, o);
    }

    @Override
    public void onFolderOpened(FolderModel folder) {
        PelvaraLog.info("删除成功", "");
        // The current page is reloaded after the log call.
        loadFiles(pageIndex);
    }

    /**
     * fabMenu is null until initViews runs, hence the guard.
     */
    public void collapseFab() {
        if (fabMenu != null) {
            fabMenu.collapseImmediately();
        }
    }

    /**
     * Type "3" targets are refused. The folder id falls back to an empty string when there is no
     * current folder, and the presenter then compares the moved items against that folder.
     */
    public void uploadTo(Object o) {
        if (o instanceof FolderModel && TextUtils.equals(((FolderModel) o).type, "3")) {
            App.showToast("你没有写入该文件夹的权限");
            return;
        }

        String folderId = folder == null ? "" : folder.id;
        presenter.checkDuplicateFiles(folderList, fileList, folderId, o);
    }

    /**
     * Browse mode 800 is mapped to 803 for the search screen; every other mode is passed through
     * unchanged.
     */
    public void startSearch() {
            if (action == 800) {
                DiskSearchActivity.runActivityForResult(getContext(), 803, folder, checkedFiles, maxChooseSize);
            } else {
                DiskSearchActivity.runActivityForResult(getContext(), action, folder, checkedFiles, maxChooseSize);
            }
    }

    @Override
    public void onFilesPrepared(final List<File> files, List<File> fileArrayList, List<NetDiskFileModel> netDiskFileModelList, final int uploadType) {
        // The dialog needs an Activity, so the callback is dropped once the fragment is detached.
        if (getActivity() == null) {
                return;
            }

            final DuplicateFileHolder.Converter<File, FileComparator.FileEntity> converter = new DuplicateFileHolder.Converter<File, FileComparator.FileEntity>() {
                @Override
                public File convert(FileComparator.FileEntity entity) {
                    return entity.getLocalFile();
                }
            };

        // Local files are compared with the remote list, and only the file side is populated; the
        // holder's folder list is null.
        FileComparator comparator = FileComparator.from(fileArrayList, netDiskFileModelList);
        DuplicateFileHolder<Object, FileComparator.FileEntity> holder = new DuplicateFileHolder<Object, FileComparator.FileEntity>(null, comparator.getFiles());
        final DuplicateConfirmDialog<Object, FileComparator.FileEntity> dialog = new DuplicateConfirmDialog<Object, FileComparator.FileEntity>(getActivity(), holder);

        dialog.setDialogClickListener(new DuplicateConfirmDialog.DialogClickListener<Object, FileComparator.FileEntity>() {
            @Override
            public void onReplace(View view, SparseArray<List<Object>> deleteHolder, SparseArray<List<FileComparator.FileEntity>> result) {
                // Files in result bucket 2 are wrapped with flag 2 and come first; the remaining
                // originals follow with flag 1 in their original order. For example, files [a, b,
                // c] with bucket 2 = [b] upload as [b(2), a(1), c(1)].
                List<File> replace = DuplicateFileHolder.convertResult(result.get(2), converter);

                /**
                 * 保证原顺序
                 */
                List<File> originFiles = new ArrayList<>(files);
                originFiles.removeAll(replace);

                List<UploadFileWrapper> convertFiles = UploadFileWrapper.wrapFiles(replace, 2);
                convertFiles.addAll(UploadFileWrapper.wrapFiles(originFiles, 1));

                presenter.uploadFileWrappers(convertFiles, folder, uploadType);
            }

            @Override
            public void onKeep(View view, SparseArray<List<Object>> deleteHolder, SparseArray<List<FileComparator.FileEntity>> result) {
                // Builds the same split as onReplace: the bucket-2 files get flag 2 and the rest
                // of the original files get flag 1.
                List<File> replace = DuplicateFileHolder.convertResult(result.get(2), converter);

                List<File> originFiles = new ArrayList<>(files);
                originFiles.removeAll(replace);

                List<UploadFileWrapper> convertFiles = UploadFileWrapper.wrapFiles(replace, 2);
                convertFiles.addAll(UploadFileWrapper.wrapFiles(originFiles, 1));

                presenter.uploadFileWrappers(convertFiles, folder, uploadType);
            }

            @Override
            public void onCancel(View view) {

            }
        });
        // Title and description must be set before show().
        dialog.setTitle("目标文件夹存在同名文件");
        dialog.setDescription("正在上传...");
        dialog.show();
    }

    public void setButtonVisibility(int buttonVisibility) {
        this.buttonVisibility = buttonVisibility;
    }

    /**
     * Stores the new index and reloads immediately; later reloads reuse it.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        loadFiles(pageIndex);
    }

    /**
     * Shows the bottom bar and puts the adapter into sub-mode only for move (806) or copy (807).
     */
    @Override
    public void onLoadFailed() {
        bottomView.setVisibility(View.VISIBLE);

        if(action == 806){
            adapter.setSubMode(806);
        }else if(action == 807){
            adapter.setSubMode(807);
        }
    }

    // 显示列表，刷新列表
    @Override
    public void showFileList(List<CommonFileModel> files) {
        // Does nothing until both the checked list and the adapter exist. The list is refilled in
        // place only when List.equals reports a difference, so the shared reference is kept.
        if (checkedFiles != null && adapter != null) {
            if (!files.equals(checkedFiles)) {
                checkedFiles.clear();
                checkedFiles.addAll(files);
            }

            // RecyclerView throws IllegalStateException when notified during layout or scrolling;
            // that case is logged instead of crashing.
            try {
                adapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
                PelvaraLog.error(tag, "Cannot call notifyDataSetChanged() while RecyclerView is computing a layout or scrolling;", e);
            }
        }
    }

    @Override
    public void onDataEmpty() {
        bottomView.setVisibility(View.GONE);
    }

    /**
     * The new folder is pushed to the delegate and the adapter as well, so later uploads, creates
     * and item actions target it.
     */
    @Override
    public void onFolderDeleted(FolderModel folder) {
        this.folder = folder;
        fileDelegate.setFolder(folder);
        adapter.setParentFolder(folder);
    }

    @Override
    public void chooseMiddleFileCancel(List<CommonFileModel> selected) {
        this.checkedFiles = selected;
    }

    /**
     * The cast assumes the adapter only sends FolderModel here; any other type throws
     * ClassCastException.
     */
    @Override
    public void setTop(Object o) {
        presenter.loadFolder((FolderModel) o);
    }

    @Override
    public void onFolderRenamed(FolderModel folere) {
        // The original argument lists are re-read instead of the fields, and the same flow is
        // reopened on folere. In mode 804 the path list wins when it is non-empty; any other
        // action does nothing.
        List<FolderModel> folderList = (List<FolderModel>) getArguments().getSerializable("folder_list");
        List<CommonFileModel> fileList = (List<CommonFileModel>) getArguments().getSerializable("file_list");
        if(action == 807){
            NetDiskModule.getInstance().openCopyTo(getActivity(), folere, folderList, fileList);
        }else if(action == 806){
            NetDiskModule.getInstance().openMoveTo(getActivity(), folere, folderList, fileList);
        }else if(action == 804){
            List<String> folderPathList = (List<String>) getArguments().getSerializable("folder_path_list");
            if(folderPathList != null && !folderPathList.isEmpty()){
                NetDiskModule.getInstance().openUploadPaths(getActivity(), folere, folderPathList);
            }else {
                NetDiskModule.getInstance().openUploadTo(getActivity(), folere, folderList, fileList);
            }
        }

    }

    @Override
    public void onFolderMoved(FolderModel folder) {
        // Reopens the file chooser on the given folder with the current selection and limit.
        NetDiskModule.getInstance().openChooseFiles(getActivity(), checkedFiles, folder, maxChooseSize);
    }

    @Override
    public void onCopySuccess(CopyFilesResponseModel model) {
        final CopyFileConfirmDialog dialog = new CopyFileConfirmDialog(getActivity(), model);
        dialog.setDialogClickListener(new CopyFileConfirmDialog.dialogClickListner() {
            @Override
            public void onReplace(View view) {
                // Flag 2 here and flag 1 in onKeep follow the same replace-or-keep convention as
                // the upload wrappers.
                presenter.pasteFiles(folderList, fileList, folder, 2);
                dialog.dismiss();
            }

            @Override
            public void onCancel(View view) {
                dialog.dismiss();
            }

            @Override
            public void onKeep(View view) {
                presenter.pasteFiles(folderList, fileList, folder, 1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActionSuccess(Intent intent, int requestCode) {
        // Any successful action result reloads the current page, whatever the request code.
        loadFiles(pageIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper sees every result first. The three checks below are independent and are not
        // chained with else.
        activityResultHelper.handleActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 3 with RESULT_OK carries a "pathList" extra that is uploaded with request
            // code 214.
            if (requestCode == 3) {
                ArrayList<String> pathList = data.getStringArrayListExtra("pathList");
                presenter.uploadFiles(pathList, folder, 214);
            }
        }

        // The file explorer returns 1002; its chosen files are handed to the presenter under
        // request code 214.
        if (requestCode == 1001 && resultCode == 1002) {
            List<CommonFileModel> fileModels = FileExplorer.getFileList(data);
            presenter.shareFiles(fileModels, folder, 214);
        }

        // Result 215 for request 214 means the folder content changed, so the page is reloaded.
        if (requestCode == 214 && resultCode == 215) {
            loadFiles(pageIndex);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here, and onDestroy pairs it with a guarded unregister.
        EventBus.getDefault().register(this);
        activityResultHelper = new DiskOnActivityResult(getActivity(), this);
        // Must run before onCreateView, because initViews reads these fields.
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.net_disk_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered guard keeps unregister from being called for an instance that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * greenrobot EventBus 2 delivers to methods named onEvent. Only uploads into the folder shown
     * here cause a reload, and a null event, null folder id or missing folder is ignored.
     */
    public void onEvent(UploadSuccessEvent event) {
        if (event == null || event.getFolderId() == null || folder == null) {
            return;
        }

        if (TextUtils.equals(event.getFolderId(), folder.id)) {
            loadFiles(pageIndex);
        }
    }

    @Override
    public void onCopyFailure(CopyFilesResponseModel model) {
        final CopyFileConfirmDialog dialog = new CopyFileConfirmDialog(getActivity(), model);
        dialog.setDialogClickListener(new CopyFileConfirmDialog.dialogClickListner() {
            @Override
            public void onReplace(View view) {
                // Same dialog as onCopySuccess, but the choice is sent to moveItems with flag 2
                // for replace and 1 for keep.
                presenter.moveItems(folderList, fileList, folder, 2);
                dialog.dismiss();
            }

            @Override
            public void onCancel(View view) {
                dialog.dismiss();
            }

            @Override
            public void onKeep(View view) {
                presenter.moveItems(folderList, fileList, folder, 1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void updateFolderState(FolderModel folder, boolean isOpen) {
        // isOpen selects the folder-detail screen; otherwise the folder itself is opened.
        if (isOpen) {
            NetDiskModule.getInstance().openFolderDetail(getActivity(), folder);
        } else {
            NetDiskModule.getInstance().openFolder(getActivity(), folder);
        }
    }

    @Override
    public void refreshList() {
        // Clears the list and shows the empty view, inflating it on first use.
        if (adapter != null) {
            adapter.clearItems();
        }
        if (emptyView == null) {
            emptyView = viewStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFolderShared(FolderModel folder) {
        // Returns RESULT_OK with an empty Intent and closes the host activity.
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void setFileList(List<Object> mList) {
        if (adapter != null) {
            adapter.clearItems();
            adapter.addItems(mList);
        }
        if (mList != null && mList.size() > 0) {
            if (emptyView == null) {
                emptyView = viewStub.inflate();
            }
            emptyView.setVisibility(View.GONE);
        } else {
            if (emptyView == null) {
                emptyView = viewStub.inflate();
            }
            emptyView.setVisibility(View.VISIBLE);
        }
        
    }

    @Override
    public void onFileOperationResult(final BaseFileOperationResponse response) {
        // Dropped when detached, since the dialog needs an Activity.
        if (getActivity() == null) {
            return;
        }

        // Duplicate entries are reduced to the id of the item being moved or copied.
        final DuplicateFileHolder.Converter<String, BaseFileOperationResponse.FilesEntity> converter = new DuplicateFileHolder.Converter<String, BaseFileOperationResponse.FilesEntity>() {
            @Override
            public String convert(BaseFileOperationResponse.FilesEntity entity) {
                return entity.toMoveOrCopy.id;
            }
        };

        // Only files are compared; the folder side is an empty list.
        DuplicateFileHolder<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity> holder =
                new DuplicateFileHolder<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity>(new ArrayList<CopyFilesResponseModel.FoldersEntity>(), response.files);
        final DuplicateConfirmDialog<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity> dialog = new DuplicateConfirmDialog<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity>(getActivity(), holder);
        dialog.setDialogClickListener(new DuplicateConfirmDialog.DialogClickListener<CopyFilesResponseModel.FoldersEntity, BaseFileOperationResponse.FilesEntity>() {
            @Override
            public void onReplace(View view, SparseArray<List<CopyFilesResponseModel.FoldersEntity>> deleteFolders, SparseArray<List<BaseFileOperationResponse.FilesEntity>> deleteFiles) {
                // Both buttons send the same requests: ids in bucket 2 are deleted with flag 2 and
                // ids in bucket 1 with flag 1, both against response.to.
                List<String> replaceList = DuplicateFileHolder.convertResult(deleteFiles.get(2), converter);
                List<String> keepList = DuplicateFileHolder.convertResult(deleteFiles.get(1), converter);

                presenter.deleteFiles(replaceList, 2, response.to);
                presenter.deleteFiles(keepList, 1, response.to);
            }

            @Override
            public void onCancel(View view) {
                PelvaraLog.debug(tag, "dialog dissmissed");
            }

            @Override
            public void onKeep(View view, SparseArray<List<CopyFilesResponseModel.FoldersEntity>> keepFolder, SparseArray<List<BaseFileOperationResponse.FilesEntity>> keepFiles) {

                // Identical to onReplace: bucket 2 goes out with flag 2 and bucket 1 with flag 1,
                // both against response.to.
                List<String> replaceList = DuplicateFileHolder.convertResult(keepFiles.get(2), converter);
                List<String> keepList = DuplicateFileHolder.convertResult(keepFiles.get(1), converter);

                presenter.deleteFiles(replaceList, 2, response.to);
                presenter.deleteFiles(keepList, 1, response.to);
            }
        });
        dialog.setDescription("正在保存...");
        dialog.show();
    }

    @Override
    public void onMoveSuccess(CopyFilesResponseModel model) {
        // Ends the flow with RESULT_OK and closes the host activity.
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Mirrors moveTo but requires UPLOAD_Create or COPY on a FolderModel target before handing off
     * to the presenter's cutFiles.
     */
    public void copyTo(Object o) {
        if (o instanceof FolderModel) {
            FolderModel folderModel = (FolderModel) o;

            if (TextUtils.equals(folderModel.type, "3")) {
                App.showToast("你没有写入该文件夹的权限");
                return;
            }

            if (!folderModel.hasAccess(Access.UPLOAD_Create) && !folderModel.hasAccess(Access.COPY)) {
                App.showToast("你没有写入该文件夹的权限");
                return;
            }
        }
        presenter.cutFiles(folderList, fileList, o);
    }

    @Override
    public void onMoveFailure(CopyFilesResponseModel model) {
        // Ends the flow the same way as onMoveSuccess, with RESULT_OK.
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Guarded because the delegate only exists after initViews; it calls the no-argument
     * createFolder.
     */
    public void cancelFileTransfer() {
        if (fileDelegate != null) {
            fileDelegate.createFolder();
        }
    }
}
