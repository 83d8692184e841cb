/*
 * Inflates a row layout into itself, fills the title and content from the layout's attributes, and
 * lets EditableView callers switch it between editable and read-only.
 */
package com.pelvara.design.widget.selectitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 * Single-line row with a title, content text and an arrow. The title and content can come from
 * the layout; the arrow shows only while the row is editable.
 */
public class SelectItemSingleView extends RelativeLayout implements EditableView {

    private final TextView mTvContent;
    private final ImageView mImgArrow;

    public SelectItemSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the inflated children to this view, so the lookups below find them among its
        // descendants.
        inflate(context, R.layout.view_select_item_single, this);
        TextView tvTitle = findViewById(R.id.tv_title);
        mTvContent = findViewById(R.id.tv_content);
        mImgArrow = findViewById(R.id.img_arrow);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SelectItemSingleView);
        // getString gives null for an attribute left out of the layout, which leaves that text
        // empty.
        tvTitle.setText(ta.getString(R.styleable.SelectItemSingleView_title));
        mTvContent.setText(ta.getString(R.styleable.SelectItemSingleView_content));
        // The TypedArray must be recycled once it has been read.
        ta.recycle();
    }

    @Override
    public void setEditable(boolean editable) {
        // Enabled state and arrow visibility change together, so a read-only row shows no arrow.
        setEnabled(editable);
        mImgArrow.setVisibility(editable ? VISIBLE : GONE);
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public CharSequence getContent() {
        // Returns a String copy of the current text, not the live text object.
        return mTvContent.getText().toString();
    }
}
