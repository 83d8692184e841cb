/*
 * Builds a bottom sheet of string items in a scrolling column plus a cancel row; taps report the
 * item index to the listener from setOnSelectListener, which is read at tap time and so may be set
 * after construction.
 */
package com.pelvara.oa.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelvara.oa.R;

/**
 * A bottom sheet listing the items and a cancel row. A tap on an item calls
 * listener.onSelect(index); the listener closes the sheet.
 */
public class SelectDialog extends BaseDialog {

    public interface OnSelectListener {
        void onSelect(int index);
    }

    private OnSelectListener listener;

    public SelectDialog(Context context, String[] items) {
        super(context);
        LinearLayout panel = createPanel();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                final int index = i;
                addOption(list, 0, items[i], TEXT_COLOR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(index);
                    }
                });
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        // The list height is the smaller of three fifths of the screen height and 51 dp per item.
        // At density 3 on a 1920-pixel screen, four items give min(1152, 4 * 153) = 612 pixels; a
        // null or empty array gives 0.
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels * 3 / 5;
        int rows = items == null ? 0 : items.length;
        panel.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Math.min(maxHeight, rows * dp(51))));
        addOption(panel, R.id.dialog_cancel_btn, "取消", HINT_COLOR, dismissOnClick());
        setPanel(panel, true);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener a tap only closes the sheet; with one, the sheet stays open until the
     * listener dismisses it.
     */
    final void select(int index) {
        if (listener != null) {
            listener.onSelect(index);
        } else {
            dismiss();
        }
    }
}
