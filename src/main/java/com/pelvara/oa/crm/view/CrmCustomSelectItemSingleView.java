/*
 * Titled row that only displays content, with an arrow and an icon whose visibility follows
 * editability. The title, the initial content and the icon flag come from the select-item
 * attribute set. The row has no required flag and no verification.
 */
package com.pelvara.oa.crm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.R;

public class CrmCustomSelectItemSingleView extends RelativeLayout implements EditableView {

    private ImageView mImgArrow;
    private TextView mTvContent;

    public CrmCustomSelectItemSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, 2130903492, this);
        mTvContent = findViewById(R.id.tv_content);
        mImgArrow = findViewById(R.id.img_arrow);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CrmCustomSelectItemView);
        ((TextView) findViewById(R.id.title)).setText(typedArray.getString(0));
        mTvContent.setText(typedArray.getString(1));
        // When not editable the icon is GONE, so it frees its space in the layout.
        boolean isEditable = typedArray.getBoolean(2, false);
        findViewById(R.id.icon).setVisibility(isEditable ? View.VISIBLE : View.GONE);
        typedArray.recycle();
    }

    /**
     * Also enables or disables the whole view, so the enabled state and the arrow always follow
     * the same flag.
     */
    @Override
    public void setEditable(boolean editable) {
        setEnabled(editable);
        mImgArrow.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }
}
