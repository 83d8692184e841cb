/*
 * Builds and shows the long-press action sheet for a disk item, offering only the operations that
 * its access flags, folder level, creator and shared context allow. Each offered operation is a
 * BaseAccess subclass whose sheetItem is appended in a fixed order. The list then becomes a new
 * ActionSheetAlertDialog titled with the item name. The IAction is passed only to the delete and
 * pin items so they can report back to the host.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.BaseAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.CopyAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.DeleteAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.DownLoadFileAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.EditAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.IAction;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.MoveAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.PreviewFileAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.ReNameAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.SaveToNetDiskAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.SendContactFileAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.SettingAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.TopAccess;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access.ViewAuthorityAccess;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.List;

public class DiskUserAccess {
    private IAction action;
    /**
     * Only the latest menu is kept, so dismissDialog() closes that one alone.
     */
    private ActionSheetAlertDialog dismissDialog;
    private Context context;
    /**
     * These stay false and null with the two-argument constructor, which selects the non-shared
     * folder rules below.
     */
    private boolean isShared;
    private String sharedId;

    public DiskUserAccess(Context context, IAction action) {
        this.context = context;
        this.action = action;
    }

    public DiskUserAccess(Context context, IAction action, boolean isShared, String sharedId) {
        this.context = context;
        this.action = action;
        this.isShared = isShared;
        this.sharedId = sharedId;
    }

    /**
     * Does nothing when no menu was built yet or the latest one is already closed.
     */
    public void dismissDialog() {
        if (dismissDialog != null && dismissDialog.isShowing()) {
            dismissDialog.dismiss();
        }
    }

    /**
     * 显示文件权限
     */
    public void showFileMenu(NetDiskFileModel data) {
        // The menu order is send, save locally, preview, copy, move, rename, delete, edit, and
        // each is skipped without its access. The dialog is shown even if none qualify.
        if (data == null) return;
        PelvaraLog.debug("netdisk", data.toString());
        List<ActionSheetItem> itemList = new ArrayList<>();
        if (data.hasAccess(Access.DOWNLOAD)) {
            // Send to contact also needs the file to be non-editable.
            if (!data.editable) {
                itemList.add(new SendContactFileAccess(context, data).sheetItem);
            }
            itemList.add(new DownLoadFileAccess(context, data).sheetItem);
        }
        if (data.hasAccess(Access.PREVIEW)) {
            itemList.add(new PreviewFileAccess(context, data).sheetItem);
        }
        if (data.hasAccess(Access.COPY)) {
            itemList.add(new CopyAccess(context, data).sheetItem);
        }
        if (data.hasAccess(Access.MOVE)) {
            itemList.add(new MoveAccess(context, data).sheetItem);
        }
        if (data.hasAccess(Access.RENAME)) {
            itemList.add(new ReNameAccess(context, data).sheetItem);
        }
        if (data.hasAccess(Access.DELETE)) {
            itemList.add(new DeleteAccess(context, data, action).sheetItem);
        }
        if (data.hasAccess(Access.EDIT)) {
            itemList.add(new EditAccess(context, data).sheetItem);
        }
        dismissDialog = new ActionSheetAlertDialog(context, itemList, data.name);
        dismissDialog.show();
    }

    /**
     * 显示文件夹权限
     */
    public void showFolderMenu(FolderModel data) {
        if (data == null) return;
        PelvaraLog.debug("net_disk", data.toString());
        List<ActionSheetItem> itemList = new ArrayList<>();
        // View-permission is considered only without SETTING access, and only for a folder at
        // level 1 or below or in a shared listing. A folder with no creator info or with id "0"
        // then always qualifies.
        if (!data.hasAccess(Access.SETTING) && (data.level <= 1 || isShared)) {
            //如果不是我自己的根文件夹，要验证是否是我的文件夹
            if (data.creatorIdInfo == null || TextUtils.equals("0", data.id)) {
                itemList.add(new ViewAuthorityAccess(context, data, isShared, sharedId).sheetItem);
            } else if (!TextUtils.equals(data.creatorIdInfo.id, Account.getInstance().getUserId()) && (!isShared || (isShared && !TextUtils.isEmpty(sharedId)))) {
                // Otherwise the creator must be another user, and a shared listing needs a
                // sharedId. Example: a level 1, non-shared folder of another user gets the item,
                // while the user's own folder gets none.
                itemList.add(new ViewAuthorityAccess(context, data, isShared, sharedId).sheetItem);
            }
        }
        // Settings need SETTING access, the same level-or-shared test, and a non-empty sharedId
        // when shared.
        if (data.hasAccess(Access.SETTING) && (data.level <= 1 || isShared) && (!isShared || (isShared && !TextUtils.isEmpty(sharedId)))) {
            itemList.add(new SettingAccess(context, data, isShared, sharedId).sheetItem);
        }
        if (data.hasAccess(Access.COPY)) {
            itemList.add(new CopyAccess(context, data).sheetItem);
        }
        if (data.hasAccess(Access.MOVE)) {
            itemList.add(new MoveAccess(context, data).sheetItem);
        }
        // A folder at level 1 or below is renamable only when its creator is known and is not the
        // current user.
        if (data.hasAccess(Access.RENAME) && (data.level > 1 || (data.creatorIdInfo != null && !TextUtils.equals(data.creatorIdInfo.id, Account.getInstance().getUserId())))) {
            itemList.add(new ReNameAccess(context, data).sheetItem);
        }
        if (data.hasAccess(Access.DELETE)) {
            itemList.add(new DeleteAccess(context, data, action).sheetItem);
        }
        //只有一级目录和普通的文件夹才能置顶,2级不能置顶
        if (data.level <= 1 && !TextUtils.equals("2", data.type)) {
            // Only the label differs here; TopAccess calls setTop the same way for pin and unpin.
            if (data.topMarked) {
                itemList.add(new TopAccess(context, data, "取消置顶文件夹", action).sheetItem);
            } else {
                itemList.add(new TopAccess(context, data, "置顶文件夹", action).sheetItem);
            }
        }

        dismissDialog = new ActionSheetAlertDialog(context, itemList, data.name);

        // The dialog is stored even when empty but shown only when it has items. Otherwise a toast
        // reports that there are no permitted operations.
        if (itemList.size() > 0) {
            dismissDialog.show();
        } else {
            Toast.makeText(context, "你没有相关操作权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示普通的文件
     */
    public void showCommonFileMenu(CommonFileModel data) {
        if (data == null) return;
        List<ActionSheetItem> itemList = new ArrayList<>();
        // No access checks apply here. The save-to-disk item is built first but added last, after
        // send (non-editable files only) and save locally.
        BaseAccess save = new SaveToNetDiskAccess(context, data);
        if (!data.editable) {
            itemList.add(new SendContactFileAccess(context, data).sheetItem);
        }
        itemList.add(new DownLoadFileAccess(context, data).sheetItem);
        itemList.add(save.sheetItem);
        dismissDialog = new ActionSheetAlertDialog(context, itemList, data.name);
        dismissDialog.show();
    }
}
