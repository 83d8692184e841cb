package com.pelvara.oa.mail.activity;

public class BaseActivity extends android.app.Activity {
}
