/*
 * Single-line labelled selector row. The constructor inflates its layout into this RelativeLayout,
 * then fills the title, the content and the divider visibility from XML attributes, and applies
 * fixed text colours. setEditable switches both the enabled state and the arrow. The other setters
 * change the title icon, the arrow image and the content text afterwards.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class CrmCustomSelectItemSingleView extends RelativeLayout implements EditableView {
    private TextView mTvContent;
    private ImageView mImgArrow;
    private TextView tvTitle;

    /**
     * Only the XML-inflation constructor exists, so the row has to be created from a layout or
     * given an AttributeSet.
     */
    public CrmCustomSelectItemSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating first is required, since the findViewById calls below look up views from this
        // layout.
        inflate(context, R.layout.view_custom_select_item_singleline, this);
        mTvContent = findViewById(R.id.tv_content);
        mImgArrow = findViewById(R.id.img_arrow);
        // Attributes are read by index: 8 title, 4 content, 7 divider. These indices must match the
        // order of the CrmCustomSelectItemView styleable, which holds no colour: both colours are
        // the defaults.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CrmCustomSelectItemView);
        CharSequence title = ta.getString(8);
        CharSequence content = ta.getString(4);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        mTvContent.setText(content);


        int titleColor = getResources().getColor(R.color.color_999999);
        tvTitle.setTextColor(titleColor);
        int contentColor = getResources().getColor(R.color.crm_contact_editable_color);
        mTvContent.setTextColor(contentColor);
        boolean dividerVisiable = ta.getBoolean(7, false);
        findViewById(R.id.divider).setVisibility(dividerVisiable ? VISIBLE : GONE);
        // Recycled once every attribute has been read; the array must not be used after this.
        ta.recycle();
    }

    @Override
    public void setEditable(boolean editable) {
        setEnabled(editable);
        // GONE also frees the arrow's space in the row while it is not editable.
        mImgArrow.setVisibility(editable ? VISIBLE : GONE);
    }

    public void setTitleLeftIcon(Drawable drawable, int padding) {
        if (drawable == null || tvTitle == null) {
            // A null drawable returns early, so this cannot clear an icon that is already set.
            return;
        }
        // setCompoundDrawables uses the drawable's existing bounds, so they are set here to its
        // minimum size; without them the icon may not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvTitle.setCompoundDrawables(drawable, null, null, null);
        tvTitle.setCompoundDrawablePadding(padding);
    }

    public void setRightArrowImg(int rId) {
        // A resource id of 0 is ignored and the current arrow image stays.
        if (mImgArrow != null && rId != 0) {
            mImgArrow.setImageResource(rId);
        }
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public CharSequence getContent() {
        // Returns a String copy of the text, not the TextView's own CharSequence.
        return mTvContent.getText().toString();
    }


}
