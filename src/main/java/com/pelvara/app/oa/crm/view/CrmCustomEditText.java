/*
 * A labelled form field that switches between an editable EditText and a read-only TextView and
 * checks its own input. The constructor reads styled attributes to pick a single- or multi-line
 * layout and to set the title, icon, hint, colours, input type, allowed characters and divider. It
 * also installs a long-press copy to the clipboard. setEditable chooses which of the two views is
 * shown, copying the edited text into the TextView when leaving edit mode. verify tests required,
 * length and phone rules in turn, toasts the first failure and, in edit mode, flashes a hint
 * overlay through hintRequiredView.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.selectitem.EditableView;
import com.pelvara.lib.sdk.utils.Utils;

public class CrmCustomEditText extends RelativeLayout implements CanVerifyView, EditableView {

    /**
     * Upper bound on the trimmed content length; only verify enforces it, and typing is not
     * limited. It defaults to Integer.MAX_VALUE when the attribute is missing.
     */
    private int mMaxLength;
    private EditText mEditText;
    /**
     * Shown in the title view and inserted into the copy toast and the validation messages.
     */
    private String mTitle;
    /**
     * Only stored by setParamsField and returned by getParamsField here.
     */
    private String mParamsField;
    private boolean isRequired;
    private TextView mTvContent;
    private ImageView mImgArrow;
    /**
     * Overlay flashed by hintRequiredView; that method does nothing if the inflated layout has no
     * such view.
     */
    private View mViewHint;
    /**
     * Decides whether the EditText or the TextView shows the content. It also makes setEnabled
     * hide the arrow and lets verify flash the overlay.
     */
    private boolean isEditableMode;

    public CrmCustomEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index from this array, which must stay open until the recycle
        // call below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CrmCustomEditText);

        isRequired = typedArray.getBoolean(7, false);
        mMaxLength = typedArray.getInt(6, Integer.MAX_VALUE);
        mTitle = typedArray.getString(10);
        Drawable iconDrawable = typedArray.getDrawable(11);
        boolean needAlignIcon = typedArray.getBoolean(5, false);
        // A true flag picks the single-line layout. Both layouts are expected to provide every id
        // looked up next, since the code uses those views without null checks.
        if (typedArray.getBoolean(9, false)) {
            inflate(getContext(), R.layout.view_crm_custom_edit_text_single_line, this);
        } else {
            inflate(getContext(), R.layout.view_crm_custom_edit_text_mult_line, this);
        }
        mEditText = findViewById(R.id.et_hint);
        mTvContent = findViewById(R.id.tv_hint);
        mImgArrow = findViewById(R.id.img_arrow);
        mViewHint = findViewById(R.id.layout_hint);

        setTitle(mTitle);

        ImageView iconImageView = findViewById(R.id.iv_title);
        if (iconDrawable != null) {
            iconImageView.setVisibility(View.VISIBLE);
            iconImageView.setImageDrawable(iconDrawable);
        } else {
            iconImageView.setVisibility(View.GONE);
        }


        // The extra minimum height is not applied in the layout editor preview.
        if (!isInEditMode() && needAlignIcon) {
            mEditText.setMinHeight(Utils.dp2px(100));
        }

        // The fallback, InputType.TYPE_CLASS_TEXT, equals 1, so a missing attribute takes the
        // plain-text branch of setEditInputType.
        setEditInputType(typedArray.getInt(4, InputType.TYPE_CLASS_TEXT));
        String hint = typedArray.getString(3);
        mEditText.setHint(hint);
        // The same hint-colour attribute feeds both views, but each view has its own default
        // colour.
        mEditText.setHintTextColor(typedArray.getColor(1, getResources().getColor(R.color.color_999999)));

        mTvContent.setHint(hint);
        mTvContent.setTextColor(typedArray.getColor(0, getResources().getColor(R.color.color_333333)));
        mTvContent.setHintTextColor(typedArray.getColor(1, getResources().getColor(R.color.color_cccccc)));

        // The string is handed to DigitsKeyListener, so typing is limited to the characters it
        // contains.
        String regex = typedArray.getString(2);
        if (!TextUtils.isEmpty(regex)) {
            mEditText.setKeyListener(DigitsKeyListener.getInstance(regex));
        }

        boolean showDivider = typedArray.getBoolean(8, false);
        findViewById(R.id.divider).setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
        typedArray.recycle();

        // long press copies the content to the clipboard
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Copies the trimmed content and shows a short toast naming the title. Returning
                // false when the content is empty leaves the long press unconsumed.
                if (!TextUtils.isEmpty(getContent())) {
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("", getContent());
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(context, "\u5df2\u7ecf\u590d\u5236" + mTitle, Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    return false;
                }
            }

        });
    }


    /**
     * Each call adds another TextWatcher, so repeated setInputType calls stack watchers. Text that
     * starts with a dot, such as ".5", is cleared; the nested change then sees an empty string, so
     * the clearing does not repeat.
     */
    private void checkNumberInput() {
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().startsWith(".")) {
                    mEditText.setText("");
                }

            }

            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Stretches the overlay to this view's current height, then chains fades of 100 ms each: in,
     * out, in, out, after which the overlay is set GONE, about 400 ms in all.
     */
    private void hintRequiredView() {
        if (mViewHint == null) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewHint.getLayoutParams();
        layoutParams.height = getHeight();
        mViewHint.setLayoutParams(layoutParams);
        mViewHint.setVisibility(View.VISIBLE);

        final ObjectAnimator showAnimation = ObjectAnimator.ofFloat(mViewHint, "alpha", 0.0f, 1.0f);
        showAnimation.setDuration(100);

        final ObjectAnimator exitAnimation = ObjectAnimator.ofFloat(mViewHint, "alpha", 1.0f, 0.0f);
        exitAnimation.setDuration(100);

        showAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                exitAnimation.start();
            }
        });

        exitAnimation.addListener(new AnimatorListenerAdapter() {
            // Per-call counter. After the first fade-out it is 0, so the fade-in restarts and the
            // count becomes 1; after the second fade-out it hides the overlay and returns to 0.
            private int repeatTimes = 0;

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (repeatTimes == 1) {
                    mViewHint.setVisibility(View.GONE);
                    repeatTimes = 0;
                    return;
                }

                showAnimation.start();
                repeatTimes++;
            }
        });

        showAnimation.start();
    }

    /**
     * Maps an attribute code to an Android input type: 1 text, 2 text URI, 4 number, 5 decimal
     * number, 7 phone, 8 date and time. Codes 3 and 6 keep the starting value 129, and any other
     * code gives TYPE_NULL.
     */
    private void setEditInputType(int inputType) {
        int type = 129;
        if (inputType == 1) {
            type = InputType.TYPE_CLASS_TEXT;
        } else if (inputType == 2) {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        } else if (inputType != 3) {
            if (inputType == 4) {
                type = InputType.TYPE_CLASS_NUMBER;
            } else if (inputType == 5) {
                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            } else if (inputType != 6) {
                if (inputType == 7) {
                    type = InputType.TYPE_CLASS_PHONE;
                } else if (inputType == 8) {
                    type = InputType.TYPE_CLASS_DATETIME;
                } else {
                    type = InputType.TYPE_NULL;
                }
            }
        }

        // text inputs may wrap onto several lines
        if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        mEditText.setInputType(type);

        // Compared after the multi-line flag is added, but only text types get that flag, so
        // number types still match exactly. For example, code 5 yields TYPE_CLASS_NUMBER |
        // TYPE_NUMBER_FLAG_DECIMAL and installs the leading-dot check.
        if (type == 2 || type == (InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER)) {
            checkNumberInput();
        }
    }

    /**
     * Trimmed, unlike getText; the long-press copy uses this value.
     */
    public String getContent() {
        return mEditText.getText().toString().trim();
    }

    public EditText getEditText() {
        return mEditText;
    }

    public int getInputType() {
        return mEditText.getInputType();
    }

    public String getParamsField() {
        return mParamsField;
    }

    /**
     * Raw EditText text with surrounding spaces kept.
     */
    public String getText() {
        return mEditText.getText().toString();
    }

    public String getTitle() {
        return mTitle;
    }

    public void hideRightArrow() {
        mImgArrow.setVisibility(View.GONE);
    }

    public boolean isRequired() {
        return isRequired;
    }

    public int maxLength() {
        return mMaxLength;
    }

    public void setContentTextColor(int color) {
        mTvContent.setTextColor(color);
        mEditText.setTextColor(color);
    }

    /**
     * In edit mode the TextView is made INVISIBLE rather than GONE, and a click anywhere on the
     * row focuses the EditText and asks Utils to show the soft keyboard. Leaving edit mode copies
     * the current EditText text into the TextView, so both show the same value.
     */
    @Override
    public void setEditable(boolean editable) {
        if (isEditableMode != editable) {
            isEditableMode = editable;
        }

        if (isEditableMode) {
            mEditText.setVisibility(View.VISIBLE);
            mTvContent.setVisibility(View.INVISIBLE);
            mImgArrow.setVisibility(View.GONE);
            setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.requestFocus();
                    Utils.showSoftInput(getContext(), mEditText);
                }
            });
        } else {
            mImgArrow.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
            mTvContent.setText(mEditText.getText().toString());
            mTvContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only toggles the arrow, which shows only when enabled and not in edit mode. For example, an
     * enabled field in edit mode still hides it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (!enabled || isEditableMode) {
            mImgArrow.setVisibility(View.GONE);
        } else {
            mImgArrow.setVisibility(View.VISIBLE);
        }
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
        mTvContent.setHint(hint);
    }

    /**
     * Applies the raw type directly, without the code mapping or the multi-line flag of
     * setEditInputType. Type 2 or a decimal number type adds the leading-dot watcher, once for
     * each call.
     */
    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);

        if (inputType == 2 || inputType == (InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER)) {
            checkNumberInput();
        }
    }

    /**
     * Checked only by verify; existing text is not cut.
     */
    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
    }

    public void setParamsField(String field) {
        mParamsField = field;
    }

    /**
     * Routed through setTitle so the required marker picks up the new flag.
     */
    public void setRequired(boolean required) {
        isRequired = required;
        setTitle(mTitle);
    }

    /**
     * Writes both views so either mode shows the same text.
     */
    public void setText(String text) {
        mEditText.setText(text);
        mTvContent.setText(text);
    }

    /**
     * Also sets the required marker from isRequired, which is why setRequired calls this after
     * changing the flag.
     */
    public void setTitle(String title) {
        mTitle = title;
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((ImageView) findViewById(R.id.iv_required)).setVisibility(isRequired ? View.VISIBLE : View.GONE);
    }

    public void showDivider(boolean isShowDivider) {
        findViewById(R.id.divider).setVisibility(isShowDivider ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Checks run in order and stop at the first failure: empty content on a required field, then
     * length, then phone format. The phone check applies only when the input type equals
     * TYPE_CLASS_PHONE exactly, as set by code 7. Text types carry extra flags and never match it.
     */
    @Override
    public boolean verify() {
        String content = mEditText.getText().toString().trim();
        if (isRequired && TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), getResources().getString(R.string.crm_custom_edit_text_error_require, mTitle), Toast.LENGTH_SHORT).show();
            // The overlay flashes only in edit mode; a read-only field gets just the toast.
            if (isEditableMode) {
                hintRequiredView();
            }
            return false;
        } else if (content.length() > mMaxLength) {
            Toast.makeText(getContext(), getResources().getString(R.string.crm_custom_edit_text_error_length, mTitle, mMaxLength), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mEditText.getInputType() == InputType.TYPE_CLASS_PHONE && !CrmUtils.isPhoneNumber(content)) {
            Toast.makeText(getContext(), R.string.crm_illegal_phone_hint, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
