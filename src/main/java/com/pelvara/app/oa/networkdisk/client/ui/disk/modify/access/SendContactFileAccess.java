/*
 * Forwards a file to a chat contact. It stores the file and forward type 2 on the shared
 * MessageAction singleton, then opens a single-select contact picker built from the visible chat
 * ids.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.chat.db.ChatListManager;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.file.model.CommonFileModel;

public class SendContactFileAccess extends BaseAccess{

    public SendContactFileAccess(Context context, CommonFileModel configModel) {
        super(context,configModel,context.getString(R.string.folder_actionsheet_sendmessage));
    }


    @Override
    public void perform(Object data) {
        if (data instanceof  CommonFileModel){
            CommonFileModel fileData =(CommonFileModel)data;
            // The forward state is written before the picker is launched.
            MessageAction.getInstance().forwardType = 2;
            MessageAction.getInstance().forwardFile = fileData;
            ContactBookParam param = ContactBookParam.buildSingleSelectForForword("选择联系人", ChatListManager.getInstance().getVisibleChatIds(), MessageAction.buildISelect());
            ContactBookActivity.runActivity(context, param, false);
        }

    }
}
