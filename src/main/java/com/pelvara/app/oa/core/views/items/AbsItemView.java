/*
 * Base for compound item views that inflate their own layout into this LinearLayout and set
 * themselves up from XML attributes. Every constructor ends in init, which reads attributes
 * through obtainValue only when an AttributeSet was given, then calls onBindView, initView and
 * initListener in that order, so subclasses find their child views before values are applied and
 * listeners attached. These overridable methods run inside the superclass constructor, so a
 * subclass field given an initializer would be reset after them; fields set there must be left
 * without one.
 */
package com.pelvara.app.oa.core.views.items;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvara.app.oa.R;

/**
 * 定制的布局抽象
 */
public abstract class AbsItemView extends LinearLayout implements AbsItemViewCallback {

    protected int mLayoutId;
    protected View mRootView;
    protected AttributeSet mAttributeSet;

    public AbsItemView(Context context) {
        this(context, null);
    }

    /**
     * 初始化视图
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        // Stored before obtainValue so that subclasses can read their own styleable arrays through
        // obtainStyledAttributes(int[]) from inside it.
        mAttributeSet = attrs;
        if (attrs != null) {
            TypedArray typedArray = getTypedArray(context, attrs);
            obtainValue(typedArray);
            // The array is recycled as soon as obtainValue returns, so obtainValue must copy out
            // what it needs and not keep the array.
            recycleTypedArray(typedArray);
        }

        onBindView(this);
        initView();
        initListener();
    }

    private TypedArray getTypedArray(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView);

        return typedArray;
    }

    /**
     * Returns null for views built without attributes; callers must check for null and recycle the
     * array themselves.
     */
    protected TypedArray obtainStyledAttributes(int[] styleableId) {
        if (mAttributeSet == null) return null;

        return getContext().obtainStyledAttributes(mAttributeSet, styleableId);
    }


    private void recycleTypedArray(TypedArray typedArray) {
        typedArray.recycle();
    }

    public AbsItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * LinearLayout's four-argument constructor exists only from API 21.
     */
    @TargetApi(21)
    public AbsItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * 获取布局
     */
    @LayoutRes
    abstract int getLayoutId();

    /**
     * 加载布局，且初始化mRootView
     */
    public abstract void onBindView(ViewGroup view);

    /**
     * 获取属性值
     */
    public abstract void obtainValue(TypedArray typedArray);

    /**
     * 初始化视图
     */
    public abstract void initView();

    /**
     * 初始化监听
     */
    public abstract void initListener();
}
