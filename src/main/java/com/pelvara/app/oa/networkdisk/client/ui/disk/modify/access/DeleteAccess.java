/*
 * Asks for confirmation before deleting a folder or file. On confirm, it passes the item to the
 * IAction listener's delete.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.view.dialog.CustomDialog;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class DeleteAccess extends BaseAccess implements IAccess{
    /**
     * Created on the first perform and reused afterwards, so later clicks only show it again
     * without rebuilding its texts or listener.
     */
    private CustomDialog confirmDialog;
    private IAction listener;

    public DeleteAccess(Context context, Object object, IAction actionListener){
        super(context,object,"删除");
        this.listener = actionListener;
    }
    @Override
    public void perform(Object data) {
        // The word for folder or file fills the format placeholder in both the title and message
        // strings. Any other type leaves it blank.
        String title = "";
        if (data instanceof FolderModel){
            title = "文件夹";
        }else if (data instanceof NetDiskFileModel){
            title = "文件";
        }
        if (null != confirmDialog) {
            confirmDialog.show();
        } else {
            confirmDialog = new CustomDialog(context, R.style.CustomerDialog);
            confirmDialog.show();
            String finalTitle = title;
            confirmDialog.setTitleText(context.getString(R.string.disk_delete_title, finalTitle));
            confirmDialog.setMessageText(context.getString(R.string.disk_delete_sub_title, finalTitle));
            confirmDialog.setBottomButtons("确定", "取消");
            confirmDialog.setButtonClickListener(new CustomDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(CustomDialog.ClickPosition position) {
                    // Only the RIGHT position triggers delete. With a null listener, confirming
                    // just writes the log line.
                    if (CustomDialog.ClickPosition.RIGHT == position) {
                        PelvaraLog.info("DeleteAccess","删除");
                        if (listener != null) {
                            listener.delete(data);
                        }
                    }

                }
            });
        }

    }
}
