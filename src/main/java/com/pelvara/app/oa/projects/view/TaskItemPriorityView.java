/*
 * A task-priority row with a label, an arrow and a divider, inflated from one layout in each
 * constructor. setPriority maps priority codes to text, colours and padding, and setEnabled shows
 * the arrow only while the row can be edited.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.Utils;

public class TaskItemPriorityView extends RelativeLayout {

    private TextView tvPriority;
    private View divider;

    public TaskItemPriorityView(Context context) {
        super(context);
        init();
    }

    public TaskItemPriorityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskItemPriorityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.item_task_priority_arrow, this);
        tvPriority = findViewById(R.id.tv_priority);
        divider = findViewById(R.id.divider);
    }

    public void hideDivider() {
        if (divider != null) {
            // INVISIBLE keeps the divider's space, so the row height does not change.
            divider.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            findViewById(R.id.arrow).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.arrow).setVisibility(GONE);
        }
    }

    /**
     * 0 is "normal" on a transparent background with no left padding. 1 is "urgent" and 2 is "very
     * urgent", both in white text on a badge drawable with 8dp left padding. Any other value
     * leaves the label as it was.
     */
    public void setPriority(int priority) {
        if (priority == 0) {
            tvPriority.setBackgroundColor(getResources().getColor(R.color.black_0_percent));
            tvPriority.setText("普通");
            tvPriority.setTextColor(getResources().getColor(R.color.color_666666));
            // Only the left padding changes. The top, right and bottom padding keep their current
            // values.
            tvPriority.setPadding(0, tvPriority.getPaddingTop(), tvPriority.getPaddingRight(), tvPriority.getPaddingBottom());
        } else if (priority == 1) {
            tvPriority.setBackgroundResource(R.drawable.bg_task_priority_mid);
            tvPriority.setText("紧急");
            tvPriority.setTextColor(Color.WHITE);
            tvPriority.setPadding(Utils.dp2px(8), tvPriority.getPaddingTop(), tvPriority.getPaddingRight(), tvPriority.getPaddingBottom());
        } else if (priority == 2) {
            tvPriority.setBackgroundResource(R.drawable.bg_task_priority_high);
            tvPriority.setText("非常紧急");
            tvPriority.setTextColor(Color.WHITE);
            tvPriority.setPadding(Utils.dp2px(8), tvPriority.getPaddingTop(), tvPriority.getPaddingRight(), tvPriority.getPaddingBottom());
        }
    }
}
