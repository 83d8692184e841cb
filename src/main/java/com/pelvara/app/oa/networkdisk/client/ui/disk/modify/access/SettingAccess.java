/*
 * Opens the folder permission settings screen with request code 205, passing along the shared flag
 * and sharedId given at construction.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.client.ui.disk.setting.DiskFolderSettingActivity;
import com.pelvara.app.oa.networkdisk.model.FolderModel;

public class SettingAccess extends BaseAccess implements IAccess{
    private boolean isShared;
    private String sharedId;
    public SettingAccess(Context context, FolderModel configModel,boolean isShared,String sharedId){
        super(context,configModel,"设置权限");
        this.isShared = isShared;
        this.sharedId = sharedId;
    }

    @Override
    public void perform(Object data) {
    if (data instanceof FolderModel){
        // The type check is on the argument, but the screen receives the stored model. BaseAccess
        // passes the same object for both.
        DiskFolderSettingActivity.runActivityForResult(context,(FolderModel)model, 205,isShared,sharedId);
        }


        }
        }
