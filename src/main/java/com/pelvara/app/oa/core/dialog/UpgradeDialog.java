/*
 * Centered, non-cancelable upgrade prompt set up through chained setters that only record text,
 * visibility and listeners in fields. show() applies those fields to the views after super.show();
 * on the first show, super.show() runs onCreate, which creates the views. Setters called while the
 * dialog is visible take effect only when show() runs again. The positive button, hint and
 * no-remind box start gone, and the close button starts invisible, until a setter enables them.
 */
package com.pelvara.app.oa.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.log.PelvaraLog;

public class UpgradeDialog extends Dialog {
    private TextView positiveButton;
    private TextView detailView;
    private TextView hintView;
    private CheckBox noRemindBox;
    private ImageButton closeButton;

    private String positiveText;
    private View.OnClickListener positiveListener;
    private String detailText;
    private int positiveVisibility = View.GONE;
    private View.OnClickListener closeListener;
    /**
     * INVISIBLE rather than GONE, so the close icon keeps its layout space while hidden.
     */
    private int closeVisibility = View.INVISIBLE;
    private String hintText;
    private int hintVisibility = View.GONE;
    private int noRemindVisibility = View.GONE;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    /**
     * Kept so that show() can check the Activity's state.
     */
    private Context context;

    public UpgradeDialog(Context context) {
        super(context, R.style.myalertdialog);
        this.context = context;
    }

    /**
     * Hide no-remind;
     * Invoking only needs, default is hidden
     */
    public UpgradeDialog hideNoRemind() {
        this.noRemindVisibility = View.GONE;
        return this;
    }

    /**
     * 隐藏hint
     * Invoking only needs, default is hidden
     */
    public UpgradeDialog hideHint() {
        this.hintVisibility = View.GONE;
        return this;
    }

    /**
     * 默认不显示
     */
    public UpgradeDialog hideClose() {
        closeVisibility = View.INVISIBLE;
        return this;
    }

    public UpgradeDialog setCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        this.checkedListener = checkedListener;
        return this;
    }

    public UpgradeDialog setDetailText(String detailText) {
        this.detailText = detailText;
        return this;
    }

    /**
     * 0 is invalid
     */
    public UpgradeDialog setHintResource(int id) {
        if (id > 0) {
            try {
                this.hintText = getContext().getString(id);
                this.hintVisibility = View.VISIBLE;
            } catch (Exception e) {
                PelvaraLog.error(this.getClass().getSimpleName(), "invalid id while get a string!", e);
                this.hintVisibility = View.GONE;
            }
        } else {
            this.hintVisibility = View.GONE;
        }
        return this;
    }

    /**
     * Null or empty text hides the hint but leaves the previous text in hintText.
     */
    public UpgradeDialog setHintText(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            this.hintText = hint;
            this.hintVisibility = View.VISIBLE;
        } else {
            this.hintVisibility = View.GONE;
        }
        return this;
    }

    /**
     * Makes the close icon visible and stores its listener. textId must name a string resource,
     * because it is looked up here.
     */
    public UpgradeDialog setCloseButton(int textId, View.OnClickListener listener) {
        closeVisibility = View.VISIBLE;
        getContext().getResources().getString(textId);
        this.closeListener = listener;
        return this;
    }

    public UpgradeDialog setPositiveButton(int textId, View.OnClickListener listener) {
        positiveVisibility = View.VISIBLE;
        // The text is resolved now, so an unknown id throws from this call rather than from
        // show().
        positiveText = getContext().getResources().getString(textId);
        this.positiveListener = listener;
        return this;
    }

    /**
     * 显示“不再提示”按钮
     */
    public UpgradeDialog showNoRemind() {
        this.noRemindVisibility = View.VISIBLE;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.Theme_animation); //添加弹出动画
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.gravity = Gravity.CENTER;
            wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }

        setContentView(R.layout.layout_upgrade_dialog);
        positiveButton = findViewById(R.id.guide_btn_positive);
        detailView = findViewById(R.id.guide_detail);
        // Lets a long detail text scroll inside its own view.
        detailView.setMovementMethod(ScrollingMovementMethod.getInstance());
        hintView = findViewById(R.id.hint_text);
        noRemindBox = findViewById(R.id.check_box_no_remind);
        closeButton = findViewById(R.id.imgClose);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // Returns without showing when the context is not an Activity or is finishing; in that
        // case onCreate never runs and nothing is applied.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
            return;
        // super.show() must come first, because the first call runs onCreate, which creates the
        // views used below.
        super.show();
        detailView.setText(detailText);
        hintView.setVisibility(hintVisibility);
        hintView.setText(hintText);
        // A null listener here removes any earlier one, so the box then reports nothing.
        noRemindBox.setOnCheckedChangeListener(checkedListener);
        findViewById(R.id.check_box_no_remind).setVisibility(noRemindVisibility);
        positiveButton.setVisibility(positiveVisibility);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(positiveListener);
        closeButton.setVisibility(closeVisibility);
        closeButton.setOnClickListener(closeListener);
    }
}
