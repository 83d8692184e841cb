/*
 * Shows a bottom sheet listing three locating vendors plus a cancel row; each vendor row reports
 * its vendor code to the listener. The rows are kept so that setSelectedVendor can later recolour
 * and tick the one matching a code. When a listener is set, a vendor tap does not close the sheet,
 * so closing is left to the listener.
 */
package com.pelvara.oa.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.R;

/**
 * Picks the locating vendor: 1 "高德定位", 2 "百度定位", 4 "腾讯定位". The selected one is marked;
 * a tap calls listener.onMapVendorSelected(vendor) (the listener closes the sheet).
 */
public class MapTypeDialog extends BaseDialog {

    public static final int VENDOR_AMAP = 1;
    public static final int VENDOR_BAIDU = 2;
    public static final int VENDOR_TENCENT = 4;

    /**
     * VENDORS and LABELS are parallel arrays: index i in one matches index i in the other and in
     * rows.
     */
    private static final int[] VENDORS = {VENDOR_AMAP, VENDOR_BAIDU, VENDOR_TENCENT};
    private static final String[] LABELS = {"高德定位", "百度定位", "腾讯定位"};

    private final MapTypeListener listener;
    private final TextView[] rows = new TextView[VENDORS.length];

    public MapTypeDialog(Context context, MapTypeListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout panel = createPanel();
        addTitle(panel, "选择定位方式");
        for (int i = 0; i < VENDORS.length; i++) {
            final int vendor = VENDORS[i];
            rows[i] = addOption(panel, 0, LABELS[i], TEXT_COLOR, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MapTypeDialog.this.listener != null) {
                        MapTypeDialog.this.listener.onMapVendorSelected(vendor);
                    } else {
                        dismiss();
                    }
                }
            });
        }
        addOption(panel, R.id.dialog_cancel_btn, "取消", HINT_COLOR, dismissOnClick());
        setPanel(panel, true);
    }

    /**
     * Every call resets all rows first; a code that matches no vendor, for example 3, leaves every
     * row unmarked.
     */
    public void setSelectedVendor(int vendor) {
        for (int i = 0; i < VENDORS.length; i++) {
            boolean selected = VENDORS[i] == vendor;
            rows[i].setTextColor(selected ? ACCENT_COLOR : TEXT_COLOR);
            rows[i].setText(selected ? LABELS[i] + " ✓" : LABELS[i]);
        }
    }
}
