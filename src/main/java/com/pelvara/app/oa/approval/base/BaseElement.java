/*
 * Base for one field of an approval form: it holds the field's option model and current value and
 * the shared row views, while subclasses supply the content view, the click handler, binding and
 * option parsing. The constructor reads key, name, required, unit, placeholder and forbidden state
 * from the options, then calls bindOptions and init. Views are built lazily on the first getView,
 * which inflates a shared row layout and inserts the subclass content view; later getView calls
 * rebind the current data. Values change through setDataAndNotify or setData, and isValid checks
 * them, flashing a hint overlay on failure.
 */
package com.pelvara.app.oa.approval.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.core.IChangeDataListener;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;

/**
 * T is the value type and V the content view type that subclasses create and bind.
 */
public abstract class BaseElement<T, V extends View> implements IElement<T>, View.OnClickListener {
    /**
     * Gets options.getKey() when setDataAndNotify notifies, not the key field, which may hold the
     * id instead.
     */
    protected IElement.OnDataChangedListener dataChangedListener;
    //模块key
    protected String key;
    //模块名称
    protected String name;
    //数据model
    protected ApprovalOptionsModel options;
    //模块是否必填
    protected boolean required;
    //模块的值
    protected T data;
    //模块的编辑状态
    protected boolean editable;
    //模块单位
    protected String unit;

    protected LayoutInflater inflater;
    protected RelativeLayout elementContainer;
    //根视图
    protected View rootView;
    //提示还未填写的view
    protected View hintLayout;
    //模块名称
    protected TextView titleView;
    protected TextView unitView;
    protected ImageView arrowView;
    protected TextView asteriskView;
    //模块内容view
    protected V contentView;
    //模块的Placeholder
    protected String placeholder;

    protected IChangeDataListener<T> changeListener;

    protected Context context;

    public BaseElement(Context context, ApprovalOptionsModel options, boolean editable) {
        this.context = context;
        this.editable = editable;
        this.options = options;

        // Prefers the option id and falls back to the option key when the id is empty.
        this.key = TextUtils.isEmpty(options.getId()) ? options.getKey() : options.getId();
        this.name = options.getName();
        this.required = options.propertiesRequird();
        this.unit = options.propertiesUnit();
        this.placeholder = options.propertiesPlaceholder();
        // Forbidden wins over the constructor argument, which makes getDisplayMode return 1.
        if (options.propertiesForbidden()) {
            this.editable = false;
        }
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // bindOptions runs here before any views exist, so contentView is still null. initViews
        // calls it again once views are built.
        bindOptions(this.options);
        init();
    }

    @Override
    public boolean isValid() {
        // A required field with no value toasts the quoted name plus the required message, flashes
        // the hint and fails. A non-required field passes when it is null, empty or forbidden, and
        // only a present value reaches hasValidValue.
        if (required) {
            if (data == null || isEmpty()) {
                showToast("\"" + name + "\"" + context.getString(R.string.eleent_required_msg));
                flashHint();

                return false;
            } else {
                return hasValidValue();
            }
        } else {
            return data == null || options.propertiesForbidden()
                    || isEmpty() || hasValidValue();
        }
    }

    public void init() {
    }

    /**
     * 设置数据并刷新显示，需要时通知联动
     */
    protected void setDataAndNotify(@Nullable T value, boolean nofity) {
        // Rebinds only once views exist; before the first getView the value is just stored.
        this.data = value;
        if (contentView != null) {
            bindContent(contentView, value);
        }

        if (dataChangedListener != null && nofity) {
            // Notified only when asked and a listener is set.
            dataChangedListener.onDataChanged(options.getKey());
        }
    }

    /**
     * 不联动
     */
    protected void setData(@Nullable T value) {
        // The view is not rebound here. It shows the new value on the next getView.
        this.data = value;
    }

    @Override
    public void setOnDataChangedListener(IElement.OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    protected void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    protected boolean shouldShowAsterisk() {
        // Modes 0 and 1 can show the asterisk; detail mode 2 never does.
        return getDisplayMode() == 0 || getDisplayMode() == 1;
    }

    protected void refreshViews() {
        if (options != null) {
            titleView.setText(name);
            // The unit view is only ever made visible here, never hidden again.
            if (unit != null && !TextUtils.isEmpty(unit)) {
                unitView.setVisibility(View.VISIBLE);
                unitView.setText(String.format(" %s", unit));
            }
            if (!shouldShowAsterisk()) {
                asteriskView.setVisibility(View.GONE);
            } else {
                // The asterisk shows only when the field is required.
                asteriskView.setVisibility(required ? View.VISIBLE : View.GONE);
            }
            bindPlaceholder(contentView, placeholder);
        }
    }

    protected void initViews() {
        // Inflated without a parent, so the row gets explicit match-parent width and wrap-content
        // height below.
        rootView = inflater.inflate(R.layout.base_element_layout, null);
        this.titleView = rootView.findViewById(R.id.element_title);
        this.unitView = rootView.findViewById(R.id.element_unit);
        this.arrowView = rootView.findViewById(R.id.element_arrow);
        this.asteriskView = rootView.findViewById(R.id.tv_asterisk);
        this.hintLayout = rootView.findViewById(R.id.layout_hint);
        elementContainer = rootView.findViewById(R.id.element_container);
        if (shouldShowArrow()) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without arrows
            // line up.
            arrowView.setVisibility(View.INVISIBLE);
        }

        // 设置模块的内容
        this.contentView = createContentView(context, inflater);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        if (contentView != null) {
            elementContainer.addView(contentView);
        }

        // Created after the content view, since subclasses may need it; onClick forwards to this
        // listener.
        this.changeListener = createChangeListener();

        // Only editable rows react to clicks, so read-only rows never reach changeListener through
        // a row tap.
        if (editable) {
            rootView.setOnClickListener(this);
        }

        refreshViews();
        // Second bindOptions call, now with views available.
        bindOptions(options);
    }

    // 0: editable, 1: forbidden, 2: detail
    protected int getDisplayMode() {
        if (editable) {
            return 0;
        } else {
            if (options.propertiesForbidden()) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /**
     * Sizes the overlay to the row's current height, then plays fadeIn, fadeOut, fadeIn, fadeOut
     * at 100 ms each. count tracks fadeOut ends: at 0 it restarts fadeIn and increments, at 1 it
     * hides the overlay, giving two blinks over about 400 ms. Does nothing before views exist.
     */
    protected void flashHint() {
        if (hintLayout != null && rootView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hintLayout
                    .getLayoutParams();
            layoutParams.height = rootView.getHeight();
            hintLayout.setLayoutParams(layoutParams);
            hintLayout.setVisibility(View.VISIBLE);
            final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(hintLayout, "alpha", 0f, 1f);
            fadeIn.setDuration(100);
            final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(hintLayout, "alpha", 1f, 0f);
            fadeOut.setDuration(100);
            fadeOut.addListener(new Animator.AnimatorListener() {
                int count = 0;

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (count == 1) {
                        hintLayout.setVisibility(View.GONE);
                    } else {
                        fadeIn.start();
                        count++;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            fadeIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    fadeOut.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            fadeIn.start();
        }
    }

    @Override
    public View getView() {
        // The first call builds the views. Later calls rebind the stored data, which is how values
        // set through setData become visible.
        if (rootView == null) {
            this.initViews();
        } else {
            if (contentView != null) {
                bindContent(contentView, data);
            }
        }
        return rootView;
    }

    @Override
    public ApprovalOptionsModel getOptionsModel() {
        // Copies the current value into the options before returning. Null data leaves whatever
        // value the options already held.
        if (options != null && data != null) {
            options.setValue(data);
        }
        return options;
    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public String getLabel() {
        // Uses toString when the id is empty, unlike getKey, which falls back to the option key.
        return TextUtils.isEmpty(options.getId()) ? toString() : options.getId();
    }

    @Override
    public void onClick(View view) {
        if (changeListener != null) {
            changeListener.onDataChanged(getData());
        }
    }

    @Override
    public T getData() {
        // An empty value reads as null even when the data object itself is non-null.
        return isEmpty() ? null : data;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * 获取模块的类型
     *
     * @return 类型
     */
    @Override
    public String getType() {
        // For externalData fields the external type is reported instead. Null options give an
        // empty string.
        String type = options == null ? "" : options.getType();
        if ("externalData".equals(type)) {
            return options.propertiesExternalType();
        }
        return type;
    }

    /**
     * 创建公共文本
     */
    protected TextView createTextView(Context context) {
        // Shared text style: left and centred vertically, 16sp, single line, ellipsized at the
        // end. Read-only text is selectable.
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setHintTextColor(Color.parseColor("#999999"));
        if (!editable) {
            textView.setTextIsSelectable(true);
        }
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(createLayoutParams());
        return textView;
    }

    /**
     * The default accepts any value that is present and non-empty; subclasses override it to add
     * their own checks.
     */
    protected boolean hasValidValue() {
        return true;
    }

    protected RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                        .WRAP_CONTENT);
        // Margins come from the approval dimension resources: left, top, right container and
        // bottom.
        layoutParams.setMargins(context.getResources().getDimensionPixelOffset(R.dimen
                .approval_left_margin), context.getResources().getDimensionPixelOffset(R.dimen
                .approval_top_margin), context.getResources().getDimensionPixelOffset(R.dimen
                .approval_right_container_margin), context.getResources().getDimensionPixelOffset
                (R.dimen.approval_bottom_margin));
        return layoutParams;
    }

    /**
     * Called once from initViews. A null result leaves the container empty and skips every later
     * bindContent call.
     */
    protected abstract V createContentView(Context context, LayoutInflater layoutInflater);

    protected abstract IChangeDataListener<T> createChangeListener();

    protected abstract void bindContent(V contentView, @Nullable T value);

    protected abstract void bindPlaceholder(V contentView, String str);

    protected abstract void bindOptions(ApprovalOptionsModel model);

    /**
     * Read once in initViews; changing it later does not update the arrow.
     */
    protected boolean shouldShowArrow() {
        return false;
    }
}
