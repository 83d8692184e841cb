package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvara.oa.approval.element.ApprovalElementHolder;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.fragment.MyFileCenterChooseFragment;
import com.pelvara.oa.sdk.event.EventBus;

import java.util.ArrayList;

/**
 * Picks files from the user's file centre, at most "_intent_max_num" (8 by default), starting
 * from the files in "mfilechoose". The choice comes back as "mfilechoose" and, for the form
 * element with "_key", as a FileSelectEvent.
 */
public class FileChooseActivity extends BaseActivity {

    private String key;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getStringExtra("_key");
        if (savedInstanceState == null) {
            MyFileCenterChooseFragment fragment = new MyFileCenterChooseFragment();
            fragment.setSingleMode();
            fragment.setMaxCount(getIntent().getIntExtra("_intent_max_num", 8));
            fragment.setInitFiles((ArrayList<MyFile>) getIntent().getSerializableExtra("mfilechoose"));
            fragment.setTargetId(getIntent().getStringExtra("targetId"));
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    public final void finishWithFiles(ArrayList<MyFile> files) {
        Intent data = new Intent();
        data.putExtra("mfilechoose", files);
        setResult(RESULT_OK, data);
        if (!TextUtils.isEmpty(key)) {
            EventBus.getDefault().post(new ApprovalElementHolder.FileSelectEvent(key, files));
        }
        finish();
    }
}
