/*
 * Screen showing the fixed layout of the account deregistration notice, with a toolbar and a title
 * taken from a string resource.
 */
package com.pelvara.lib.account.activity;

import android.os.Bundle;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;

/**
 * 《注销须知》
 */
public class LogOutDocActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout_doc);
        initToolbar();
        setTitle(R.string.auth_logout_doc);
    }
}
