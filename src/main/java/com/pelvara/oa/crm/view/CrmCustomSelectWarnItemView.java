/*
 * Select row that can show a warning icon to the right of its title while its content is empty.
 * The drawable is loaded once and sized to a 14dp square, and setContent shows or hides it. Every
 * icon change is skipped while the enabled flag is false, which is its default.
 */
package com.pelvara.oa.crm.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.sdk.utils.DensityUtils;

public class CrmCustomSelectWarnItemView extends CrmCustomSelectItemSingleView {
    private TextView mTvTitle;
    private Drawable mIconWarn;
    private boolean mIconWarnEnabled;

    public CrmCustomSelectWarnItemView(Context context, AttributeSet set) {
        super(context, set);
        mTvTitle = findViewById(R.id.title);
        mIconWarn = getResources().getDrawable(2130838012);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are set here
        // before it is attached.
        mIconWarn.setBounds(0, 0, DensityUtils.dp2px(getContext(), 14.0F), DensityUtils.dp2px(getContext(), 14.0F));
        // The enabled flag is still false at this point, so this call changes nothing. After
        // setIconWarnEnabled(true), the icon appears on the next setContent with empty content or
        // on an explicit showIconWarn.
        showIconWarn();
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
        if (TextUtils.isEmpty(content)) {
            showIconWarn();
        } else {
            hideIconWarn();
        }
    }

    public void showIconWarn() {
        if (mIconWarnEnabled) {
            mTvTitle.setCompoundDrawables(null, null, mIconWarn, null);
            mTvTitle.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 8.0F));
        }
    }

    public void hideIconWarn() {
        if (mIconWarnEnabled) {
            mTvTitle.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Setting the flag alone does not redraw the title. Disabling it while the icon is shown
     * leaves the icon in place, because hideIconWarn then does nothing.
     */
    public void setIconWarnEnabled(boolean enabled) {
        mIconWarnEnabled = enabled;
    }
}
