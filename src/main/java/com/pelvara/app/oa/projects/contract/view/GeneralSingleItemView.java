/*
 * Shows a read-only form row from a single-line layout: a title, a content text and an arrow that
 * setEditable toggles together with the row's enabled state. The content can be plain text, styled
 * spans or recolored text, and setTvContentMaxLine lets long content wrap.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.calrovel.wbg.ContextUtil;
import com.lanritor.libzxing.Utils;

public class GeneralSingleItemView extends RelativeLayout {
    private TextView mTvContent;
    private TextView tvTitle;
    private ImageView mImgArrow;
    public GeneralSingleItemView(Context context) {
        // Passes null attributes so both constructors share one setup.
        this(context,null);
    }

    public GeneralSingleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(context, R.layout.contract_single_line_view, this);
        mTvContent = findViewById(R.id.tv_content);
        tvTitle = findViewById(R.id.tv_title);
        mImgArrow = findViewById(R.id.img_arrow);

        setBackgroundResource(R.drawable.list_item_selector);
    }
    public CharSequence getContent(){
        // Unlike the setters, there is no null check here; the text is returned as a plain String.
        return mTvContent.getText().toString();
    }
    public void setContent(String content){
        if(mTvContent != null){
            mTvContent.setText(TextUtils.isEmpty(content)? "" : content);
        }
    }
    public void setContentSpan(SpannableStringBuilder content){
        if(mTvContent != null){
            mTvContent.setText(content);
        }
    }

    public void setContentTextColor(@ColorRes int color){
        if(mTvContent != null){
            // Takes a color resource id and resolves it to a color value first.
            mTvContent.setTextColor(getResources().getColor(color));
        }
    }

    public void setEditable(boolean editable){
        setEnabled(editable);
        mImgArrow.setVisibility(editable ? VISIBLE : GONE);
    }
    public void setTvContentMaxLine(){
        if(mTvContent != null){
            mTvContent.setMaxLines(Integer.MAX_VALUE);
            // Removes the line limit and adds 10 dp of padding at the top and bottom; left and
            // right padding become 0.
            mTvContent.setPadding(0, Utils.dp2px(10.0F),0,Utils.dp2px(10.0F));
        }
    }
    public void setTvTitle(String title){
        if(tvTitle != null){
            tvTitle.setText(title);
        }
    }
}
