/*
 * Shows the text read from a scanned code and lets the user copy it to the clipboard. The text
 * arrives under TEXT_DATA, normally put there by runActivity. If it is null or empty, the content
 * view stays blank and a toast says no text was found. The copy button then passes that same empty
 * or null value on.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;

public class ZXingScanTextActivity extends BaseActivity {

    /**
     * Intent key shared by runActivity, which writes it, and onCreate, which reads it.
     */
    public static final String TEXT_DATA = "text_data";

    private String scannedText;

    @BindView(R.id.tv_content)
    TextView tv_content;

    /**
     * Bound through ButterKnife's OnClick to the R.id.tv_copy view when bind runs in onCreate.
     */
    @OnClick(R.id.tv_copy)
    public void copy(View view) {
        Utils.copyToClipboard(scannedText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_scan_text);
        initToolbar();
        ButterKnife.bind(this);
        setTitle(R.string.chat_scan_result);

        scannedText = getIntent().getStringExtra(TEXT_DATA);
        if (!TextUtils.isEmpty(scannedText)) {
            tv_content.setText(scannedText);
        } else {
            showToast("未发现文本");
        }
    }

    public static void runActivity(Context context, String text) {
        Intent intent = new Intent(context, ZXingScanTextActivity.class);
        intent.putExtra(TEXT_DATA, text);
        context.startActivity(intent);
    }
}
