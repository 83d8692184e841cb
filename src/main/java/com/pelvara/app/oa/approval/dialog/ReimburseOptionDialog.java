/*
 * Bottom-anchored two-wheel picker over a two-level option tree: the first wheel lists the names
 * of the root's children, and the second lists the names of the children of the child chosen in
 * the first. onCreate must run first, because it finds both wheels before calling loadPrimaryNames
 * and then setupWheels. Whenever the second wheel is refilled, or stops scrolling on an item, the
 * listener gets the chosen first-level and second-level nodes, stamped with the root's
 * relate-control value. primaryIndex is the state that links the first wheel's stop position to
 * the second wheel's lookups.
 */
package com.pelvara.app.oa.approval.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.design.widget.wheel.AbstractWheel;
import com.pelvara.design.widget.wheel.OnWheelScrollListener;
import com.pelvara.design.widget.wheel.WheelVerticalView;
import com.pelvara.design.widget.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReimburseOptionDialog extends Dialog {

    private WheelVerticalView primaryWheel;
    /**
     * Stays null when the model or its children list is null, and then setupWheels gives the first
     * wheel no adapter.
     */
    private String[] primaryNames;

    private WheelVerticalView seniorWheel;
    /**
     * Reused buffer that each loadSeniorOptions call clears and refills.
     */
    private final List<String> seniorNames = new ArrayList<>();
    private OnOptionChooseListener optionChooseListener;

    private Context context;
    private ApprovalOptionsModel optionsModel;
    /**
     * Starts at 0, so the first fill shows the first child's items. The second wheel's listener
     * reads it to find the matching child list.
     */
    private int primaryIndex;

    public ReimburseOptionDialog(Context context, ApprovalOptionsModel optionsModel) {
        super(context, R.style.Theme_at_her);
        this.context = context;
        this.optionsModel = optionsModel;
    }

    private void loadPrimaryNames() {
        // 父类目录选项
        if (optionsModel != null && optionsModel.getChildren() != null) {
            List<String> names = new ArrayList<>();
            // The loop variable shadows the field, so inside the loop optionsModel is each child,
            // not the root.
            for (ApprovalOptionsModel optionsModel : optionsModel.getChildren()) {
                if (optionsModel != null) {
                    names.add(optionsModel.getName());
                }
            }
            primaryNames = names.toArray(new String[]{});
        }
    }

    /**
     * The first wheel is wired only when it has at least one name. The second wheel is always
     * wired and then filled for the current primaryIndex.
     */
    private void setupWheels() {
        if (primaryNames != null && primaryNames.length > 0) {
            primaryWheel.setViewAdapter(new SettingArrayAdapter(context, primaryNames));
            primaryWheel.setCurrentItem(0);
            primaryWheel.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {

                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    primaryIndex = wheel.getCurrentItem();
                    if (primaryIndex > optionsModel.getChildren().size()) {
                        return;
                    }

                    // If the chosen child has no children list, the second wheel is not refilled
                    // and no callback fires.
                    if (optionsModel.getChildren().get(primaryIndex).getChildren() == null) {
                        return;
                    }

                    loadSeniorOptions(primaryIndex);
                }
            });
        }

        seniorWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Both indexes are checked against the current lists before the lookup. For
                // example, with primaryIndex 1 and seniorIndex 2, child 1 needs at least 3
                // children.
                int seniorIndex = wheel.getCurrentItem();
                if (optionsModel != null && optionsModel.getChildren() != null
                        && optionsModel.getChildren().size() > primaryIndex) {
                    ApprovalOptionsModel primaryChild = optionsModel.getChildren().get(primaryIndex);
                    if (primaryChild != null && primaryChild.getChildren() != null
                            && primaryChild.getChildren().size() > seniorIndex) {
                        ApprovalOptionsModel seniorChild = optionsModel.getChildren().get(primaryIndex).getChildren().get(seniorIndex);
                        seniorChild.setRelateControl(optionsModel.getRelateControl());
                        if (optionChooseListener != null && seniorChild != null) {
                            optionChooseListener.onData(primaryChild, seniorChild);
                        }
                    }
                }
            }
        });

        loadSeniorOptions(primaryIndex);
    }

    /**
     * The parameter shadows the field. The method rebuilds the second wheel from the children of
     * the given first-level child, resets it to item 0, and reports that child with its first
     * child as the default pick.
     */
    private void loadSeniorOptions(int primaryIndex) {
        // 子类目录选项
        seniorNames.clear();
        // If the index is past the end or the child has no children list, the wheel stays
        // unchanged, but seniorNames has already been cleared.
        if (optionsModel != null && optionsModel.getChildren() != null
                && optionsModel.getChildren().size() > primaryIndex
                && optionsModel.getChildren().get(primaryIndex).getChildren() != null) {
            for (ApprovalOptionsModel model : optionsModel.getChildren().get(primaryIndex).getChildren()) {
                if (model != null) {
                    seniorNames.add(model.getName());
                }
            }
            String[] seniorArrays = seniorNames.toArray(new String[]{});
            seniorWheel.setViewAdapter(new SettingArrayAdapter(context, seniorArrays));
            seniorWheel.setCurrentItem(0);

            // A pick is reported only when a listener is set and a first grandchild exists. An
            // empty children list leaves the wheel with no items and fires no callback.
            if (optionChooseListener != null && optionsModel.getChildren() != null
                    && optionsModel.getChildren().size() > primaryIndex) {
                ApprovalOptionsModel parent = optionsModel.getChildren().get(primaryIndex);
                if (parent != null && parent.getChildren() != null && parent.getChildren().size() > 0 && parent.getChildren().get(0) != null) {
                    // child is the same node as parent. Both it and its first child get the root's
                    // relate-control value, matching the pair the second wheel's listener would
                    // report at position 0.
                    ApprovalOptionsModel child = optionsModel.getChildren().get(primaryIndex);
                    child.setRelateControl(optionsModel.getRelateControl());
                    ApprovalOptionsModel pos1 = (child.getChildren().get(0));
                    pos1.setRelateControl(((ApprovalOptionsModel) child).getRelateControl());
                    optionChooseListener.onData(child, pos1);
                }
            }
        }
    }

    /**
     * Set this before show() if the initial default pick should reach the listener, since
     * setupWheels runs from onCreate.
     */
    public void setOnOptionChooseListener(OnOptionChooseListener optionChooseListener) {
        this.optionChooseListener = optionChooseListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_reimburse_option_dialog_layout);
        primaryWheel = findViewById(R.id.option_primary);
        seniorWheel = findViewById(R.id.option_senior);

        // Full width, bottom gravity and the themed animation give a bottom-sheet style window.
        Window mWindow = getWindow();
        mWindow.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;

        mWindow.setAttributes(lp);
        // Names must be loaded before setupWheels reads primaryNames.
        loadPrimaryNames();
        setupWheels();
    }

    public interface OnOptionChooseListener {
        void onData(ApprovalOptionsModel primary, ApprovalOptionsModel senior);
    }

    public static class SettingArrayAdapter extends ArrayWheelAdapter<String> {
        @Override
        protected void configureTextView(TextView textView) {
            super.configureTextView(textView);
            textView.setTypeface(Typeface.SANS_SERIF);
        }

        public SettingArrayAdapter(Context context, String[] data) {
            super(context, data);
            setItemResource(R.layout.approval_wheel_item_layout);
            setItemTextResource(R.id.approval_item_text);
        }
    }

}
