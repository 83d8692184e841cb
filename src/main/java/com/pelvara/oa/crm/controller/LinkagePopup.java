package com.pelvara.oa.crm.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvara.oa.sdk.utils.DensityUtils;

/**
 * The drop-down window of TextTwoLinkageController: full width, 300dp high, closed by a tap
 * outside.
 */
class LinkagePopup extends PopupWindow {

    LinkagePopup(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtils.dpToPx(context, 300));
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }
}
