/*
 * Saves a plain CommonFileModel to the network disk by passing it as a one-item list to
 * NetDiskModule's saveToNetDisk, with an empty first list. Other types are ignored.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.lanritor.file.model.CommonFileModel;

import java.util.ArrayList;
import java.util.List;

public class SaveToNetDiskAccess extends BaseAccess implements IAccess{
    public SaveToNetDiskAccess(Context context, Object object){
    super(context,object,"保存到网盘");
}

@Override
public void perform(Object data) {

        if (data instanceof CommonFileModel){
        List<CommonFileModel> commonFileModelList = new ArrayList<>();
        commonFileModelList.add((CommonFileModel)data);
        NetDiskModule.getInstance().saveToNetDisk(context,new ArrayList<>(),commonFileModelList);
        }

        }
        }
