package com.pelvara.oa.views;

import com.google.gson.reflect.TypeToken;
import com.pelvara.oa.model.MyFileModel;

import java.util.List;

/**
 * Gson type of the file list a ApprovalCatogoryView reads from a form value.
 */
public class AttachmentListType extends TypeToken<List<MyFileModel>> {

    public AttachmentListType(ApprovalCatogoryView view) {
    }
}
