/*
 * Shows one labelled form row whose value is chosen elsewhere and written in through setContent;
 * the row itself only displays text, an optional leading icon, an arrow and a divider. The
 * constructor reads styled attributes, picks a single-line or multi-line layout and wires a long
 * press that copies the trimmed content to the clipboard. The isRequired flag drives both the
 * marker beside the title and verify(), which on empty content shows a toast and flashes the hint
 * overlay through hintRequiredView. mParamsField is only stored and handed back to callers.
 */
package com.pelvara.app.oa.crm.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.design.widget.selectitem.EditableView;

/**
 * EditableView is met by setEditable, which only toggles the arrow, and CanVerifyView by verify.
 */
public class CrmCustomSelectItemView extends RelativeLayout implements EditableView, CanVerifyView {

    private TextView mTvContent;
    private ImageView mImgArrow;
    /**
     * Overlay used for the required-field flash; a layout may lack it, which is why
     * hintRequiredView checks it for null.
     */
    private View mViewHint;

    private String mTitle;
    private String mParamsField;
    private boolean isRequired = false;

    public CrmCustomSelectItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by raw index into this styleable, so the attribute order declared
        // for it must match the indices used below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CrmCustomSelectItemView);
        mTitle = typedArray.getString(8);
        isRequired = typedArray.getBoolean(6, false);

        // The icon is read now but applied only after inflation, because the title ImageView
        // exists only once a layout is inflated.
        Drawable icon = typedArray.getDrawable(3);
        if (typedArray.getBoolean(1, false)) {
            inflate(context, R.layout.view_custom_select_item_single_line, this);
        } else {
            inflate(context, R.layout.view_custom_select_item_mult_line, this);
        }
        // Both layouts must supply these ids; only mViewHint is later checked for null.
        mTvContent = findViewById(R.id.tv_content);
        mImgArrow = findViewById(R.id.img_arrow);
        mViewHint = findViewById(R.id.layout_hint);
        setBackgroundColor(Color.WHITE);
        // setTitle also sets the required marker's visibility, so isRequired has to be read before
        // this call.
        setTitle(mTitle);

        ImageView ivTitle = findViewById(R.id.iv_title);
        if (icon == null) {
            ivTitle.setVisibility(GONE);
        } else {
            ivTitle.setVisibility(VISIBLE);
            ivTitle.setImageDrawable(icon);
        }
        mTvContent.setText(typedArray.getString(4));
        boolean showDivider = typedArray.getBoolean(7, false);
        findViewById(R.id.divider).setVisibility(showDivider ? VISIBLE : INVISIBLE);
        // Recycled only after the last read; reading the TypedArray after recycle is not allowed.
        typedArray.recycle();

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // The long press is consumed only when there is text to copy; with empty content
                // it returns false so the event is not consumed here.
                if (!TextUtils.isEmpty(getContent())) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", getContent());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "已经复制" + mTitle, Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Trimmed, so "  abc " comes back as "abc" and whitespace-only content comes back empty.
     */
    public String getContent() {
        return mTvContent.getText().toString().trim();
    }


    public String getParamsField() {
        return mParamsField;
    }

    public String getTitle() {
        return mTitle;
    }

    public void hideArrow() {
        mImgArrow.setVisibility(GONE);
    }

    /**
     * Flashes the overlay twice: fade in 100 ms, fade out 100 ms, fade in, fade out, then hide,
     * about 400 ms in all.
     */
    public void hintRequiredView() {
        if (mViewHint == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (LayoutParams) mViewHint.getLayoutParams();
        // Sizes the overlay to the row's current height; before the row is laid out getHeight() is
        // 0.
        lp.height = getHeight();
        mViewHint.setLayoutParams(lp);
        mViewHint.setVisibility(VISIBLE);

        final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(mViewHint, "alpha", 0f, 1f);
        showAnimator.setDuration(100);

        final ObjectAnimator exitAnimator = ObjectAnimator.ofFloat(mViewHint, "alpha", 1f, 0f);
        exitAnimator.setDuration(100);

        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                exitAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        exitAnimator.addListener(new Animator.AnimatorListener() {
            // Fresh per call, so each flash counts its own repeats.
            int repeatTimes = 0;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // First exit end sees 0, restarts the fade-in and bumps to 1; the second exit end
                // sees 1 and hides the overlay.
                if (repeatTimes == 1) {
                    mViewHint.setVisibility(GONE);
                } else {
                    showAnimator.start();
                    ++repeatTimes;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        showAnimator.start();
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public void setContentTextColor(int color) {
        mTvContent.setTextColor(color);
    }

    @Override
    public void setEditable(boolean isEditable) {
        if (isEditable) {
            mImgArrow.setVisibility(VISIBLE);
        } else {
            mImgArrow.setVisibility(GONE);
        }
    }

    public void setParamsField(String paramsField) {
        this.mParamsField = paramsField;
    }

    public void setRequired(boolean required) {
        this.isRequired = required;
        // Re-runs setTitle only to refresh the required marker for the new flag.
        setTitle(mTitle);
    }

    public void setTitle(String title) {
        this.mTitle = title;
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((ImageView) findViewById(R.id.iv_required)).setVisibility(isRequired ? VISIBLE : GONE);
    }


    public void showDivider(boolean show) {
        findViewById(R.id.divider).setVisibility(show ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean verify() {
        // getContent() already trims, so content of only spaces fails this check when the row is
        // required.
        if (isRequired && TextUtils.isEmpty(getContent().trim())) {
            Toast.makeText(getContext(), getResources().getString(R.string.crm_custom_edit_text_error_require, mTitle), Toast.LENGTH_SHORT).show();
            hintRequiredView();
            return false;
        }
        return true;
    }

}
