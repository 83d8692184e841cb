/*
 * Opens a disk file in the online editor when it is editable, and otherwise shows a toast saying
 * online editing is not supported. Non-file types are ignored.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit.NDFileEditActivity;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;

public class EditAccess extends BaseAccess implements IAccess{
    public EditAccess(Context context, Object object){
    super(context,object,"在线编辑");
}
@Override
public void perform(Object data) {
        if (data instanceof NetDiskFileModel){
        NetDiskFileModel item = (NetDiskFileModel)data;
        if (item.editable){
            NDFileEditActivity.start(context,item.id,item.name);
        }else {
            Toast.makeText(context,"此文件不支持在线编辑～",Toast.LENGTH_SHORT).show();
        }
        }
        }
        }
