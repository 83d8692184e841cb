/*
 * Pins or unpins a folder through IAction.setTop; the menu label is supplied by the caller.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;
import android.widget.Toast;

import com.pelvara.app.oa.networkdisk.model.FolderModel;

public class TopAccess extends BaseAccess implements IAccess{
    private IAction action;
    public TopAccess(Context context, Object object,String text,IAction action){
        super(context,object,text);
        this.action = action;
    }

    @Override
    public void perform(Object data) {


        // Only a folder with a non-null id is passed on; anything else shows a state-error toast.
        if (data instanceof FolderModel && ((FolderModel)data).id != null){
            action.setTop(data);
        }else {
            Toast.makeText(context,"状态异常",Toast.LENGTH_SHORT).show();
        }
    }
}
