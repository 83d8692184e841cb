/*
 * Labeled form field that switches between an editable EditText and a read-only TextView,
 * configured from styled XML attributes. The constructor reads the attributes, inflates one of two
 * layouts according to a multi-line flag, and then finds the child views, recycling the attribute
 * array last. setEditable picks which child is visible and copies the text into the read-only
 * view. verify checks the required flag and the length limit only while editing, showing a toast
 * when a check fails. setEnabled and setEditable together decide whether the arrow is visible.
 */
package com.pelvara.oa.crm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.R;

public class CrmCustomEditText extends RelativeLayout implements CanVerifyView, EditableView {
    private EditText mEditText;
    private TextView mTvContent;
    private String mTitle;
    private boolean isRequired;
    /**
     * Holds -1 when no limit is given, and verify treats any negative value as no limit.
     */
    private int mMaxLength;
    /**
     * Only stored and returned for callers; nothing in this class reads it.
     */
    private String mParamsField;
    private ImageView mImgArrow;
    /**
     * Starts false, so the field is read-only until setEditable(true) is called; verify and
     * setEnabled both depend on this flag.
     */
    private boolean isEditableMode;

    public CrmCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CrmCustomEditText);
        isRequired = typedArray.getBoolean(0, false);
        mMaxLength = typedArray.getInt(2, -1);
        mTitle = typedArray.getString(3);
        boolean isMultiLine = typedArray.getBoolean(6, false);
        // The flag picks which of two layouts is inflated, and both must contain every child id
        // looked up below.
        if (isMultiLine) {
            inflate(getContext(), 2130903490, this);
        } else {
            inflate(getContext(), 2130903489, this);
        }
        setBackgroundColor(Color.WHITE);
        TextView textView = findViewById(R.id.title);
        // Optional fields get a parenthesized suffix after the title, while required fields show
        // the bare title.
        if (isRequired) {
            textView.setText(mTitle);
        } else {
            textView.setText(mTitle + " (\u9009\u586b)");
        }

        mEditText = findViewById(R.id.et_content);
        // The attribute code defaults to 1, which setInputType maps to plain multi-line text.
        int inputType = typedArray.getInt(1, 1);
        setInputType(inputType);
        mEditText.setHint(typedArray.getString(4));
        mTvContent = findViewById(2131429132);
        boolean isEditable = typedArray.getBoolean(5, false);
        // When not editable the icon is INVISIBLE rather than GONE, so it still takes up its space
        // in the layout.
        findViewById(R.id.icon).setVisibility(isEditable ? View.VISIBLE : View.INVISIBLE);
        mImgArrow = findViewById(R.id.img_arrow);
        // Recycled last because every attribute read above needs the array.
        typedArray.recycle();
    }

    /**
     * Maps the XML attribute code to InputType flags. For example, 5 gives the number class with
     * the decimal flag, 3 and 6 both give a text password, and any unknown code gives TYPE_NULL.
     */
    private void setInputType(int inputType) {
        int realInputType;
        switch (inputType) {
            case 1:
                realInputType = InputType.TYPE_CLASS_TEXT;
                break;
            case 2:
                realInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case 3:
            case 6:
                realInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case 4:
                realInputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case 5:
                realInputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case 7:
                realInputType = InputType.TYPE_CLASS_PHONE;
                break;
            case 8:
                realInputType = InputType.TYPE_CLASS_DATETIME;
                break;
            default:
                realInputType = InputType.TYPE_NULL;
                break;
        }
        // Any text-class result also gets the multi-line flag, so code 2 becomes text plus URI
        // plus multi-line; the number, phone and datetime classes are left unchanged.
        if ((realInputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT)
            realInputType = realInputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        mEditText.setInputType(realInputType);
    }

    public String getContent() {
        // Trimmed, so a field holding only spaces reads as empty.
        return mEditText.getText().toString().trim();
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public int maxLength() {
        return mMaxLength;
    }

    /**
     * Writes both children so the value shows in either mode without waiting for setEditable.
     */
    public void setText(String content) {
        mEditText.setText(content);
        mTvContent.setText(content);
    }

    /**
     * Leaving edit mode refreshes the read-only text from the edit text, so user edits appear
     * there. The arrow is hidden when entering edit mode but not restored when leaving it;
     * setEnabled controls it then.
     */
    @Override
    public void setEditable(boolean editable) {
        if (isEditableMode != editable) {
            isEditableMode = editable;
        }
        if (isEditableMode) {
            mEditText.setVisibility(View.VISIBLE);
            mTvContent.setVisibility(GONE);
            mImgArrow.setVisibility(GONE);
        } else {
            mEditText.setVisibility(GONE);
            mTvContent.setText(mEditText.getText().toString());
            mTvContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Read-only mode always passes. Otherwise the trimmed text fails when it is required and
     * empty, or when a limit is set and exceeded. With a limit of 10, an 11-character entry fails
     * and shows a toast formatted with the title and the limit.
     */
    @Override
    public boolean verify() {
        if (isEditableMode) {
            String content = mEditText.getText().toString().trim();
            if (isRequired && TextUtils.isEmpty(content)) {
                Toast.makeText(getContext(), getResources().getString(2131231032, mTitle), Toast.LENGTH_SHORT).show();
                return false;
            } else if (mMaxLength >= 0 && content.length() > mMaxLength) {
                Toast.makeText(getContext(), getResources().getString(2131231031, mTitle, mMaxLength), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    public void setParamsField(String field) {
        mParamsField = field;
    }

    public String getParamsField() {
        return mParamsField;
    }

    /**
     * The arrow shows only when the view is enabled and not in edit mode; disabling it or editing
     * hides the arrow.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled || isEditableMode)
            mImgArrow.setVisibility(GONE);
        else
            mImgArrow.setVisibility(VISIBLE);
    }

    public int getInputType() {
        return mEditText.getInputType();
    }
}
