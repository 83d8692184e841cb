/*
 * A card showing an icon, a title, content, an optional attachment icon and two key/value rows.
 * Child views are looked up right after the constructor inflates the layout into this view, and
 * again in onFinishInflate after XML inflation, so the fields are set either way. Each setData
 * overload first hides both key/value rows; only the eight-argument one shows them again.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;

/**
 * 带有图标和标题的view
 */

public class CardMessageView extends RelativeLayout {
    /**
     * String codes for the attachment icon in the String overload: "0" or an empty or null value
     * hides it, while "1" and "2" each choose one of two icons.
     */
    private static final String NO_OUTDOOR = "0";
    private static final String SINGLE_OUTDOOR = "1";
    private static final String IN_OUT_OUTDOOR = "2";
    public CardMessageView(Context context) {
        super(context);
        init();
    }

    public CardMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    ImageView ivIcon;
    TextView tvTitle;
    TextView tvContent;
    TextView tvKey1,tvKey2;
    TextView tvValue1,tvValue2;
    ImageView ivAttach;
    LinearLayout container1,container2;
    /**
     * Inflates the layout with this view as its root and looks up the children.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.card_message_view,this);
        findViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    private void findViews() {
        ivIcon = findViewById(R.id.mIcon);
        ivAttach = findViewById(R.id.mAttach);
        tvTitle = findViewById(R.id.mTitle);
        tvContent = findViewById(R.id.mContent);
        tvKey1 = findViewById(R.id.key1);
        tvKey2 = findViewById(R.id.key2);
        tvValue1 = findViewById(R.id.value1);
        tvValue2 = findViewById(R.id.value2);
        container1 = findViewById(R.id.container1);
        container2 = findViewById(R.id.container2);
    }

    public void setData(@DrawableRes int icon,String title,String content,boolean hasAttach){
        ivIcon.setImageResource(icon);
        // The boolean overload only toggles the attachment icon and leaves its image unchanged.
        ivAttach.setVisibility(hasAttach ? View.VISIBLE : View.GONE);
        tvTitle.setText(title);
        tvContent.setText(content);
        container1.setVisibility(View.GONE);
        container2.setVisibility(View.GONE);
    }

    public void setData(@DrawableRes int icon,String title,String content,String hasAttach){
        ivIcon.setImageResource(icon);
        tvTitle.setText(title);
        tvContent.setText(content);
        container1.setVisibility(View.GONE);
        container2.setVisibility(View.GONE);
        // Made visible first so a reused card that hid the icon earlier shows it again; a code
        // other than the three keeps it visible with whatever image it had.
        ivAttach.setVisibility(View.VISIBLE);
        if(NO_OUTDOOR.equals(hasAttach) || TextUtils.isEmpty(hasAttach)){
            ivAttach.setVisibility(View.GONE);
        }else if(SINGLE_OUTDOOR.equals(hasAttach)){
            ivAttach.setImageResource(R.drawable.single_iocn);
        }else if(IN_OUT_OUTDOOR.equals(hasAttach)){
            ivAttach.setImageResource(R.drawable.in_out_icon);
        }
    }


    public void setData(@DrawableRes int icon,String title,String content,boolean hasAttach,String key1,String value1,String key2,String value2){
        // Delegates to the boolean overload, which hides the rows, then reveals both before
        // filling them.
        setData(icon,title, content, hasAttach);
        container1.setVisibility(VISIBLE);
        container2.setVisibility(VISIBLE);
        tvKey1.setText(key1);
        tvKey2.setText(key2);
        tvValue1.setText(value1);
        tvValue2.setText(value2);
    }
}
