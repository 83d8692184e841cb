/*
 * Reads the item through the AdapterView rather than by position, so any header rows the list adds
 * are accounted for. Only MyFile items act, each wrapped as a BasicDetailModel$AttachmentNew so
 * that CustomeDetailAttachmentView.clickFileAction handles it.
 */
package com.pelvara.oa.fragment;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;

import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.model.BasicDetailModel;
import com.pelvara.oa.views.CustomeDetailAttachmentView;

/**
 * A tap on a file of the file chooser opens it, or downloads it first.
 */
public class ChooseItemClickListener implements AdapterView.OnItemClickListener {

    private final MyFileCenterChooseFragment fragment;

    public ChooseItemClickListener(MyFileCenterChooseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof MyFile) {
            CustomeDetailAttachmentView.clickFileAction(new BasicDetailModel$AttachmentNew((MyFile) item), fragment.getActivity());
        }
    }
}
