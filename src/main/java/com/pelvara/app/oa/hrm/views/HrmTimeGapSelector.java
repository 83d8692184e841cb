/*
 * Shows a full-width dialog at the bottom of the screen with two linked wheels. The primary wheel
 * picks an entry of primaryOptions, and the senior wheel shows the list in secondaryOptions at the
 * same index. Both option lists must be set before the dialog is first shown, because onCreate
 * builds the wheels once; if either list is null or empty, the wheels get no adapter. The two
 * indices start from the constructor values, change when a wheel stops scrolling, and go to the
 * OnTimeSelect listener only when ok is tapped; cancel just closes the dialog.
 */
package com.pelvara.app.oa.hrm.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.dialog.ReimburseOptionDialog;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.WheelVerticalView;

import java.util.List;

public class HrmTimeGapSelector extends Dialog implements View.OnClickListener {
    private Context context;
    private List<String> primaryOptions;
    private List<List<String>> secondaryOptions;
    private int primaryIndex;
    private int seniorIndex;
    private OnTimeSelect selectListener;
    private WheelVerticalView primaryWheel;
    private WheelVerticalView seniorWheel;

    public HrmTimeGapSelector(Context context, int primaryIndex, int seniorIndex) {
        super(context, R.style.Theme_at_her);
        this.context = context;
        this.primaryIndex = primaryIndex;
        this.seniorIndex = seniorIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hrm_time_selector_layout);
        primaryWheel = findViewById(R.id.option_primary);
        seniorWheel = findViewById(R.id.option_senior);
        findViewById(R.id.process_layout).setVisibility(View.VISIBLE);
        TextView cancelText = findViewById(R.id.cancel);
        TextView completeText = findViewById(R.id.ok);
        cancelText.setTextColor(context.getResources().getColor(R.color.hrm_main_color));
        completeText.setTextColor(context.getResources().getColor(R.color.hrm_main_color));
        cancelText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hrm_round_selector_bg));
        completeText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.hrm_round_selector_bg));
        cancelText.setOnClickListener(this);
        completeText.setOnClickListener(this);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        //initial wheels
        initWheels();
    }

    private void initWheels() {
        if (null == primaryOptions || primaryOptions.isEmpty() || null == secondaryOptions || secondaryOptions.size() == 0) {
            return;
        }
        String[] primary = new String[primaryOptions.size()];
        primaryWheel.setViewAdapter(new ReimburseOptionDialog.SettingArrayAdapter(context, primaryOptions.toArray(primary)));
        // primaryIndex must be a valid index into secondaryOptions, because the first senior
        // column is read with it below.
        primaryWheel.setCurrentItem(primaryIndex);
        primaryWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Only the resting position is recorded, so the index reported on ok is where the
                // wheel last came to rest.
                primaryIndex = wheel.getCurrentItem();
                if (primaryIndex > primaryOptions.size() || primaryIndex > secondaryOptions.size()) {
                    return;
                }
                List<String> senior = secondaryOptions.get(primaryIndex);
                // A null or empty column leaves the senior wheel showing the previous column, and
                // seniorIndex stays unchanged.
                if (null == senior || senior.isEmpty()) {
                    return;
                }
                setupSeniorWheel(senior);
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }
        });
        setupSeniorWheel(secondaryOptions.get(primaryIndex));
    }

    private void setupSeniorWheel(List<String> datas) {
        String[] senior = new String[datas.size()];
        seniorWheel.setViewAdapter(new ReimburseOptionDialog.SettingArrayAdapter(context, datas.toArray(senior)));
        // The same seniorIndex is applied to every column loaded, so the senior wheel keeps its
        // position when the primary wheel changes, or moves to the last entry of a shorter column.
        seniorIndex = Math.max(0, Math.min(seniorIndex, datas.size() - 1));
        // For example, a seniorIndex of 5 with a column of 3 entries becomes 2, and an empty
        // column gives 0.
        seniorWheel.setCurrentItem(seniorIndex);
        seniorWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Apart from the clamp above, this is the only place the senior choice changes.
                seniorIndex = wheel.getCurrentItem();
            }

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }
        });
    }

    public void setPrimaryOptions(List<String> primaryOptions) {
        this.primaryOptions = primaryOptions;
    }

    public void setOnTimeSelectListener(OnTimeSelect selectListener) {
        this.selectListener = selectListener;
    }

    public void setSecondaryOptions(List<List<String>> secondaryOptions) {
        this.secondaryOptions = secondaryOptions;
    }


    @Override
    public void onClick(View v) {
        // Only ok reports the indices; any other click, such as cancel, falls through to dismiss.
        if (R.id.ok == v.getId()) {
            if (null != selectListener) {
                selectListener.onSelect(primaryIndex, seniorIndex);
            }
        }
        if (isShowing()) {
            dismiss();
        }
    }

    public interface OnTimeSelect {
        void onSelect(int idx1, int idx2);
    }
}
