/*
 * Opens a single-field editor for one CRM value and returns the result through a callback rather
 * than an activity result. Each getIntent overload puts the field description, max length,
 * required flag, current value and input type into the intent, and stores the callback with
 * App.putData under this class. onCreate reads everything back, sets up a remaining-character
 * hint, a length filter, the input type and an optional "empty" checkbox that is kept mutually
 * exclusive with the text. Pressing the confirm menu item validates, normalizes numeric input,
 * calls the callback and closes the screen.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.utils.CrmUtils;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

public class CrmUpdateActivity extends BaseActivity {

    private EditText editText;
    private int inputType;

    public static final String MAX_LENGTH = "maxLength";
    public static final String REQUIRED = "required";
    public static final String VALUE = "value";
    public static final String INPUT_TYPE = "inputType";
    /**
     * A maxLength of -1 disables the hint, the length filter and the length check.
     */
    public static final int LENGTH_INFINITE = -1;
    private boolean required;
    private boolean showNull;
    private int maxLength;
    private RelativeLayout nullLayout;
    private CheckBox nullCheckBox;
    private TextView hintView;
    private String description;
    private OnUpdateNullCallback nullUpdateCallback;
    public static final String DESCRIPTION = "description";
    private OnUpdateCallback updateCallback;

    public static Intent getIntent(Context context,
                                   String description, int maxLength, boolean required, String value, int inputType, OnUpdateCallback callback) {
        Intent intent = new Intent(context, CrmUpdateActivity.class);
        intent.putExtra(DESCRIPTION, description);
        intent.putExtra(MAX_LENGTH, maxLength);
        intent.putExtra(REQUIRED, required);
        intent.putExtra(VALUE, value);
        intent.putExtra(INPUT_TYPE, inputType);
        // The callback object is passed through App.putData under this class key instead of the
        // intent, and onCreate reads it back with App.getData.
        App.putData(CrmUpdateActivity.class, callback);
        return intent;
    }

    public static Intent getIntent(Context context,
                                   String description, int maxLength, boolean required, String value, int inputType, boolean isShowNull, OnUpdateNullCallback callback) {
        Intent intent = new Intent(context, CrmUpdateActivity.class);
        intent.putExtra(DESCRIPTION, description);
        intent.putExtra(MAX_LENGTH, maxLength);
        intent.putExtra(REQUIRED, required);
        intent.putExtra(VALUE, value);
        intent.putExtra(INPUT_TYPE, inputType);
        // The "is_show_null" flag is what onCreate uses to decide which callback interface to cast
        // to, so each overload must be paired with its own callback type.
        intent.putExtra("is_show_null", isShowNull);
        App.putData(CrmUpdateActivity.class, callback);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crm_update);
        initToolbar();

        showNull = getIntent().getBooleanExtra("is_show_null", false);
        // When the first overload was used, the flag is missing and defaults to false, so the
        // stored object is treated as an OnUpdateCallback.
        if (showNull) {//是否有保存空
            nullUpdateCallback = (OnUpdateNullCallback) App.getData(CrmUpdateActivity.class);
        } else {
            updateCallback = (OnUpdateCallback) App.getData(CrmUpdateActivity.class);
        }

        Intent intent = getIntent();
        description = intent.getStringExtra(DESCRIPTION);
        String value = intent.getStringExtra(VALUE);
        maxLength = intent.getIntExtra(MAX_LENGTH, -1);
        required = intent.getBooleanExtra(REQUIRED, false);
        inputType = intent.getIntExtra(INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
        setTitle(description);

        editText = findViewById(R.id.et_content);
        hintView = findViewById(R.id.tv_hint);
        nullLayout = findViewById(R.id.rlNullLayout);
        nullLayout.setVisibility(showNull ? View.VISIBLE : View.GONE);
        nullCheckBox = findViewById(R.id.select_null_btn);
        // Checking "empty" wipes the text, and the watcher added later unchecks the box once any
        // text appears, so the two never stay set together.
        nullCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//选中了"空"，输入框就不能有内容。
                    editText.setText("");
                }
            }
        });

        editText.setText(value);    //先设置值，再去设置nullCheck是否选中
        // The box starts checked only when the value is exactly an empty string; a null value
        // leaves it unchecked.
        nullCheckBox.setChecked(TextUtils.equals("", value));

        if (maxLength != LENGTH_INFINITE) {
            // The starting count uses the trimmed text; for example, maxLength 50 and value "  abc
            // " give "剩余 47 个字". Later updates in afterTextChanged count the raw length instead.
            hintView.setText("剩余 " + (maxLength - editText.getText().toString().trim().length()) + " 个字");
            // The filter is installed after the initial setText, so a longer starting value is not
            // cut; validateInput catches that case on save.
            InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
            editText.setFilters(filters);
        }

        // A negative input type falls back to plain text. Any text-class type gets the multi-line
        // flag added, while other classes are used unchanged.
        int type = inputType >= 0 ? inputType : InputType.TYPE_CLASS_TEXT;
        if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            editText.setInputType(type | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            editText.setInputType(type);
        }

        // The leading-dot watcher is attached only for TYPE_CLASS_NUMBER or 8194, compared against
        // the resolved type.
        if (type == InputType.TYPE_CLASS_NUMBER || type == 8194) {
            resetLeadingDot();
        }

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (maxLength != LENGTH_INFINITE) {
                    hintView.setText("剩余 " + (maxLength - s.length()) + " 个字");
                }
                //当内容大于0时，选择“空”按钮取消
                if (!TextUtils.isEmpty(s.toString())) {
                    nullCheckBox.setChecked(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Moves the cursor to the end of the prefilled text.
        if (!TextUtils.isEmpty(value)) {
            editText.setSelection(value.length());
        }
    }

    /**
     * Expects the content already trimmed by the caller. It returns false after a toast when a
     * required field is empty, or when the length goes over a finite maxLength; for example, 12
     * characters with maxLength 10 fail. Otherwise it returns true.
     */
    private boolean validateInput(String content) {
        if (TextUtils.isEmpty(content) && required) {
            Toast.makeText(this, getResources().getString(R.string.crm_custom_edit_text_error_require,
                    description), Toast.LENGTH_SHORT).show();
            return false;
        } else if (maxLength != LENGTH_INFINITE && !TextUtils.isEmpty(content)
                && content.length() > maxLength) {
            Toast.makeText(this, getResources().getString(R.string.crm_custom_edit_text_error_length,
                    description, maxLength), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        menu.findItem(R.id.tv_right).setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tv_right) {
            String value = editText.getText().toString().trim();
            if (validateInput(value)) {

                // 删除最后一位的 . 再传。
                if (inputType == InputType.TYPE_CLASS_NUMBER || inputType == 8194) {
                    if (value.endsWith(".")) {
                        value = value.substring(0, value.length() - 1);
                    }

                    // 数字类型，只允许保存纯数字。
                    if (inputType == InputType.TYPE_CLASS_NUMBER && !TextUtils.isDigitsOnly(value)) {
                        Toast.makeText(this, "只允许输入纯数字", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                // Input type 3 must also pass CrmUtils.isPhoneNumber before anything is returned.
                if (inputType == 3) {
                    if (!CrmUtils.isPhoneNumber(value)) {
                        Toast.makeText(this, R.string.crm_illegal_phone_hint, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                // Exactly one of the two callbacks is set by onCreate. The null-aware one also
                // gets whether the "empty" box is checked.
                if (null != updateCallback) {
                    updateCallback.onUpdate(value);
                }
                if (null != nullUpdateCallback) {
                    nullUpdateCallback.onUpdate(value, nullCheckBox.isChecked());
                }
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Used with the showNull overload; isNull reports the checkbox state.
     */
    public interface OnUpdateNullCallback {
        void onUpdate(String newValue, boolean isNull);
    }

    public interface OnUpdateCallback {
        void onUpdate(String newValue);
    }

    // 输入内容以 . 开头时清空输入框
    private void resetLeadingDot() {
        // Each change is checked, so text such as "." or ".5" is cleared at once and a number can
        // never start with a dot.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if (text.startsWith(".")) {
                    editText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
