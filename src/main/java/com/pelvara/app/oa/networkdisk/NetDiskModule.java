/*
 * Single entry point through which other modules open network-disk screens. Most methods build an
 * Intent for NetWorkDiskActivity through createIntent, give it an integer "action" extra plus the
 * folder, file-list or path extras that action reads, and start it. The selection and pick
 * variants use startActivityForResult with a fixed request code, so the outcome reaches the
 * caller's onActivityResult. Editing and the transfer list instead hand off to NDFileEditActivity
 * and TransmissionListActivity. The block of methods after instance() only forwards to the
 * interface methods under other names.
 */
package com.pelvara.app.oa.networkdisk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit.NDFileEditActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * 网盘外部接口
 */

public class NetDiskModule implements INetDiskModule {
    /**
     * Created by getInstance() on first use and then reused. The class keeps no other state, so
     * every call works only from its arguments.
     */
    private static NetDiskModule instance;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }

    public interface DiskIntentKey {
    }

    public static NetDiskModule getInstance() {
        if (instance == null) {
            instance = new NetDiskModule();
        }
        return instance;
    }

    /**
     * intent抽取公共方法
     */
    private Intent createIntent(Context context) {
        // Every NetWorkDiskActivity launch goes through here, so the receiving screen tells
        // requests apart by the "action" extra rather than by the intent's target.
        return new Intent(context, NetWorkDiskActivity.class);
    }

    @Override
    public void startChatDisk(Context context, String title, String groupId) {
        // A null context makes the call a silent no-op. The same guard opens each launcher below
        // except editOrPreviewFile and the two transfer-list methods, which show a toast instead.
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);

        // Action 802 travels with the group id and title extras. It is started without a result,
        // so nothing comes back to the caller.
        intent.putExtra("action", 802);
        intent.putExtra("chat_group_single", groupId);
        intent.putExtra("chat_title_key", title);

        context.startActivity(intent);
    }

    /**
     * Uses the same chooser action 801 as startFileChooser, but opens inside the given folder
     * (type_folder plus bundle) and replies under 209 instead of 208. A null checkedFileList is
     * passed through unchanged here. context must be an Activity, because the result launch casts
     * it.
     */
    @Override
    public void startFileChooserWithFolder(Context context, List<CommonFileModel> checkedFileList, FolderModel folder, int maxChooseSize) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);
        intent.putExtra("action", 801);
        intent.putExtra("type_folder", true);
        // The cast needs the runtime list to implement Serializable, which ArrayList does. Any
        // other list type throws ClassCastException at this line.
        intent.putExtra("checked_file_list", (Serializable) checkedFileList);
        intent.putExtra("max_choose_size", maxChooseSize);
        intent.putExtra("bundle", folder);

        ((Activity) context).startActivityForResult(intent, 209);
    }

    @Override
    public void startFileChooser(Context context, List<CommonFileModel> checkedFileList, int maxChooseSize) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);
        intent.putExtra("action", 801);

        // A null selection becomes an empty ArrayList, so this chooser always receives a list
        // under checked_file_list.
        if (checkedFileList == null) {
            intent.putExtra("checked_file_list", new ArrayList<CommonFileModel>());
        } else {
            intent.putExtra("checked_file_list", (Serializable) checkedFileList);
        }
        intent.putExtra("max_choose_size", maxChooseSize);

        ((Activity) context).startActivityForResult(intent, 208);
    }

    /**
     * Opens action 807 inside currentFolder with request code 304. startSelectFoldersAndFiles
     * sends the same action without a folder and uses 303, so the request code tells the caller
     * which entry produced the result.
     */
    @Override
    public void startSelectFolderAndFiles(Context context, FolderModel currentFolder, List<FolderModel> folderList, List<NetDiskFileModel> fileList) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);
        intent.putExtra("bundle", currentFolder);
        intent.putExtra("type_folder", true);
        intent.putExtra("action", 807);

        intent.putExtra("folder_list", (Serializable) folderList);
        intent.putExtra("file_list", (Serializable) fileList);
        ((Activity) context).startActivityForResult(intent, 304);
    }

    @Override
    public void startSelectFoldersAndFiles(Context context, List<FolderModel> folderList, List<NetDiskFileModel> fileList) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);
        intent.putExtra("action", 807);

        intent.putExtra("folder_list", (Serializable) folderList);
        intent.putExtra("file_list", (Serializable) fileList);
        ((Activity) context).startActivityForResult(intent, 303);
    }

    /**
     * Action 800 carries the folder in "bundle". openRoot sends 800 with no folder extras, and
     * openFolderFromSearch uses 803 plus the from_search flag.
     */
    @Override
    public void openFolder(Context context, FolderModel folder) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);

        intent.putExtra("type_folder", true);
        intent.putExtra("action", 800);
        intent.putExtra("bundle", folder);

        context.startActivity(intent);
    }

    @Override
    public void openFolderFromSearch(Context context, FolderModel folder) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);

        intent.putExtra("type_folder", true);
        intent.putExtra("action", 803);
        intent.putExtra("bundle", folder);
        intent.putExtra("from_search", true);

        context.startActivity(intent);
    }

    @Override
    public void openRoot(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);
        intent.putExtra("action", 800);
        context.startActivity(intent);
    }

    /**
     * The action 806 counterpart of the 807 pair. With a current folder it replies under 302;
     * startSelectFilesForResult sends no folder and replies under 301.
     */
    @Override
    public void startSelectFolderFilesForResult(Context context, FolderModel currentFolder,
                                         List<FolderModel> folderList, List<NetDiskFileModel> fileList) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);
        intent.putExtra("bundle", currentFolder);
        intent.putExtra("type_folder", true);
        intent.putExtra("action", 806);
        intent.putExtra("folder_list", (Serializable) folderList);
        intent.putExtra("file_list", (Serializable) fileList);

        ((Activity) context).startActivityForResult(intent, 302);
    }

    @Override
    public void startSelectFilesForResult(Context context, List<FolderModel> folderList, List<NetDiskFileModel> fileList) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);
        intent.putExtra("action", 806);

        intent.putExtra("folder_list", (Serializable) folderList);
        intent.putExtra("file_list", (Serializable) fileList);

        ((Activity) context).startActivityForResult(intent, 301);
    }

    /**
     * A null or non-editable model only produces a toast. A NetDiskFileModel also needs
     * Access.PREVIEW before NDFileEditActivity opens. Any other CommonFileModel subtype opens
     * without an access check.
     */
    @Override
    public void editOrPreviewFile(Context context, CommonFileModel model) {
        if (model == null || !model.editable) {
            App.showToast("参数错误，无法在线编辑或预览此文件");
            return;
        }
        if (model instanceof NetDiskFileModel) {
            if (((NetDiskFileModel) model).hasAccess(Access.PREVIEW)) {
                NDFileEditActivity.start(context, model.id, model.name);
            } else {
                App.showToast("没有预览该文件的权限，请联系管理员～");
            }
        } else {
            NDFileEditActivity.start(context, model.id, model.name);
        }
    }

    /**
     * Opens action 804 inside currentFolder, with local path strings under folder_path_list.
     * Request code 305 is shared with startPathListPick and startFolderFileList, so a result under
     * 305 can come from any of the three.
     */
    @Override
    public void startFolderPathPick(Context context, FolderModel currentFolder, List<String> pathList) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);
        intent.putExtra("bundle", currentFolder);
        intent.putExtra("type_folder", true);
        intent.putExtra("action", 804);
        intent.putExtra("folder_path_list", (Serializable) pathList);

        ((Activity) context).startActivityForResult(intent, 305);
    }

    /**
     * Uses the same action 804 and folder extras as startFolderPathPick, but carries folder and
     * file model lists instead of paths and replies under its own code, 306.
     */
    public void startFolderFileSelectForResult(Context context, FolderModel currentFolder, List<FolderModel> folderList, List<NetDiskFileModel> fileList) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);
        intent.putExtra("bundle", currentFolder);
        intent.putExtra("type_folder", true);
        intent.putExtra("action", 804);
        intent.putExtra("folder_list", (Serializable) folderList);
        intent.putExtra("file_list", (Serializable) fileList);

        ((Activity) context).startActivityForResult(intent, 306);
    }

    @Override
    public void startPathListPick(Context context, List<String> pathList) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);
        intent.putExtra("action", 804);
        intent.putExtra("folder_path_list", (Serializable) pathList);

        ((Activity) context).startActivityForResult(intent, 305);
    }

    @Override
    public void startFolderFileList(Context context, List<FolderModel> folderList, List<CommonFileModel> fileList) {
        if (context == null) {
            return;
        }
        Intent intent = createIntent(context);
        intent.putExtra("action", 804);
        intent.putExtra("folder_list", (Serializable) folderList);
        intent.putExtra("file_list", (Serializable) fileList);

        ((Activity) context).startActivityForResult(intent, 305);
    }

    /**
     * A null context shows an error toast instead of returning silently. Otherwise
     * TransmissionListActivity builds and starts its own intent.
     */
    @Override
    public void startTransmissionList(Context context, String title, int currentState) {
        if (context == null) {
            App.showToast("参数错误");
            return;
        }
        TransmissionListActivity.startActivity(context, title, currentState);
    }

    /**
     * The caller picks the request code here, unlike the fixed codes used by the
     * NetWorkDiskActivity launchers.
     */
    @Override
    public void startTransmissionListForResult(Activity activity, String title, int currentState, int requestCode) {
        if (activity == null) {
            App.showToast("参数错误");
            return;
        }
        TransmissionListActivity.startActivityForResult(activity, title, currentState, requestCode);
    }

    /**
     * Alias for getInstance(); both return the same shared object.
     */
    public static NetDiskModule instance() {
        return getInstance();
    }

    public void openNetDisk(Context context) {
        openRoot(context);
    }

    public void openFolderDetail(Context context, FolderModel folder) {
        openFolderFromSearch(context, folder);
    }

    /**
     * 选择网盘中的目标文件夹，把文件保存进去
     */
    public void saveToNetDisk(Context context, List<FolderModel> folderList, List<CommonFileModel> fileList) {
        startFolderFileList(context, folderList, fileList);
    }

    public void saveFilesToNetDisk(Context context, List<FolderModel> folderList, List<CommonFileModel> fileList) {
        startFolderFileList(context, folderList, fileList);
    }

    /**
     * 选择网盘中的目标文件夹，把本地文件上传进去
     */
    public void saveToNetDisk(Context context, List<String> pathList) {
        startPathListPick(context, pathList);
    }

    public void openFileChooser(Context context, List<CommonFileModel> checkedFileList, int maxChooseSize) {
        startFileChooser(context, checkedFileList, maxChooseSize);
    }

    public void selectFiles(Context context, List<CommonFileModel> checkedFileList, int maxChooseSize) {
        startFileChooser(context, checkedFileList, maxChooseSize);
    }

    public void openChooseFiles(Context context, List<CommonFileModel> checkedFileList, FolderModel folder, int maxChooseSize) {
        startFileChooserWithFolder(context, checkedFileList, folder, maxChooseSize);
    }

    public void chooseFilesInFolder(Context context, List<CommonFileModel> checkedFileList, FolderModel folder, int maxChooseSize) {
        startFileChooserWithFolder(context, checkedFileList, folder, maxChooseSize);
    }

    public void openEditableFile(Context context, CommonFileModel model) {
        editOrPreviewFile(context, model);
    }

    /**
     * copy forwards to the 807 selection with no folder (request 303), and move forwards to the
     * 806 selection with no folder (request 301).
     */
    public void copy(Context context, List<FolderModel> folderList, List<NetDiskFileModel> fileList) {
        startSelectFoldersAndFiles(context, folderList, fileList);
    }

    public void move(Context context, List<FolderModel> folderList, List<NetDiskFileModel> fileList) {
        startSelectFilesForResult(context, folderList, fileList);
    }

    /**
     * The raw List cast lets a list of any CommonFileModel subtype reach a parameter typed
     * List<NetDiskFileModel>. Because of erasure, the cast neither converts nor checks any
     * element.
     */
    public void openCopyTo(Context context, FolderModel currentFolder, List<FolderModel> folderList, List<? extends CommonFileModel> fileList) {
        startSelectFolderAndFiles(context, currentFolder, folderList, (List) fileList);
    }

    public void openMoveTo(Context context, FolderModel currentFolder, List<FolderModel> folderList, List<? extends CommonFileModel> fileList) {
        startSelectFolderFilesForResult(context, currentFolder, folderList, (List) fileList);
    }

    public void openUploadPaths(Context context, FolderModel currentFolder, List<String> pathList) {
        startFolderPathPick(context, currentFolder, pathList);
    }

    public void openUploadTo(Context context, FolderModel currentFolder, List<FolderModel> folderList, List<? extends CommonFileModel> fileList) {
        startFolderFileSelectForResult(context, currentFolder, folderList, (List) fileList);
    }

    /**
     * Overloaded on Context versus Activity. Only the Activity form takes a request code and
     * returns a result.
     */
    public void openTransferList(Context context, String title, int currentState) {
        startTransmissionList(context, title, currentState);
    }

    public void openTransferList(Activity activity, String title, int currentState, int requestCode) {
        startTransmissionListForResult(activity, title, currentState, requestCode);
    }

    /**
     * Same as openTransferList(Context, String, int).
     */
    public void launch(Context context, String title, int currentState) {
        startTransmissionList(context, title, currentState);
    }
}
