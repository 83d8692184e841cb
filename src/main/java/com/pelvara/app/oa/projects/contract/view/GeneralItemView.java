/*
 * Builds a form row from one inflated layout: a title, an optional description, a required-field
 * star, an arrow and a value that is shown either in a read-only TextView or in an EditText.
 * setItemViewType, setEditType and setEditable switch which of the two value views is visible, and
 * setContent writes to both so either one can be shown. The setInputTypeToNumber overloads attach
 * TextWatchers that rewrite the EditText while the user types and then notify an
 * OnEditAfterListener.
 */
package com.pelvara.app.oa.projects.contract.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.InputFilter;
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

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.utils.ContractUtils;
import com.pelvara.app.oa.projects.utils.ProjectUtils;
import com.pelvara.lib.sdk.utils.Callback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GeneralItemView extends RelativeLayout {
    /**
     * Source-only marker for setItemViewType's argument; the codes it accepts are the ones its
     * switch handles.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemViewType {
    }
    private TextView tvTitle;
    private TextView tvDesc;
    private TextView mTvContent;
    private EditText mEdContent;
    private TextView tvIsnecessary;
    private ImageView mImgArrow;

    public GeneralItemView(Context context) {
        super(context);
        init(context);
    }

    public GeneralItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Most methods null-check these fields, but setEditType, setEditable and setTvDesc use them
     * directly, so the layout must contain those views.
     */
    private void init(Context context) {
        RelativeLayout.inflate(context, R.layout.project_item_view_layout, this);
        tvTitle = findViewById(R.id.tv_title);
        tvDesc = findViewById(R.id.tv_desc);
        mTvContent = findViewById(R.id.tv_content);
        mEdContent = findViewById(R.id.ed_content);
        tvIsnecessary = findViewById(R.id.select_star);
        mImgArrow = findViewById(R.id.img_arrow);

        setBackgroundResource(R.drawable.list_item_selector);
    }

    public String getContent() {
        return mTvContent != null ? mTvContent.getText().toString() : "";
    }

    public String getEditContent() {
        return mEdContent != null ? mEdContent.getText().toString() : "";
    }

    /**
     * Reads required status back from the star's visibility, which showNecessaryMark sets; a
     * missing star counts as not required.
     */
    public boolean isNecessary() {
        return tvIsnecessary!= null && tvIsnecessary.getVisibility() == View.VISIBLE;
    }

    public void setArrow(@DrawableRes int resId) {
        if (mImgArrow != null) {
            mImgArrow.setImageResource(resId);
        }
    }

    /**
     * Both views get the value so it survives a mode switch; null becomes an empty string.
     */
    public void setContent(String content) {
        if (mTvContent != null) {
            mTvContent.setText(content == null ? "" : content);
        }

        if (mEdContent != null) {
            mEdContent.setText(content == null ? "" : content);
            // Puts the cursor after the text, but only when there is text.
            if(!TextUtils.isEmpty(content)){
                mEdContent.setSelection(mEdContent.length());
            }
        }
    }

    public void setContentHide(String content) {
        if (mEdContent != null) {
            mEdContent.setHint(content == null ? "" : content);
        }
    }

    public void setEditType(boolean isEdit) {
        mEdContent.setVisibility(isEdit? VISIBLE : GONE);
        mTvContent.setVisibility(isEdit? GONE : VISIBLE);
    }

    /**
     * Unlike setEditType, this also enables or disables the whole row and shows the arrow only
     * while the row is editable.
     */
    public void setEditable(boolean editable) {
        setEnabled(editable);
        mImgArrow.setVisibility(editable ? VISIBLE : GONE);
        mEdContent.setVisibility(editable? VISIBLE : GONE);
        mTvContent.setVisibility(editable ? GONE : VISIBLE);
    }


    public void setInputLenght(int lenght){
        if(mEdContent != null){
            // setFilters replaces any filters already set, so only this length cap remains.
            mEdContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lenght)});
        }
    }

    /**
     * Each call adds another watcher, and all attached watchers run on every change.
     */
    public void setInputTypeToNumber(final OnEditAfterListener onEditAfterListener) {
        if (mEdContent == null) {
            return;
        }
        mEdContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEdContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A leading point empties the field, and that setText runs the watchers again on
                // the empty text.
                if(s.toString().startsWith(".")){
                    mEdContent.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(onEditAfterListener != null){
                    onEditAfterListener.onAfterEdit();
                }
            }
        });
    }

    /**
     * Percent input: digits limits the accepted characters, and each change is rewritten so the
     * text ends in one % with the cursor before it. Every setText below re-enters this watcher.
     */
    public void setInputTypeToNumber(String digits,final OnEditAfterListener onEditAfterListener) {
        if (mEdContent == null) {
            return;
        }
        mEdContent.setKeyListener(DigitsKeyListener.getInstance(digits));
        mEdContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().startsWith(".")) {
                    mEdContent.setText("");
                }
                try {
                    String result = mEdContent.getText().toString();

                    //满足条件为去掉百分号后面的数字 新增一位
                    if (!TextUtils.isEmpty(s.toString())
                            && s.toString().contains(".")
                            && s.toString().length() > 2
                            && s.toString().charAt(s.toString().length() - 2) == '.'
                            && s.toString().indexOf(".") < start) {
                        // Drops the last two characters and re-appends %, so "12.%" edited past
                        // the point becomes "12%".
                        mEdContent.setText(result.substring(0, result.length() - 2) + "%");
                        mEdContent.setSelection(mEdContent.length() - 1);
                    }

                    // Text without a % gets one, so "5" becomes "5%" with the cursor at index 1.
                    // Text that is not all digits goes through formatAmountText first, and a lone
                    // % is cleared.
                    if (!TextUtils.isEmpty(s.toString()) && !s.toString().endsWith("%") && !s.toString().contains("%")) {
                        if (TextUtils.isDigitsOnly(result)) {
                            mEdContent.setText(result + "%");
                        } else {
                            mEdContent.setText(ContractUtils.formatAmountText(result) + "%");
                        }
                        mEdContent.setSelection(mEdContent.length() - 1);
                    } else if (TextUtils.equals("%", s.toString().trim())) {
                        mEdContent.setText("");
                    }

                    // Characters typed after the % are moved before it: "5%3" splits into "5" and
                    // "3", which are joined to "53", formatted and given the % back. If nothing
                    // follows the %, amount[1] throws and the catch ends this pass.
                    if (!TextUtils.isEmpty(s.toString()) && start > s.toString().indexOf("%")) {
                       String[] amount = s.toString().split("%");
                        String text = amount[0] + amount[1];
                        mEdContent.setText(ContractUtils.formatAmountText(text) + "%");
                        mEdContent.setSelection(mEdContent.length() - 1);
                    }

                    String allText = mEdContent.getText().toString();
                    int pointIdx = allText.indexOf(".");
                    // Skips the decimal check when there is no point or the point is at index 0.
                    if (pointIdx <= 0) {
                        return;
                    }

                    //小数点后面是否大于两位
                    if (allText.length() - pointIdx - 1 > 3) {
                        mEdContent.setText(ContractUtils.formatAmountText(allText) + "%");
                        mEdContent.setSelection(mEdContent.length() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onEditAfterListener != null) {
                    onEditAfterListener.onAfterEdit();
                }
            }
        });
    }

    /**
     * 100 is editable text with no arrow, 101 is read-only with no arrow, 102 is read-only with an
     * arrow, and 103 is like 102 but uses the date arrow icon. Any other value changes nothing.
     */
    public void setItemViewType(@ItemViewType int type) {
        switch (type) {
            case 100:
                setEditType(true);
                showArrow(false);
                break;
            case 101:
                setEditType(false);
                showArrow(false);
                break;
            case 102:
                setEditType(false);
                showArrow(true);
                break;
            case 103:
                setEditType(false);
                showArrow(true);
                setArrow(R.drawable.contract_date_arrow_icon);
                break;
        }

    }

    public void setLoseFocus(OnFocusChangeListener listener) {
        if (mEdContent != null) {
            mEdContent.setOnFocusChangeListener(listener);
        }
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * Null or empty text hides the description line.
     */
    public void setTvDesc(String desc){
        if(!TextUtils.isEmpty(desc)){
            tvDesc.setText(desc);
            tvDesc.setVisibility(VISIBLE);
        }else{
            tvDesc.setVisibility(GONE);
        }
    }

    public void showArrow(boolean show) {
        if (mImgArrow != null) {
            mImgArrow.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void showNecessaryMark(boolean show) {
        if (tvIsnecessary != null) {
            tvIsnecessary.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Once ProjectUtils.highlightViewWithCallback calls back, the background set in init is
     * restored through post, so the change runs from this view's message queue.
     */
    public void startAnimator() {
        ProjectUtils.highlightViewWithCallback(this, new Callback() {
            @Override
            public void call(Object obj) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setBackgroundResource(R.drawable.list_item_selector);
                    }
                });
            }
        });
    }


    /**
     * Called from afterTextChanged once for each text change, including changes the watcher itself
     * makes.
     */
    public interface OnEditAfterListener {
        void onAfterEdit();
    }
}
