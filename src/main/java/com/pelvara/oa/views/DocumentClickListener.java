/*
 * On a tap, turns a search-result file JSON object into an attachment model and hands it to
 * CustomeDetailAttachmentView.clickFileAction, using the group view's context. That call decides
 * whether the file opens or downloads.
 */
package com.pelvara.oa.views;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;

import android.view.View;

import com.pelvara.oa.model.BasicDetailModel;
import com.pelvara.oa.util.JsonUtils;

import org.json.JSONObject;

/**
 * A document found by the search opens, or downloads first.
 */
public class DocumentClickListener implements View.OnClickListener {

    private final SearchResultGroupView view;
    private final JSONObject file;

    public DocumentClickListener(SearchResultGroupView view, JSONObject file) {
        this.view = view;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        // Only id, name, length and url are copied from the JSON, each read through
        // JsonUtils.getString.
        BasicDetailModel$AttachmentNew attachment = new BasicDetailModel$AttachmentNew();
        attachment.id = JsonUtils.getString(file, "id");
        attachment.name = JsonUtils.getString(file, "name");
        attachment.length = JsonUtils.getString(file, "length");
        attachment.url = JsonUtils.getString(file, "url");
        CustomeDetailAttachmentView.clickFileAction(attachment, view.getContext());
    }
}
