/*
 * Edits a point in time held as a Long. setViewData formats the value through CustomDateModel,
 * using getType() as the format key, and createDialog builds a DateWheelDialog seeded from such a
 * model that reports picks to mDateSetListener. Subclasses such as DateElement override only
 * getType, and that value reaches both paths.
 */
package com.pelvara.oa.approval.element;

import android.content.Context;
import android.widget.TextView;

import com.pelvara.oa.dialog.DateSetListener;
import com.pelvara.oa.dialog.DateWheelDialog;
import com.pelvara.oa.model.CustomDateModel;

public class DateTimeElement extends BaseElement<Long> {

    DateWheelDialog mDialog;
    /**
     * Field initialisers run after the BaseElement constructor returns, so this listener is still
     * null while that constructor runs.
     */
    private DateSetListener mDateSetListener = new DeleteListener(this);
    private String mFiledName;

    public DateTimeElement(Context context, String key) {
        super(context, key);

    }

    @Override
    public String getType() {

        return "datetime";
    }

    @Override
    protected void setViewData(Long time) {


        // Passing getType() means a subclass type changes the formatted text without overriding
        // this method.
        CustomDateModel m = new CustomDateModel(time);
        ((TextView) mTextView).setText(m.getDate(getType()));


    }

    public void setFiledName(String filedName) {
        mFiledName = filedName;
    }

    public String getFiledName() {
        return mFiledName;
    }

    @Override
    public boolean isElementLegal(Long data) {
        return true;
    }

    /**
     * Final, so every subclass opens the same dialog. The dialog gets the model's year through
     * second plus the type, and its dismiss listener is attached before it is returned.
     */
    final DateWheelDialog createDialog(CustomDateModel date) {
        DateWheelDialog dialog = new DateWheelDialog(mContext,
                mDateSetListener, date.getYear(), date.getMonth(),
                date.getDay(), date.getHour(), date.getMinute(), date.getSecond(), getType());
        dialog.setOnDismissListener(new DeleteCustomerListener(this));

        return dialog;
    }

    @Override
    protected OnDataChangeListener<Long> getOnchangeDataListener() {
        return new DateChangeListener(this);
    }
}
