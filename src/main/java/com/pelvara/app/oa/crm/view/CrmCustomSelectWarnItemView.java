/*
 * Extends the shared single-line select row with a warning icon drawn right of the title while the
 * content is empty. The icon shows only after setIconWarnEnabled(true); from then on each
 * setContent call shows it for empty content and hides it otherwise.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.selectitem.SelectItemSingleView;
import com.pelvara.lib.sdk.utils.Utils;

public class CrmCustomSelectWarnItemView extends SelectItemSingleView {

    private TextView mTvTitle;
    private Drawable mIconWarn;
    private boolean mIconWarnEnabled;

    public CrmCustomSelectWarnItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTvTitle = findViewById(R.id.tv_title);
        mIconWarn = getResources().getDrawable(R.drawable.icon_warn);
        if (!isInEditMode()) {
            // setCompoundDrawables uses the drawable's own bounds, so they are set here to 14 dp
            // square; the step is skipped in the layout editor preview.
            mIconWarn.setBounds(0, 0, Utils.dp2px(14.0F), Utils.dp2px(14.0F));
        }

        showIconWarn();
    }

    public void hideIconWarn() {
        // Until the flag is set, both hiding and showing return at once and leave the title
        // untouched.
        if (!mIconWarnEnabled) {
            return;
        }
        mTvTitle.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        // TextUtils.isEmpty does not trim, so null or "" shows the icon while " " hides it.
        if (TextUtils.isEmpty(content)) {
            showIconWarn();
        } else {
            hideIconWarn();
        }
    }

    public void setIconWarnEnabled(boolean iconWarnEnabled) {
        this.mIconWarnEnabled = iconWarnEnabled;
    }

    public void showIconWarn() {
        if (!mIconWarnEnabled) {
            return;
        }
        mTvTitle.setCompoundDrawables(null, null, mIconWarn, null);
        mTvTitle.setCompoundDrawablePadding(Utils.dp2px(8.0F));
    }
}
