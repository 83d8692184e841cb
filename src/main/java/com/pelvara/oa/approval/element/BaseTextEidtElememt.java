/*
 * A String element whose content is a borderless EditText with no margins. Typing goes to a
 * TextEditWatcher and value changes go to a TextEditChangeListener, and subclasses adjust the
 * EditText through setEditView.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseTextEidtElememt extends BaseElement<String> {
    public BaseTextEidtElememt(Context context, String key) {
        super(context, key);
    }

    @Override
    public TextView getContentView() {
        // Runs during the BaseElement constructor, so setEditView overrides run before subclass
        // fields are initialized.
        final EditText view = new EditText(mContext);
        view.setBackgroundDrawable(null);//底下的线
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        view.addTextChangedListener(new TextEditWatcher(this));
        setEditView(view);
        return view;
    }

    protected void setEditView(EditText editText) {

    }

    @Override
    public boolean isElementLegal(String data) {
        return true;
    }

    @Override
    protected LayoutParams getTextViewLayoutParam() {
        return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    @Override
    public void setDefaultData(String data) {
        // Removes every double quote; a null argument throws NullPointerException.
        String text = data.replace("\"", "");
        super.setDefaultData(text);
    }

    /**
     * The cast holds because getContentView here creates an EditText; a subclass that overrides
     * getContentView must keep returning one.
     */
    @Override
    protected void setViewData(String data) {
        ((EditText) mTextView).setText(data);
    }

    @Override
    public String getType() {
        return "basetext";
    }

    @Override
    protected OnDataChangeListener<String> getOnchangeDataListener() {
        return new TextEditChangeListener(this);
    }
}
