/*
 * Lets the user choose the sort dimension and month for a sales ranking and reports each confirmed
 * choice through a SalesParamCallback. The caller passes year, month and scope type as extras and
 * stores the callback with App.putData, which initData reads back under the same class key. Scope
 * is chosen in CrmDictsActivity, whose answer returns as an OnSelectDictEvent tagged 4151; the
 * month is chosen in a TimePickerDialog whose positive button refuses months after the current
 * one. Labels are rebuilt from the fields after each choice.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.event.OnSelectDictEvent;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.app.oa.crm.view.CrmCustomEditText;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.sdk.utils.App;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 销售龙虎榜参数选择
 */
public class DashboardSalesParamsActivity extends RootActivity {

    @BindView(R.id.layout_scope) CrmCustomEditText mLayoutScope; // 排序维度
    @BindView(R.id.layout_time) CrmCustomEditText mLayoutTime; // 时间

    private int year; // 年
    private int month; // 月
    /**
     * Computed once in initData from the clock; maxMonth comes from Calendar.MONTH, which numbers
     * January as 0.
     */
    private int maxYear; // 当前年
    private int maxMonth; // 当前月

    private int scopeType; // by负责人:1 by签约人:2
    /**
     * Read back from App.getData in initData and may be null, so each use is guarded.
     */
    private SalesParamCallback callback;

    /**
     * One single-click listener serves both rows and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.layout_scope) {
                showScopeDialog();
            } else if (v.getId() == R.id.layout_time) {
                showTimeDialog();
            }
        }
    };

    /**
     * Offers both scope options with the current one preselected; an unmatched scopeType
     * preselects nothing, and the answer arrives through onEvent with request code 4151.
     */
    private void showScopeDialog() {
        ArrayList<DictItem> allItems = new ArrayList<>();
        allItems.add(new DictItem("签约人", 2));
        allItems.add(new DictItem("负责人", 1));
        ArrayList<DictItem> selectItems = new ArrayList<>();
        for (DictItem item : allItems) {
            if (item.getId() == scopeType) {
                selectItems.add(item);
                break;
            }
        }
        Intent intent = CrmDictsActivity.getIntent(this,
                selectItems, allItems, true, "销售龙虎榜", false, 4151);
        startActivity(intent);
    }

    private void showTimeDialog() {
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(3);
        builder.setTime(TimePickerDialog.toTimeInMillis(year, month + 1, 0, 0, 0, 0));

        builder.setDateChangedCallback(new TimePickerDialog.DateChangedCallback() {
            @Override
            public void onDateSet(int year, int month, int day, int hour, int minute, int seconds, int halfDay) {
                // While the picker scrolls, the label previews the year and month without changing
                // the fields.
                mLayoutTime.setText(year + "年" + month + "月");
            }
        });
        builder.setCancelCallback(new TimePickerDialog.CancelCallback() {
            @Override
            public void onCancel(DialogInterface dialog, int year, int month, int day, int hour, int minute, int select, int half) {
                // Cancelling, like the negative button, restores the label from the saved fields
                // and so undoes any preview.
                mLayoutTime.setText(DashboardSalesParamsActivity.this.year + "年" + DashboardSalesParamsActivity.this.month + "月");
            }
        });
        builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int seconds, int halfDay) {
                mLayoutTime.setText(DashboardSalesParamsActivity.this.year + "年" + DashboardSalesParamsActivity.this.month + "月");
            }
        });
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View view, int year, int month, int day, int hour, int minute, int seconds, int halfDay) {
                // Any later year, or the current year with a month above maxMonth, is refused; the
                // fields and callback are left untouched.
                if (year > maxYear || (year == maxYear && month > maxMonth)) {
                    Toast.makeText(DashboardSalesParamsActivity.this, "不能选择未来时间", Toast.LENGTH_SHORT).show();
                } else {
                    DashboardSalesParamsActivity.this.year = year;
                    DashboardSalesParamsActivity.this.month = month;
                    if (callback != null) {
                        callback.onSelectTime(DashboardSalesParamsActivity.this.year, DashboardSalesParamsActivity.this.month);
                    }
                }
                // Runs in both branches so the label shows the stored value after confirming,
                // replacing any refused preview.
                mLayoutTime.setText(DashboardSalesParamsActivity.this.year + "年" + DashboardSalesParamsActivity.this.month + "月");
            }
        });
        builder.create().show();
    }

    /**
     * The callback travels outside the intent, stored via App.putData under this class as key and
     * read back in initData.
     */
    public static Intent buildIntent(Context context, int year, int month, int scopeType, SalesParamCallback callback) {
        Intent intent = new Intent(context, DashboardSalesParamsActivity.class);
        intent.putExtra("year", year);
        intent.putExtra("month", month);
        intent.putExtra("scope_type", scopeType);
        App.putData(DashboardSalesParamsActivity.class, callback);
        return intent;
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extras give year 0, month 0 and scope 1.
        year = intent.getIntExtra("year", 0);
        month = intent.getIntExtra("month", 0);
        maxYear = TimeUtils.getField(Calendar.YEAR, System.currentTimeMillis());
        maxMonth = TimeUtils.getField(Calendar.MONTH, System.currentTimeMillis());
        scopeType = intent.getIntExtra("scope_type", 1);
        // Retrieves the callback that buildIntent stored under the same class key.
        callback = (SalesParamCallback) App.getData(DashboardSalesParamsActivity.class);
    }

    private void initView() {
        initToolbar();
        setTitle("销售龙虎榜");
        mLayoutScope.setEditable(false);
        mLayoutTime.setEditable(false);
        mLayoutScope.setOnClickListener(clickListener);
        mLayoutTime.setOnClickListener(clickListener);
        mLayoutScope.setText(scopeText(scopeType));
        mLayoutTime.setText(year + "年" + month + "月");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_sales_params);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The request code filters out picker replies meant for other screens, and an empty selection
     * changes nothing; only the first selected item is used.
     */
    public void onEvent(OnSelectDictEvent event) {
        if (event.requestCode == 4151) {
            if (ArrayUtils.isNotEmpty(event.selectedItems)) {
                scopeType = event.selectedItems.get(0).getId();
                mLayoutScope.setText(scopeText(scopeType));
                if (callback != null) {
                    callback.onSelectScope(scopeType);
                }
            }
        }
    }

    /**
     * Any value other than 1 or 2 gives an empty label.
     */
    private String scopeText(int scopeType) {
        if (scopeType == 2) {
            return "按签约人排序";
        } else if (scopeType == 1) {
            return "按负责人排序";
        } else {
            return "";
        }
    }

    /**
     * This is Serializable so it can be stored through App.putData.
     */
    public interface SalesParamCallback extends Serializable {
        void onSelectScope(int scopeType);
        void onSelectTime(int year, int month);
    }
}
