/*
 * Lets the user edit an HTML mail body in a rich editor. The body is passed in and out through
 * App's shared data slot keyed by this class, not through intent extras, and the caller reads the
 * edited HTML back from that slot after RESULT_OK.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.view.RichEditor;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.App;

public class EditOriginalActivity extends EmailBaseActivity {
    private static String titleExtraKey = "_title";
    private RichEditor richEditor;

    /**
     * 进编辑页面，编辑的原邮件正文
     */
    public static void startAction(Activity activity,String title, String content) {
        // The content must be stored before the activity starts, because onCreate reads it.
        // Request code 110 identifies the returned result.
        App.putData(EditOriginalActivity.class, content);
        Intent intent = new Intent(activity, EditOriginalActivity.class);
        intent.putExtra(titleExtraKey, title);
        activity.startActivityForResult(intent, 110);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_original_email);

        setNaviRightListener(getString(R.string.email_ok), new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent();
                // 编辑后的正文存回同一个键，由调用方读取
                App.putData(EditOriginalActivity.class, richEditor.getHtml());
                // The result intent is empty; the caller must read the HTML from the shared slot.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setNaviTitle(getIntent().getStringExtra(titleExtraKey));
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Back finishes without setResult, so the caller gets RESULT_CANCELED and the slot
                // still holds the content it put there.
                finish();
            }
        });

        richEditor = findViewById(R.id.re_content);
        richEditor.setHtml((String) App.getData(EditOriginalActivity.class));
    }
}
