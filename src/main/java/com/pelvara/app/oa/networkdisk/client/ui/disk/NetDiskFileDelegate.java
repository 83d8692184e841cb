/*
 * Implements INetDiskFileDelegate by checking the current folder's access before starting folder
 * creation or showing the upload picker. setFolder must be called first, because createFolder,
 * createFolder(String) and showUploadMenu return silently while no folder is set. The upload
 * action sheet is built on the first allowed call and reused after that, and its items dismiss it
 * after opening the album or the file explorer. Context must be an Activity for openAlbum.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.CreateFolderActivity;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.fileexplorer.FileExplorer;

import java.util.ArrayList;
import java.util.List;

public class NetDiskFileDelegate implements INetDiskFileDelegate {
    private Context context;

    private FolderModel folder;

    private ActionSheetAlertDialog uploadDialog;

    public NetDiskFileDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void createFolder() {
        if (folder == null) {
            return;
        }

        // Level 0 folders skip the access check; deeper folders need UPLOAD_Create. The result
        // comes back under request code 204.
        if (folder.level > 0 && !folder.hasAccess(Access.UPLOAD_Create)) {
            Toast.makeText(context, context.getString(R.string.folder_authority_error), Toast.LENGTH_SHORT).show();
        } else {
            CreateFolderActivity.runActivityForResult(context, folder, 204);
        }
    }

    @Override
    public void setFolder(FolderModel folder) {
        this.folder = folder;
    }

    @Override
    public void createFolder(String parentFolderId) {
        if (folder == null) {
            return;
        }

        if (folder.level > 0 && !folder.hasAccess(Access.UPLOAD_Create)) {
            Toast.makeText(context, context.getString(R.string.folder_authority_error), Toast.LENGTH_SHORT).show();
        } else {
            // Passes the given string with the flag true alongside the current folder.
            CreateFolderActivity.runActivityForResult(context, folder, 204, true, parentFolderId);
        }
    }

    @Override
    public void openSettings() {
        NetDiskModule.getInstance().launch(context, "key_netdisk", 0);
    }

    @Override
    public void showUploadMenu() {
        if (folder == null) return;
        // Unlike createFolder, there is no level exemption here: a level 0 folder also needs
        // UPLOAD_Create.
        if (!folder.hasAccess(Access.UPLOAD_Create)) {
            Toast.makeText(context, "没有上传文件的权限", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reuses the cached sheet, so the items are built only once for each delegate.
        if (uploadDialog != null) {
            uploadDialog.show();
            return;
        }

        List<ActionSheetItem> actionSheetItems = new ArrayList<>();
        ActionSheetItem albumItem = new ActionSheetItem("相册", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                openAlbum();
                // Closes the sheet after starting the album so it is not showing when the user
                // comes back.
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }
            }
        });

        ActionSheetItem fileItem = new ActionSheetItem("手机文件", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                openFileExplorer();
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }
            }
        });

        actionSheetItems.add(albumItem);
        actionSheetItems.add(fileItem);

        uploadDialog = new ActionSheetAlertDialog(context, actionSheetItems, "上传文件");
        uploadDialog.show();
    }

    public void openAlbum() {
        try {
            // The cast throws ClassCastException if the context is not an Activity; a
            // SecurityException is turned into a toast and a log entry.
            PhotoUtils.openNetworkDiskAlbum((Activity) context);
        } catch (SecurityException e) {
            App.showToast("打开相册失败, 请检查微办公是否有访问媒体设备的权限~");
            PelvaraLog.error("DiskFileAdd", "", e);
        }
    }

    public void openFileExplorer() {
        FileExplorer.launchDefault(context);
    }
}
