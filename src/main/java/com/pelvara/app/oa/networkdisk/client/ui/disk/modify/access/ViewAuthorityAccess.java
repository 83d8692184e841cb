/*
 * Opens the permission view screen for a folder, forwarding the shared flag and sharedId captured
 * at construction.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.view.NDViewAuthorityActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;

public class ViewAuthorityAccess extends BaseAccess implements IAccess{
    boolean shared;
    String sharedId;

    public ViewAuthorityAccess(Context context, Object object,boolean isShared,String sharedId){
        super(context,object, "查看权限");
        this.shared = isShared;
        this.sharedId = sharedId;
    }

    @Override
    public void perform(Object data) {
        // There is no type check here, so a non-FolderModel argument throws at this cast.
        NDViewAuthorityActivity.runActivity(context,(FolderModel)data,shared,sharedId);
    }
}
