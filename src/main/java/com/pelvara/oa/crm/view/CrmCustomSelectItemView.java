/*
 * Titled selection row that shows the chosen content in a text view. setEditable drives the arrow
 * and whether the row is clickable. The required flag comes from XML or from setRequired and only
 * changes the title text. verify checks for empty content whatever that flag holds.
 */
package com.pelvara.oa.crm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.R;

public class CrmCustomSelectItemView extends RelativeLayout implements EditableView {
    private ImageView mImgArrow;
    private TextView mTvContent;
    private boolean isRequired;
    private String mTitle;

    public CrmCustomSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, 2130903491, this);
        mTvContent = findViewById(R.id.tv_content);
        mImgArrow = findViewById(R.id.img_arrow);

        // Reads the same styleable as the single-line row, with index 3 added for the required
        // flag.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CrmCustomSelectItemView);
        TextView textView = ((TextView) findViewById(R.id.title));
        mTitle = typedArray.getString(0);
        isRequired = typedArray.getBoolean(3, false);
        // Optional rows get a parenthesized suffix after the title.
        if (isRequired) {
            textView.setText(mTitle);
        } else {
            textView.setText(mTitle + " (\u9009\u586b)");
        }
        mTvContent.setText(typedArray.getString(1));
        boolean isEditable = typedArray.getBoolean(2, false);
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        findViewById(R.id.icon).setVisibility(isEditable ? View.VISIBLE : View.INVISIBLE);
        typedArray.recycle();
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    /**
     * Trimmed, so content of only whitespace counts as empty in verify.
     */
    public String getContent() {
        return mTvContent.getText().toString().trim();
    }

    /**
     * Clearing clickable makes the row ignore taps. A click listener set afterwards makes it
     * clickable again, because setOnClickListener turns clickable back on.
     */
    @Override
    public void setEditable(boolean editable) {
        if (editable) {
            mImgArrow.setVisibility(View.VISIBLE);
            setClickable(true);
        } else {
            mImgArrow.setVisibility(GONE);
            setClickable(false);
        }
    }

    /**
     * Rewrites the title at once, so the suffix appears or disappears without inflating again.
     */
    public void setRequired(boolean isRequired) {
        this.isRequired = isRequired;
        TextView textView = findViewById(R.id.title);
        if (isRequired) {
            textView.setText(mTitle);
        } else {
            textView.setText(mTitle + " (\u9009\u586b)");
        }
    }

    public void hideArrow() {
        mImgArrow.setVisibility(GONE);
    }

    /**
     * Fails and shows a toast with the title whenever the content is empty; isRequired is not
     * consulted.
     */
    public boolean verify() {
        if (TextUtils.isEmpty(getContent())) {
            Toast.makeText(getContext(), getResources().getString(2131231032, mTitle), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
