/*
 * Holds a single pending network-disk file choice for approval forms. chooseFiles records the
 * target form field and callback, then opens the chooser. The host later passes the picked files
 * to onFilesSelected, which forwards them with that field. Only the most recent chooseFiles call
 * is remembered, and INetDiskProxy lets components reach the host's proxy.
 */
package com.pelvara.app.oa.approval.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelvara.app.oa.networkdisk.NetDiskModule;
import com.lanritor.file.model.CommonFileModel;

import java.util.List;

/**
 * 网盘代理
 * 审批模块用于打开网盘选择文件
 */

public class NetDiskProxy {
    private Context context;
    private String selectedFormField;
    private INetDiskChoose chooseCallback;

    public interface INetDiskChoose {
        void onFilesChosen(String formField, List<CommonFileModel> files);
    }

    public interface INetDiskProxy {
        NetDiskProxy getNetDiskProxy();
    }

    public NetDiskProxy(Context context) {
        this.context = context;
    }

    public void chooseFiles(String formField, List<CommonFileModel> selectedFiles, INetDiskChoose chooseCallback) {
        this.selectedFormField = formField;
        this.chooseCallback = chooseCallback;
        NetDiskModule.getInstance().openFileChooser(context, selectedFiles, 8);
    }

    public void onFilesSelected(List<CommonFileModel> selectedFiles) {
        // Ignored when no files arrive or nothing is pending. The field and callback are kept
        // after delivery, so a repeated call delivers again to the same field.
        if (selectedFiles == null || chooseCallback == null) {
            return;
        }
        if (selectedFormField == null || TextUtils.isEmpty(selectedFormField)) {
            return;
        }
        chooseCallback.onFilesChosen(selectedFormField, selectedFiles);
    }

}
