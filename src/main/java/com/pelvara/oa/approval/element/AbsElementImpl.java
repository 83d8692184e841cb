/*
 * Defines the contract for one approval form element: a FrameLayout that holds a value of type T
 * and handles its own clicks. Subclasses show the value, accept default and current data, validate
 * it, expose a key and a type string, and take a required flag and a Conditionner. The first three
 * constants are string resource ids; the last three are plain int codes.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvara.oa.R;

public abstract class AbsElementImpl<T> extends FrameLayout implements View.OnClickListener {
    public static final int CODE_BASE_ERROR = R.string.error_required_message;
    public static final int CODE_EXCEPTION = R.string.error_6;
    public static final int CODE_OK = R.string.error_7;
    public static final int CODE_ERROR = -3;
    public static final int CODE_NOT_REQUIRED = -1;
    public static final int CODE_REQUIRED = 0;

    public AbsElementImpl(Context context) {
        super(context);
    }

    protected abstract void setViewData(T t);

    public abstract void setDefaultData(T t);

    public abstract String checkElement();

    public abstract boolean isElementLegal(T t);

    public abstract void setTitle(String t);

    public abstract String getKey();

    public abstract String getType();

    public abstract void setConditionner(Conditionner mConditionner);

    public abstract void setRequired(boolean isRequired);

    public abstract T getData();

    public abstract void setData(T data);

    @Override
    public abstract void onClick(View v);
}
