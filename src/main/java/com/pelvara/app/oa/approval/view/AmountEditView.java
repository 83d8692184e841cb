/*
 * A FrameLayout wraps an inflated layout that holds an EditText for a numeric amount and a
 * TextView showing that amount as Chinese currency text from Numben2CN. An internal TextWatcher
 * trims each edit for length, maximum value, a doubled zero and more than two decimals. It then
 * passes the trimmed text to the optional AmountWatcherListener and refreshes the TextView. Most
 * other methods delegate to one of the two widgets. setHint, getTextOnView and setTextIsSelectable
 * target the TextView, not the edit field.
 */
package com.pelvara.app.oa.approval.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.Numben2CN;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.math.BigDecimal;

public class AmountEditView extends FrameLayout {
    /**
     * Upper bound on the typed amount. Larger values lose their last character in
     * afterTextChanged.
     */
    private static final double MAX_AMOUNT = 1.0e10;
    private View mRootView;
    private EditText mEditView;
    private TextView mTextView;
    /**
     * Field initialisers run before the constructor body calls initView, so the null check there
     * always finds this watcher.
     */
    private TextWatcher mTextWatcher = new AmountWatcher();
    private AmountWatcherListener mListener;
    private Context mContext;

    public AmountEditView(Context context) {
        super(context);
        initView(context);
    }

    public AmountEditView(Context context,AttributeSet attributeSet) {
        super(context,attributeSet);
        initView(context);
    }
    private void initView(Context context){
        mContext = context;
        // Inflated without a parent, then added with MATCH_PARENT params so it fills this frame.
        mRootView = View.inflate(context, R.layout.amount_view_layout,null);
        mEditView = mRootView.findViewById(R.id.edit_textview);
        mTextView = mRootView.findViewById(R.id.view);
        if (mTextWatcher != null){
            mEditView.addTextChangedListener(mTextWatcher);
        }
        mRootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        addView(mRootView);
    }

    /**
     * Clears focus only on the edit field; the superclass implementation is not called.
     */
    @Override
    public void clearFocus(){
        mEditView.clearFocus();
    }

    public EditText getEditView(){
        return mEditView;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    public Editable getText() {
        if (mEditView != null) {
            return mEditView.getText();
        }
        return null;
    }

    public CharSequence getTextOnView(){
        if (mTextView != null) {
            return mTextView.getText();
        }
        return null;
    }

    public TextView getTextView(){
       return mTextView;
    }

    public void requestEditFocus(){
        mEditView.requestFocus();
    }

    /**
     * TYPE_NULL stops keyboard text entry, but setText still changes the content.
     */
    public void setEditable(boolean isEditable){
        mEditView.setInputType(isEditable
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_NULL);
    }

    /**
     * The hint belongs to the converted-text TextView, so it shows while that view is empty, not
     * while the edit field is empty.
     */
    public void setHint(String hint){
        if (mTextView!=null){
            mTextView.setHint(hint);
        }
    }

    /**
     * Touch events are routed to the edit field, not to this frame.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l){
        mEditView.setOnTouchListener(l);
    }

    public void setSelection(int index){
        mEditView.setSelection(index);
    }

    /**
     * setText runs the internal watcher, so the text is trimmed and the converted TextView
     * refreshed; the cursor is then placed at the end.
     */
    public void setText(String text) {
        if (mEditView != null) {
            mEditView.setText(text);
            mEditView.setSelection(mEditView.getText().length());
        }
    }
    public void setTextIsSelectable(boolean isSelected){
        if (mTextView != null) {
            mTextView.setTextIsSelectable(isSelected);
        }
    }

    /**
     * Despite the name, this only sets the listener. The internal watcher stays attached and
     * forwards to it.
     */
    public void setTextWatcher(
            AmountWatcherListener listener){
        this.mListener = listener;
    }

    class AmountWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(
                CharSequence s, int start, int count, int after) {
            // Moves the cursor to the end of the old text before each change.
            mEditView.setSelection(s.length());
            if (mListener != null) {
                mListener.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mListener !=null) {
                mListener.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Editing the Editable inside afterTextChanged calls this method again with the
            // shorter text, so each trim step below can trigger another pass.
            if (!TextUtils.isEmpty(editable.toString())){
                Double active = StringUtils.toDouble(editable.toString());
                // Drops a twelfth character. For example, typing "2" after "12345678901" gives
                // "123456789012", length 12, and delete(11, 12) restores the eleven characters.
                if (editable.length() > 11) {
                    editable.delete(11, 12);
                    Toast.makeText(mContext,mContext.getString(R.string.amount_error),Toast.LENGTH_SHORT).show();
                } else if (active > MAX_AMOUNT) {
                        if (editable.length() == 11) {
                            editable.delete(10, 11);
                        } else if (editable.length() > 11){
                            editable.delete(11, 12);
                        }
                    Toast.makeText(mContext,mContext.getString(R.string.amount_error),Toast.LENGTH_SHORT).show();
                }
                // Read again after the deletions above, so the checks below see the trimmed text.
                String text = editable.toString();
                // Matches only text that is exactly "00", which becomes "0". Text such as "05" is
                // left alone.
                if (text.startsWith("0") && text.length() > 1 && "0".equals(text.substring(1))) {
                    editable.delete(0, 1);
                }
                // keep at most two decimal places
                int dot = text.indexOf(".");
                // dot > 0 skips text that starts with the dot. For "1.234", dot is 1 and three
                // digits follow, so delete(4, 5) removes the "4" and leaves "1.23".
                if (dot > 0 && text.length() - dot - 1 > 2) {
                    editable.delete(dot + 3 , dot + 4);
                }
            }
            // Read once more so the listener and the conversion both get the final, trimmed text.
            String text = editable.toString();
            if (mListener != null) {
                mListener.onAmountChanged(text);
            }
            if (!TextUtils.isEmpty(text)){
                Double active = StringUtils.toDouble(text);
                // The text is parsed to a double, and new BigDecimal(double) takes that double's
                // exact binary value before conversion.
                String result = Numben2CN.toChineseCurrency(new BigDecimal(active));
                mTextView.setText(result);
            }else{
                // Empty input clears the converted text.
                mTextView.setText("");
            }
        }
    }

    /**
     * beforeTextChanged and onTextChanged forward the raw TextWatcher callbacks. onAmountChanged gets the
     * text after trimming.
     */
    public interface AmountWatcherListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);
        void onTextChanged(CharSequence s, int start, int before, int count);
        /**
         * Runs on every afterTextChanged pass, including with empty text and on the extra passes
         * caused by trimming.
         */
        void onAmountChanged(String amount);
    }
}
