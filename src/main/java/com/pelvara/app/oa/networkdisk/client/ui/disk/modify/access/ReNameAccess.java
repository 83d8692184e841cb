/*
 * Opens the rename screen for the clicked folder or file with request code 206, using the same
 * activity for both types. Anything else is ignored.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create.DiskFolderRenameActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

public class ReNameAccess extends BaseAccess implements IAccess{
    public ReNameAccess(Context context, Object object){
    super(context,object,context.getString(R.string.folder_actionsheet_rename));
}
@Override
public void perform(Object data) {
        if (data instanceof FolderModel){
        FolderModel folder = (FolderModel)data;
        DiskFolderRenameActivity.runActivityForResult(context,folder,206);
        }else if (data instanceof NetDiskFileModel){
        NetDiskFileModel file = (NetDiskFileModel)data;
        DiskFolderRenameActivity.runActivityForResult(context,file,206);
        }

        }
        }
