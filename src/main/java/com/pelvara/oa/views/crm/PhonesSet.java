/*
 * Edits a list of phone numbers as stacked rows inflated from one layout, each row holding an
 * EditText for edit mode and a TextView for display mode. setCreatedPhones drops empty entries and
 * rebuilds one row per number plus a trailing blank row, and the rebuild always ends in display
 * mode. setEditable switches every row between its two widgets and attaches click, delete and
 * text-change handlers that lead back to deletePhoneItem and mListener. getCreatedPhones and
 * verify both read each row's EditText, so they see the text typed in edit mode.
 */
package com.pelvara.oa.views.crm;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.crm.view.CanVerifyView;
import com.pelvara.oa.crm.view.EditableView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhonesSet extends LinearLayout implements CanVerifyView, EditableView {

    /**
     * Numbers used by the last rebuild, with null and empty entries already removed.
     */
    private List<String> createdPhones = new ArrayList<>();
    /**
     * Rows in the order they were added, kept in step with removals in deletePhoneItem and cleared
     * on rebuild.
     */
    List<View> childViews = new ArrayList<>();

    boolean isEditable;
    /**
     * Chooses each row's label, with or without the optional suffix; only the two-argument
     * constructor sets it, from CrmPhonesSet_isRequired.
     */
    boolean isRequire;

    public PhonesSet(Context context) {
        super(context);

        init();
    }

    public PhonesSet(Context context, AttributeSet attrs) {
        super(context, attrs);

        // isRequire is read before init so that the first row's label already reflects it.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CrmPhonesSet);
        isRequire = array.getBoolean(R.styleable.CrmPhonesSet_isRequired, false);

        array.recycle();

        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        initView();
    }

    private void initView() {

        // index starts at 0, which assumes there are no children yet; setCreatedPhones removes all
        // views before calling this.
        int index = 0;
        for (int i = 0; i < createdPhones.size(); ++i) {
            inflate(getContext(), R.layout.crm_editable_mobile, PhonesSet.this);
            View phoneItem = PhonesSet.this.getChildAt(index++);
            childViews.add(phoneItem);
            TextView txt = phoneItem.findViewById(R.id.editable_text);
            if (isRequire) {
                txt.setText("电话");
            } else {
                txt.setText("电话 (选填)");
            }
            ((EditText) phoneItem.findViewById(R.id.crm_edit_fields)).setText(createdPhones.get(i));
            TextView txtView = phoneItem.findViewById(R.id.txt_editable_value);
            txtView.setText(createdPhones.get(i));
            txtView.setTextColor(getResources().getColor(R.color.c646464));
        }

        // The trailing row's EditText starts empty, giving a blank slot for a new number.
        inflate(getContext(), R.layout.crm_editable_mobile, PhonesSet.this);
        View v = getChildAt(getChildCount()-1);
        TextView txt = v.findViewById(R.id.editable_text);
        if (isRequire) {
            txt.setText("电话");
        } else {
            txt.setText("电话 (选填)");
        }
        childViews.add(v);
        setEditable(false);
    }

    @Override
    public void setEditable(boolean editable) {
        this.isEditable = editable;
        int count = getChildCount();
        for(int i = 0; i < count; i++){
            View v = getChildAt(i);
            setChildEditable(editable, v, i);
        }
    }

    final void setChildEditable(boolean editable, View v, int postion) {
        EditText edView = v.findViewById(R.id.crm_edit_fields);
        ImageView image = v.findViewById(R.id.img_delete);
        //判断初始化视图是否隐藏电话图标
        if (TextUtils.isEmpty(edView.getText().toString())) {
            // Icons change here only for rows with empty text: the delete icon is hidden and the
            // phone icon shows only in display mode, while rows with text keep their current icon
            // state.
            image.setVisibility(GONE);
            if (editable) {
                v.findViewById(R.id.img_phone).setVisibility(GONE);
            } else {
                v.findViewById(R.id.img_phone).setVisibility(VISIBLE);
            }
        }

        image.setOnClickListener(new PhoneDeleteListener(this, v));
        edView.setVisibility(editable ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.txt_editable_value)
                .setVisibility(editable ? View.GONE : View.VISIBLE);
        v.setOnClickListener(new PhoneEditClickListener(this, edView));
        // addTextChangedListener adds rather than replaces, so each setEditable(true) call
        // attaches one more PhoneTextWatcher to the row.
        if (editable) {
            setListenerEvent(v, postion);
        }
    }

    final void deletePhoneItem(View v) {
        // A sole row is cleared instead of removed, so at least one row always remains; setEnabled
        // relies on this when it reads the last child.
        if (getChildCount() == 1) {
            ((EditText) v.findViewById(R.id.crm_edit_fields)).setText("");
            ((ImageView)v.findViewById(R.id.img_delete)).setVisibility(INVISIBLE);
        } else {
            PhonesSet.this.removeView(v);
            childViews.remove(v);
        }
        if (mListener != null) {
            mListener.onPhonesChanged();
        }
    }

    PhonesChangeListener mListener;

    final void setListenerEvent(View v, int position) {
        EditText edView = ((EditText) v.findViewById(R.id.crm_edit_fields));

        edView.addTextChangedListener(new PhoneTextWatcher(this, v));
    }

    public String getCreatedPhones() {
        StringBuilder builder = new StringBuilder();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            EditText edText = ((EditText) v.findViewById(R.id.crm_edit_fields));
            // Example: rows " 123 ", "" and "456" yield "123,456"; empty rows are skipped and the
            // trailing comma is dropped.
            String str = edText.getText().toString().trim();
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            builder.append(str);
            builder.append(',');
        }
        if (!TextUtils.isEmpty(builder.toString()) && builder.charAt
                (builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public void setCreatedPhones(List<String> list) {
        // Entries are copied into the field's own list, and TextUtils.isEmpty also treats null as
        // empty, so null entries are removed as well.
        createdPhones.clear();
        createdPhones.addAll(list);
        Iterator ite = createdPhones.listIterator();
        while (ite.hasNext()) {
            String phone = (String) ite.next();
            if (TextUtils.isEmpty(phone)) {
                ite.remove();
            }
        }
        removeAllViews();
        childViews.clear();
        initView();
    }

    public boolean isPhonesValidate(){
        boolean retState = true;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            EditText edText = ((EditText) v.findViewById(R.id.crm_edit_fields));

            // A trimmed length over 30 fails, for example a 31-character number, and the loop
            // stops at the first row that fails.
            if (TextUtils.getTrimmedLength(edText.getText()) > 30) {
                retState = false;
                break;
            }
        }
        return retState;
    }

    @Override
    public boolean verify() {
        if (!isPhonesValidate()) {
            Toast.makeText(getContext(), "电话字数不能超过30个字符", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View v = getChildAt(i);
            View deleteV = v.findViewById(R.id.img_delete);
            // When enabled and not in edit mode, every row except the last shows its delete icon
            // and is clickable; otherwise all delete icons are hidden and rows stop taking clicks.
            if (enabled && !isEditable) {
                if(i == count - 1) {
                    deleteV.setVisibility(GONE);
                } else {
                    deleteV.setVisibility(VISIBLE);
                }
                v.setClickable(true);
            } else {
                deleteV.setVisibility(GONE);
                v.setClickable(false);
            }
        }
        // The last row is shown only while the view is enabled.
        getChildAt(count - 1).setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setListener(PhonesChangeListener listener) {
        mListener = listener;
    }
}
