package com.pelvara.oa;

import android.os.Bundle;

import com.pelvara.oa.fragment.MyFileCenterFragment;

/**
 * The files of a chat or group ("type", "targetId"), listed by date; the "title" extra names the
 * screen.
 */
public class FileCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("title")) {
            super.setTitle(getIntent().getStringExtra("title"));
        }
        if (savedInstanceState == null) {
            MyFileCenterFragment fragment = new MyFileCenterFragment();
            Bundle args = new Bundle();
            args.putInt("_type", getIntent().getIntExtra("type", 0));
            args.putString("_targetid", getIntent().getStringExtra("targetId"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
