/*
 * A String element whose content is an AmountEditView. Typing goes to an AmountTextWatcher and
 * value changes go to an AmountChangeListener. Validation accepts only text made of a fixed set of
 * characters; any other text, and empty text, yields the title-prefixed error message.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.views.AmountEditView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountEditElement extends BaseElement<String> {

    public static final int ERROR_TEXT = R.string.error_1;
    public static final int ERROR_REQUIRED_TEXT = R.string.error_2;
    private AmountEditView mEditView;

    public AmountEditElement(Context context, String key) {
        super(context, key);
    }

    @Override
    public View getContentView() {
        // Called from the BaseElement constructor through initView, before this class's
        // constructor body runs; the assignment survives only because mEditView has no field
        // initializer.
        mEditView = new AmountEditView(mContext);
        mEditView.setTextWatcher(new AmountTextWatcher(this));
        return mEditView;
    }

    @Override
    public boolean isElementLegal(String data) {
        return true;
    }

    @Override
    protected OnDataChangeListener<String> getOnchangeDataListener() {
        return new AmountChangeListener(this);
    }

    @Override
    public String getType() {
        return "amount";
    }

    @Override
    protected void setViewData(String data) {
        mEditView.setText(data);
    }

    @Override
    public void setDefaultData(String data) {
        // Removes every double quote, so the text "ab" with its quotes is stored as ab; a null
        // argument throws NullPointerException.
        String text = data.replace("\"", "");
        super.setDefaultData(text);
    }

    @Override
    protected boolean isArrowVisible() {
        return false;
    }

    @Override
    protected String checkLegal() {
        String content = mEditView.getTextOnView().toString();

        if (content != null && !TextUtils.isEmpty(content)) {
            // The ^ and $ anchors make find() a whole-text match: the text must be 1 to 40
            // characters, every one from the bracketed set, so a valid 41-character string still
            // fails.
            Pattern pattern = Pattern.compile("^[壹贰叁肆伍陆柒捌玖拾佰仟万亿兆元圆角分零整]{1,40}$");
            Matcher matcher = pattern.matcher(content);
            if (!matcher.find()) {
                return "\"" + mTitle + "\"" + mContext.getString(ERROR_TEXT);
            } else {
                // Returns the same resource string that CODE_OK refers to.
                return mContext.getString(R.string.error_7);
            }
        } else {
            return "\"" + mTitle + "\"" + mContext.getString(ERROR_TEXT);
        }
    }

    @Override
    protected void showErrorToast() {
        Toast.makeText(mContext, R.string.error_4, Toast.LENGTH_SHORT).show();
    }
}
