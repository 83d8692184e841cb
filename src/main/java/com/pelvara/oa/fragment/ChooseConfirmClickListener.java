package com.pelvara.oa.fragment;

import android.view.View;

import com.pelvara.oa.dao.MyFile;

import java.util.ArrayList;

/**
 * Confirm of the file chooser returns the chosen files.
 */
public class ChooseConfirmClickListener implements View.OnClickListener {

    private final MyFileCenterChooseFragment fragment;

    public ChooseConfirmClickListener(MyFileCenterChooseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Copies selectedFiles into a new list, so later changes to the fragment's selection do
        // not alter what finishWithFiles receives.
        fragment.activity.finishWithFiles(new ArrayList<MyFile>(fragment.selectedFiles));
    }
}
