/*
 * Stacks one detail view per associate type in a vertical list, with 10dp transparent gaps between
 * them. updateAssociateType is the entry point. When a type has no data, it detaches that type's
 * view. Otherwise it has the type refresh its own view and attaches the view once.
 */
package com.pelvara.app.oa.associate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvara.app.oa.associate.model.AssociateType;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.Utils;

public class AssociateDetailViewImpl extends LinearLayout implements IAssociateDetailView {

    public AssociateDetailViewImpl(Context context) {
        this(context, null);
    }

    public AssociateDetailViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssociateDetailViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        // A transparent drawable with a 10dp height gives spacing only; SHOW_DIVIDER_MIDDLE |
        // SHOW_DIVIDER_END places the gap between children and after the last one.
        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setColor(Color.TRANSPARENT);
        dividerDrawable.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dp2px(10.0f));
        setDividerDrawable(dividerDrawable);
        setShowDividers(SHOW_DIVIDER_MIDDLE | SHOW_DIVIDER_END);
    }

    @Override
    public void clearAllViews() {
        removeAllViews();
    }

    @Override
    public void updateAssociateType(AssociateType type, boolean animate) {
        // Null or empty data means the type has nothing to show, so its view is detached instead
        // of refreshed.
        if (type.getData() == null || type.getData().isEmpty()) {
            removeView(type.detailView);
            return;
        }
        boolean findInChildren = false;
        // Identity scan of the current children. The refresh below runs either way, but addView
        // runs only when the view is absent, because adding a view that already has this parent
        // would throw.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            if (getChildAt(i) == type.detailView) {
                findInChildren = true;
                break;
            }
        }
        type.updateDetailView(getContext(), type, animate);
        if (!findInChildren) {
            addView(type.detailView);
        }
    }

    @Override
    public AssociateDetailViewImpl getView() {
        return this;
    }
}
