/*
 * A clickable vertical list row that inflates a title, a detail text and an arrow from a layout,
 * fills them from XML attributes when they are given, and lets callers read or set the detail,
 * show or hide the arrow, and switch the detail between one line and wrapping.
 */
package com.pelvara.app.oa.work.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;

public class MeInfoItemView extends LinearLayoutCompat
{
    /**
     * Only the detail view is kept as a field; the title and arrow views are looked up again when
     * needed.
     */
    private TextView mDetailTv;
    private boolean mSingleLine = true;
    private boolean mEditable = false;

    public MeInfoItemView(Context context)
    {
        super(context);
        init(null);
    }

    public MeInfoItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public MeInfoItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Every constructor funnels here; attributes are optional, so with null the inflated layout
     * keeps its own texts and arrow visibility.
     */
    private void init(AttributeSet attributeSet)
    {
        setOrientation(VERTICAL);
        setClickable(true);
        setFocusable(true);
        setBackgroundResource(R.drawable.list_item_selector);

        ViewGroup.inflate(getContext(), R.layout.item_my_info, this);

        TextView mTitleTv = findViewById(R.id.my_info_title);
        mDetailTv = findViewById(R.id.my_info_detail);
        View mArrowView = findViewById(R.id.my_info_arrow);
        if (attributeSet != null)
        {
            // The styleable is read by position: index 2 is the title, 1 the detail, and 0 the
            // editable flag that also decides the arrow; an unset flag reads as false, which hides
            // the arrow but keeps its space.
            TypedArray ta = getContext().obtainStyledAttributes(attributeSet, R.styleable.MyInfoItemView);
            String title = ta.getString(2);
            mTitleTv.setText(title);

            String detail = ta.getString(1);
            mDetailTv.setText(detail);

            mEditable = ta.getBoolean(0, false);
            mArrowView.setVisibility(mEditable ? VISIBLE : INVISIBLE);

            ta.recycle();
        }
    }

    public String getDetail()
    {
        // The returned text is trimmed, so a detail of "  abc " reads back as "abc".
        return mDetailTv.getText().toString().trim();
    }

    public void setDetail(String detail)
    {
        mDetailTv.setText(detail);
    }

    public void setDetail(@StringRes int res)
    {
        mDetailTv.setText(res);
    }

    public void setEditable(boolean editable)
    {
        mEditable = editable;
        // Unlike init, which hides the arrow with INVISIBLE, a false flag here uses GONE, so the
        // arrow stops taking layout space.
        if (mEditable)
        {
            findViewById(R.id.my_info_arrow).setVisibility(VISIBLE);
        }
        else
        {
            findViewById(R.id.my_info_arrow).setVisibility(GONE);
        }
    }

    public void toggleSingleLine()
    {
        // Each call inverts the flag, which starts true, so the first call lets the detail wrap
        // and the second restores a single line.
        mSingleLine = !mSingleLine;
        mDetailTv.setSingleLine(mSingleLine);
    }
}
