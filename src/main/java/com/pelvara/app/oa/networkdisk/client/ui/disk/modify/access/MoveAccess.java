/*
 * Offers a move item that hands the single clicked folder or file to NetDiskModule's move, which
 * takes separate folder and file lists.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.pelvara.app.oa.networkdisk.model.FolderModel;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

import java.util.ArrayList;
import java.util.List;

public class MoveAccess extends BaseAccess implements IAccess{
    public MoveAccess(Context context, Object object) {
        super(context, object, "移动");
    }

    @Override
    public void perform(Object data) {
        // Works like CopyAccess: the item goes in the list for its type, the other list is passed
        // empty, and other types are ignored.
        if (data instanceof FolderModel){
            List<FolderModel> folderModels = new ArrayList<>();
            folderModels.add((FolderModel)data);
            NetDiskModule.getInstance().move(context,folderModels,new ArrayList<NetDiskFileModel>());
        }else if (data instanceof NetDiskFileModel){
            List<NetDiskFileModel> fileModels = new ArrayList<>();
            fileModels.add((NetDiskFileModel)data);
            NetDiskModule.getInstance().move(context,new ArrayList<FolderModel>(),fileModels);
        }
    }
}
