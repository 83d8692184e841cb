/*
 * A vertical placeholder panel showing a title, a message and an image, filled from its own layout
 * and, when given, from XML attributes. The setters and show let code change its content and
 * visibility after inflation. Any missing child view makes its setters do nothing, except
 * setImage, which throws instead.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.design.R;

/**
 *
 * 空页面
 *
 */
public class EmptyView extends LinearLayout {

    private TextView mTitle;
    private TextView mMessage;
    private ImageView mImage;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with this view as the root attaches the layout's children directly, so the
        // findViewById calls that follow can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_view, this);
        mTitle = findViewById(R.id.title);
        mMessage = findViewById(R.id.message);
        mImage = findViewById(R.id.image);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyView);
            setTitle(typedArray.getString(R.styleable.EmptyView_title));
            setMessage(typedArray.getString(R.styleable.EmptyView_message));
            if (mImage != null) {
                mImage.setImageDrawable(typedArray.getDrawable(R.styleable.EmptyView_image));
            }
            // TypedArray is a pooled resource and must be recycled once the values have been read.
            typedArray.recycle();
        }
    }

    public void show(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden panel takes up no layout space.
        setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setTitle(@StringRes int resId) {
        if (mTitle != null) {
            mTitle.setText(resId);
        }
    }

    public void setMessage(String message) {
        if (mMessage != null) {
            mMessage.setText(message);
        }
    }

    public void setMessage(@StringRes int resId) {
        if (mMessage != null) {
            mMessage.setText(resId);
        }
    }

    public void setImage(@DrawableRes int resId) {
        // Rejects ids of 0 or less and also throws when the layout has no image view, unlike the
        // text setters, which do nothing in that case.
        if (resId <= 0 || mImage == null) {
            throw new IllegalArgumentException("invalid drawable id " + resId);
        }
        mImage.setImageResource(resId);
    }

}
