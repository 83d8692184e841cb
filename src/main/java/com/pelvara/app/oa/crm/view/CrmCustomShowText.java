/*
 * Displays a read-only labelled value row with title, optional icon, required marker, arrow and
 * divider, all fixed from styled attributes in the constructor. Afterwards only the value text
 * changes, through setText, and it can be read back raw or trimmed. isRequired only drives the
 * marker and its getter.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class CrmCustomShowText extends LinearLayout {

    private boolean isRequired;
    private String mTitle;
    private TextView showText;
    private ImageView mImgArrow;
    private View lineView;
    public CrmCustomShowText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by raw index, so they must line up with the order declared for this
        // styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CrmCustomShowText);
        isRequired = typedArray.getBoolean(0,false);
        mTitle = typedArray.getString(3);
        boolean showArrow = typedArray.getBoolean(2,false);
        boolean showDivider = typedArray.getBoolean(1,false);
        Drawable icon = typedArray.getDrawable(4);
        // Every value is copied into locals first, so the array can be recycled before inflating.
        typedArray.recycle();

        inflate(getContext(), R.layout.view_crm_custom_show_text_single_line, this);
        showText = findViewById(R.id.show_text_content);
        mImgArrow = findViewById(R.id.show_text_img_arrow);
        lineView  = findViewById(R.id.show_text_divider);

        ((TextView)findViewById(R.id.show_text_pre)).setText(mTitle);
        findViewById(R.id.show_text_required).setVisibility(isRequired?VISIBLE:GONE);

        ImageView ivTitle = findViewById(R.id.show_text_icon);
        if (icon == null) {
            ivTitle.setVisibility(GONE);
        } else {
            ivTitle.setVisibility(VISIBLE);
            ivTitle.setImageDrawable(icon);
        }

        lineView.setVisibility(showDivider?VISIBLE:INVISIBLE);
        // INVISIBLE keeps the arrow's and divider's space in the row, unlike the icon, which uses
        // GONE.
        mImgArrow.setVisibility(showArrow?VISIBLE:INVISIBLE);
    }


    /**
     * Trimmed value, for example " x " gives "x"; getText below returns the text untouched.
     */
    public String getContent() {
        return showText.getText().toString().trim();
    }

    public String getText(){
        return showText.getText().toString();
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setText(String text) {
        showText.setText(text);
    }

    /**
     * Lifts the line limit and drops the ellipsis so a long value wraps in full instead of being
     * cut off.
     */
    public void setTextMutiLines(){
        if(showText!=null){
            showText.setMaxLines(Integer.MAX_VALUE);
            showText.setEllipsize(null);
        }
    }
}
