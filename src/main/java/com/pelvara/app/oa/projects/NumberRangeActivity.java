package com.pelvara.app.oa.projects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * Picks a number range for a filter: a lower and an upper bound, either of which may stay empty,
 * or, where offered, "empty" to match records without a value. The callback is parked with
 * App.putObject under this class, since it cannot travel in the intent.
 */
public class NumberRangeActivity extends BaseActivity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_START = "start";
    private static final String EXTRA_END = "end";
    private static final String EXTRA_SHOW_NULL = "show_null";

    private EditText startEdit;
    private EditText endEdit;
    private CheckBox nullBox;
    private NumberRangeCallback callback;

    public interface NumberRangeCallback {
        void onRangeSelected(String start, String end, boolean isNull);
    }

    public static void start(Context context, String title, String start, String end, boolean showNull,
                             NumberRangeCallback callback) {
        context.startActivity(getIntent(context, NumberRangeActivity.class, title, start, end, showNull, callback));
    }

    protected static Intent getIntent(Context context, Class<?> cls, String title, String start, String end,
                                      boolean showNull, NumberRangeCallback callback) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_START, start);
        intent.putExtra(EXTRA_END, end);
        intent.putExtra(EXTRA_SHOW_NULL, showNull);
        App.putData(NumberRangeActivity.class, callback);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_range);
        initToolbar();
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        startEdit = findViewById(R.id.et_start);
        endEdit = findViewById(R.id.et_end);
        nullBox = findViewById(R.id.select_null_btn);
        callback = (NumberRangeCallback) App.getData(NumberRangeActivity.class);

        String start = getIntent().getStringExtra(EXTRA_START);
        String end = getIntent().getStringExtra(EXTRA_END);
        startEdit.setText(start);
        endEdit.setText(end);
        boolean showNull = getIntent().getBooleanExtra(EXTRA_SHOW_NULL, false);
        findViewById(R.id.rlNullLayout).setVisibility(showNull ? View.VISIBLE : View.GONE);
        // An empty, non-null range is how the callers pass "empty" back in.
        nullBox.setChecked(showNull && start != null && start.isEmpty() && end != null && end.isEmpty());
        nullBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startEdit.setText("");
                    endEdit.setText("");
                }
            }
        });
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
            String start = startEdit.getText().toString().trim();
            String end = endEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)
                    && StringUtils.toDouble(start) > StringUtils.toDouble(end)) {
                App.showToast("最小值不能大于最大值");
                return true;
            }
            if (callback != null) {
                callback.onRangeSelected(start, end, nullBox.isChecked());
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
