/*
 * Base for the menu operations. The constructor wraps the label in an ActionSheetItem with itself
 * as the click listener. A click runs perform on the stored model and then dismisses the dialog.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelvara.design.dialog.actionsheet.ActionSheetItem;

public abstract class BaseAccess implements IAccess,ActionSheetItem.OnSheetItemClickListener{
    public Context context;
    public Object model;
    public ActionSheetItem sheetItem;

    public BaseAccess(Context context,Object  model,String text){
        this.context = context;
        this.model = model;
        sheetItem = new ActionSheetItem(text, BaseAccess.this);
    }

    @Override
    public void onItemClick(View view,Dialog dialog) {
        perform(model);
        if(dialog != null){
            dialog.dismiss();
        }
    }
}
