package com.pelvara.oa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelvara.oa.dao.MyFile;

import java.util.ArrayList;

/**
 * Confirm of the file centre (when it offers a choice) returns the chosen files.
 */
public class ConfirmClickListener implements View.OnClickListener {

    private final MyFileCenterFragment fragment;

    public ConfirmClickListener(MyFileCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putExtra("mfilechoose", new ArrayList<MyFile>(fragment.selectedFiles));
        fragment.activity.setResult(Activity.RESULT_OK, data);
        fragment.activity.finish();
    }
}
