/*
 * Shows a title and a text taken from the intent. Each numeric amount inside <em> tags is
 * reformatted with StringUtils.formatMoney before the text is rendered as HTML. onCreate binds
 * views and sets up the toolbar, then initData rewrites formatText, then initView shows it;
 * initView needs initData to have run first.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * 描述: 功能介绍详情页
 */
public class ApprovalFunctionDetailActivity extends BaseActivity {

    /**
     * Extra keys written by navApprovalFunctionDetailActivity and read in initData.
     */
    public static final String INTENT_TITLE = "_intent_title";
    public static final String INTENT_FORMAT = "_intent_format";

    String formatText;
    @BindView(R.id.content)
    TextView mContentView;


    private void initData() {
        if (getIntent() == null) {
            return;
        }

        if (getIntent().hasExtra(INTENT_FORMAT)) {
            formatText = getIntent().getStringExtra(INTENT_FORMAT);
        }

        if (getIntent().hasExtra(INTENT_TITLE)) {
            setTitle(getIntent().getStringExtra(INTENT_TITLE));
        }

        String startEmTag = "<em>";
        String endEmTag = "</em>";
        // startIndex moves past each tag once it is handled, and the loop ends when no <em>
        // remains after it.
        int startIndex = 0;
        while (true) {

            int tagIndex = formatText.indexOf(startEmTag, startIndex);
            if (tagIndex == -1) {
                break;
            }
            // the closing tag is searched from the previous position
            int endIndex = formatText.indexOf(endEmTag, startIndex);
            tagIndex = tagIndex + startEmTag.length();

            // The text between the tags is replaced only if it parses as a double; otherwise it is
            // left unchanged.
            String amountStr = formatText.substring(tagIndex, endIndex);
            try {
                Double.parseDouble(amountStr);
                String newOne = StringUtils.formatMoney(amountStr);

                // Only this tag's amount text is replaced.
                formatText = formatText.substring(0, tagIndex) + newOne
                        + formatText.substring(endIndex);

                // The replacement moves the closing tag by the length difference, so this lands
                // one past its '<'. Example: a 4-character amount becoming 8 characters moves the
                // tag 4 along, giving endIndex + 4 + 1.
                startIndex = endIndex + newOne.length() - amountStr.length() + 1;
            } catch (NumberFormatException nfe) {
                startIndex = endIndex + 1;
            }
        }
    }

    private void initView() {
        // StringUtils.toHtmlText converts the text before Html.fromHtml parses the markup,
        // including the <em> tags.
        mContentView.setText(Html.fromHtml(StringUtils.toHtmlText(formatText)));
    }

    public static void navApprovalFunctionDetailActivity(Context context, String title,
                                                         String format) {
        Intent intent = new Intent(context, ApprovalFunctionDetailActivity.class);
        intent.putExtra(INTENT_FORMAT, format);
        intent.putExtra(INTENT_TITLE, title);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_function_detal_activity_layout);
        ButterKnife.bind(this);
        initToolbar();
        initData();
        initView();
    }
}
