/*
 * Previews a file. Editable disk files go straight to the editor screen, and everything else goes
 * to the shared file previewer with the net-disk source.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.access;

import android.content.Context;

import com.pelvara.app.oa.file.utils.OpenFiles;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit.NDFileEditActivity;
import com.pelvara.app.oa.networkdisk.model.NetDiskFileModel;
import com.pelvara.app.oa.networkdisk.utils.NetDiskFileUtils;
import com.pelvara.lib.account.model.Account;
import com.lanritor.file.model.CommonFileModel;
import com.pelvara.app.oa.file.model.FileSource;
import com.lanritor.file.model.PreviewParam;

public class PreviewFileAccess extends BaseAccess implements IAccess{
    public PreviewFileAccess(Context context, Object object){
    super(context,object,"预览");
}
@Override
public void perform(Object data) {
        String  title = "";
        if (data instanceof NetDiskFileModel){
        NetDiskFileModel item = (NetDiskFileModel)data;
        title = item.id;
        // Editable files open in the editor, and the preview is recorded against the current user.
        // The early return skips the previewer.
        if (item.editable){
            NDFileEditActivity.start(context,title,item.name);
            NetDiskFileUtils.recordPreview(Account.getInstance().getUserId(),title);
            return;
        }
        }

        PreviewParam param = PreviewParam.create();
        // Any input that reaches this point must be a CommonFileModel or the cast throws. The
        // title is the item id for disk files.
        param.addFile((CommonFileModel)data);

        param.setSource(FileSource.NET_DISK);
        param.setTitle(title);

        OpenFiles.previewFile(this.context, param);

        }
        }
