/*
 * Renders a single labelled row configured from XML attributes. It shows a title, an optional
 * required-marker star, an optional divider, and either read-only content text with an arrow or an
 * edit field. Setters change the title, content, colours, arrow and hint icon afterwards.
 */
package com.pelvara.app.oa.projects.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class ProjectItemSingleLineView extends RelativeLayout {


    private TextView tvTitle;
    private TextView mTvContent;
    private TextView itemStar;
    private ImageView mImgArrow;
    private EditText edContent;
    private ImageView mImgHint;

    /**
     * The only constructor takes attributes, so the view is built from layout XML. Attributes are
     * read by index from the `CrmCustomSelectItemView` styleable: 8 title, 4 content, 2 title
     * colour, 0 content colour, 7 divider, 5 editable, 6 star.
     */
    public ProjectItemSingleLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.project_item_singleline_view, this);
        mTvContent = findViewById(R.id.tv_content);
        itemStar = findViewById(R.id.item_star);
        mImgArrow = findViewById(R.id.img_arrow);
        edContent = findViewById(R.id.ed_content);
        mImgHint = findViewById(R.id.img_hint);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CrmCustomSelectItemView);

        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(array.getString(8));
        mTvContent.setText(array.getString(4));
        tvTitle.setTextColor(array.getColor(2, getResources().getColor(R.color.color_999999)));
        mTvContent.setTextColor(array.getColor(0, getResources().getColor(R.color.crm_contact_editable_color)));
        boolean showDivide = array.getBoolean(7, false);
        findViewById(R.id.divider).setVisibility(showDivide ? View.VISIBLE : View.GONE);
        boolean isEditable = array.getBoolean(5, false);
        boolean isMastbe = array.getBoolean(6, false);
        itemStar.setVisibility(isMastbe ? VISIBLE : GONE);
        // Editable mode is fixed at construction: the arrow and content text are hidden and the
        // edit field is shown instead.
        if (isEditable) {
            mImgArrow.setVisibility(View.GONE);
            mTvContent.setVisibility(View.GONE);
            edContent.setVisibility(View.VISIBLE);
        }
        // Recycled after the last attribute read; the array must not be used afterwards.
        array.recycle();
    }


    /**
     * Reads the read-only content text only; text typed into `edContent` is not returned here.
     */
    public CharSequence getContent() {
        return mTvContent.getText().toString();
    }

    /**
     * The required flag is not stored; it is derived from whether the star is showing.
     */
    public boolean isMastbeItem() {
        return itemStar.getVisibility() == VISIBLE;
    }

    /**
     * Moves the cursor to the end of any existing text after focusing.
     */
    public void requestF() {
        edContent.requestFocus();
        edContent.setSelection(edContent.getText().length());
    }


    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public void setContentColor(int colorid) {
        mTvContent.setTextColor(colorid);
    }

    /**
     * Toggles only the enabled state and the arrow; it does not switch between the content text
     * and the edit field.
     */
    public void setEditable(boolean isEditable) {
        setEnabled(isEditable);
        mImgArrow.setVisibility(isEditable ? View.VISIBLE : View.GONE);
    }

    public void setHintImgClickListener(OnClickListener clickListener) {
        mImgHint.setOnClickListener(clickListener);
    }

    public void setHintImgVisibility(int visibility) {
        mImgHint.setVisibility(visibility);
    }

    public void setTitleLeftIcon(Drawable drawable, int drawablePadding) {
        if (drawable != null && tvTitle != null) {
            // `setCompoundDrawables` draws with the bounds as given, so they are set to the
            // drawable's minimum size first. A null drawable is silently ignored.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvTitle.setCompoundDrawables(drawable, null, null, null);
            tvTitle.setCompoundDrawablePadding(drawablePadding);
        }
    }

    public void setTvTitle(String titile) {
        if (tvTitle != null) {
            tvTitle.setText(titile);
        }
    }
}
