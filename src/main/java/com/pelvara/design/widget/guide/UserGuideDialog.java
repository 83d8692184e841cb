/*
 * Builds the guide dialog entirely in code: a padded vertical layout with an image, an 18 sp
 * title, a detail line and a button that dismisses it. The setters write straight into the views
 * created in the constructor, so content can be set at any time after construction.
 */
package com.pelvara.design.widget.guide;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 * Introduction of a screen: a picture, a title and a description, closed by its button. The
 * setters work before and after show().
 */
public class UserGuideDialog extends Dialog {

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView detailView;

    public UserGuideDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp in pixels, reused for the layout's padding and the spacing around the title and
        // button.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        imageView = new ImageView(context);
        layout.addView(imageView);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, padding, 0, padding / 2);
        layout.addView(titleView);
        detailView = new TextView(context);
        detailView.setGravity(Gravity.CENTER);
        layout.addView(detailView);
        TextView button = new TextView(context);
        button.setText(R.string.guide_dialog_ok);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, padding, padding, 0);
        // Dismissing through the button is the only close path built in here, because touches
        // outside are turned off below.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(button);
        setContentView(layout);
        // A tap outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
    }

    public void setGuideImage(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    public void setGuideTitle(@StringRes int resId) {
        titleView.setText(resId);
    }

    public void setGuideDetail(@StringRes int resId) {
        detailView.setText(resId);
    }

    /**
     * Same as setGuideDetail.
     */
    public void setGuideContent(@StringRes int resId) {
        setGuideDetail(resId);
    }
}
