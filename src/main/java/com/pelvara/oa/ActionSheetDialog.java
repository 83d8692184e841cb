/*
 * Builds its whole view tree in code inside the constructor: an optional grey title row, two
 * option rows, a 6dp grey gap and the cancel row, stacked in a white vertical LinearLayout. The
 * window is then pinned to the bottom at full width on a transparent background. Each row's click
 * dismisses the dialog and passes the row's fixed index to dispatch, which calls whichever of the
 * two listener kinds was supplied.
 */
package com.pelvara.oa;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen with a title, two options and "取消". A tap is reported
 * either as ADialogListener calls (first option back1Click, "取消" back2Click, second option
 * back3Click) or as ItemClickListener.onClick with the row index (SHEET_INDEX_3 first option,
 * SHEET_INDEX_4 second option, SHEET_INDEX_2 "取消") and its text. The sheet closes on any tap.
 */
public class ActionSheetDialog extends Dialog {

    /**
     * Row indexes passed to ItemClickListener; the constructor gives the rows 3, 4 and 2.
     */
    public static final int SHEET_INDEX_1 = 1;
    public static final int SHEET_INDEX_2 = 2;
    public static final int SHEET_INDEX_3 = 3;
    public static final int SHEET_INDEX_4 = 4;

    /** Told which of the three buttons was tapped. */
    public interface ADialogListener {
        void back1Click();

        void back2Click();

        void back3Click();
    }

    /** Told the index (SHEET_INDEX_*) and text of the row tapped. */
    public interface ItemClickListener {
        void onClick(int index, String content);
    }

    /**
     * Exactly one of these two is non-null, depending on which public constructor was used.
     */
    private final ADialogListener dialogListener;
    private final ItemClickListener itemListener;

    public ActionSheetDialog(Context context, String title, String first, String second, ADialogListener listener) {
        this(context, title, first, second, listener, null);
    }

    public ActionSheetDialog(Context context, String title, String first, String second, ItemClickListener listener) {
        this(context, title, first, second, null, listener);
    }

    private ActionSheetDialog(Context context, String title, String first, String second,
                              ADialogListener dialogListener, ItemClickListener itemListener) {
        super(context);
        this.dialogListener = dialogListener;
        this.itemListener = itemListener;
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Density turns the dp constants into pixels: at density 2 the 14dp padding is 28px and
        // the 6dp gap is 12px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // A null or empty title leaves out the title row entirely.
        if (title != null && title.length() > 0) {
            TextView titleView = row(context, title, density, 0xFF999999);
            root.addView(titleView);
        }
        root.addView(option(context, first, density, SHEET_INDEX_3));
        root.addView(option(context, second, density, SHEET_INDEX_4));
        View gap = new View(context);
        gap.setBackgroundColor(0xFFEEEEEE);
        root.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (6 * density)));
        // The cancel row carries SHEET_INDEX_2, which dispatch maps to back2Click.
        root.addView(option(context, "取消", density, SHEET_INDEX_2));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // MATCH_PARENT width makes the sheet span the screen, and the transparent drawable set
            // above removes the default dialog frame.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        // A tap outside cancels the sheet without calling either listener.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Shared styling for the title and option rows: 16sp centred text with 14dp padding on every
     * side.
     */
    private static TextView row(Context context, String text, float density, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (14 * density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private TextView option(Context context, final String text, float density, final int index) {
        TextView view = row(context, text, density, 0xFF333333);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes first, so anything the callback opens appears after this sheet
                // has closed.
                dismiss();
                dispatch(index, text);
            }
        });
        return view;
    }

    /**
     * The listener calls are independent checks; the constructors ensure only one of them is set.
     */
    private void dispatch(int index, String text) {
        if (itemListener != null) {
            itemListener.onClick(index, text);
        }
        if (dialogListener != null) {
            // The mapping is not in index order: 3 calls back1Click, 4 calls back3Click, and
            // anything else (cancel's 2) calls back2Click.
            if (index == SHEET_INDEX_3) {
                dialogListener.back1Click();
            } else if (index == SHEET_INDEX_4) {
                dialogListener.back3Click();
            } else {
                dialogListener.back2Click();
            }
        }
    }
}
