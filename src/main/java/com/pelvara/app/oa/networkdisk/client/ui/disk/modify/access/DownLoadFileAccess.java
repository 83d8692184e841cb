/*
 * Saves a disk file or a recent-file record to the local download folder. It builds a DownloadFile
 * tagged with the item id and key_netdisk and hands it to NetDiskFileUtils.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.model.DownloadFile;
import com.pelvara.app.oa.networkdisk.model.NDRecentFileMetaDataDTO;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.utils.SDCardUtils;

public class DownLoadFileAccess extends BaseAccess implements IAccess{
    public DownLoadFileAccess(Context context,Object object){
    super(context,object,context.getString(R.string.folder_actionsheet_save_to_local));
}
@Override
public void perform(Object data) {
        if (data instanceof NetDiskFileModel){
        NetDiskFileModel item = (NetDiskFileModel)data;
        String downloadUrl;
        long fileSize = StringUtils.toLong(item.length);
        // Editable documents are fetched from a path built on the account's SSL base URL plus the
        // item id. Nothing separates the base from the path in the format, so the base must end
        // with a slash. Other files use their stored url.
        if (item.editable){
        downloadUrl = String.format("%1$syiqixie/download/document/%2$s", Account.getInstance().getSslHttpUrl(), item.id);
        }else {
        downloadUrl = item.url;
        }
        DownloadFile file = new DownloadFile(downloadUrl, item.name, SDCardUtils.getDownloadPath(), fileSize);
        file.setId(item.id);
        file.setKey("key_netdisk");
        NetDiskFileUtils.downloadFile(context, file, item);
        }else if (data instanceof NDRecentFileMetaDataDTO){
        NDRecentFileMetaDataDTO item = (NDRecentFileMetaDataDTO)data;
        DownloadFile file = new DownloadFile(item.url, item.name, SDCardUtils.getDownloadPath(), StringUtils.toLong(item.length));
        file.setId(item.id);
        file.setKey("key_netdisk");
        NetDiskFileUtils.downloadFile(context, file, item);
        }

        }
        }
