/*
 * Base row view for task items. It inflates a shared arrow-row layout into itself and keeps its
 * content container and divider for subclasses to fill or hide. It can also set a leading icon
 * from XML attributes.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvara.app.oa.R;

public class TaskItemView extends RelativeLayout {

    protected LinearLayout mContainer;
    protected View divider;

    public TaskItemView(Context context) {
        super(context);
        // Instances created in code pass null, so they skip the styled icon lookup.
        init(null);
    }

    public TaskItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TaskItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        RelativeLayout.inflate(getContext(), R.layout.item_task_arrow, this);
        mContainer = findViewById(R.id.container);
        divider = findViewById(R.id.divider);
        if (attrs != null) {
            ImageView icon = findViewById(R.id.icon);
            // Index 1 of the ImageTextArrow styleable holds the icon's resource id; when that
            // attribute is absent, the default 0 is passed to setBackgroundResource.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageTextArrow);
            icon.setBackgroundResource(a.getResourceId(1, 0));
            // The TypedArray must be recycled once it has been read.
            a.recycle();
        }
    }

    public void hideDivider() {
        // INVISIBLE rather than GONE keeps the divider's space, so the row height does not change.
        if (divider != null)
            divider.setVisibility(INVISIBLE);
    }
}
