/*
 * Runs a six-box code entry screen driven by an on-screen grid keyboard, with a 60-second
 * countdown before a resend link appears. onCreateView finds the views, wires the grid, builds the
 * boxes and starts the timer. Grid taps fill or clear boxes through inputIndex, and filling the
 * sixth box locks input and passes the joined code to the IStepAction. When the countdown reaches
 * zero or showVerifyResult is called, the time hint becomes a resend link that restarts the
 * countdown and clears the boxes.
 */
package com.pelvara.lib.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.adapter.KeyboardAdaper;
import com.pelvara.lib.account.model.IStepAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KeyboardFragment extends Fragment {

    private GridView keyboardGrid;
    private LinearLayout codeInputLayout;
    /**
     * Filled once by addCodeInputs in box order; inputIndex stays between 0 and its size, and
     * equals the size when every box is full.
     */
    private List<TextView> codeViews = new ArrayList<>();
    private TextView errorHint;
    private TextView timeHint;
    /**
     * Replaced on each startCountdown call, because a cancelled java.util.Timer cannot be
     * scheduled again.
     */
    private Timer timer;
    private IStepAction stepAction;
    // 当前输入数字下标
    private int inputIndex = 0;
    // 当前倒计时时间
    private int countdownTime = 0;

    /**
     * 重置6位输入状态
     */
    private void resetInput() {
        for (TextView tv : codeViews) {
            tv.setText("");
            tv.setFocusable(true);
            tv.setFocusableInTouchMode(true);
            tv.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
        inputIndex = 0;
        if (codeViews != null && !codeViews.isEmpty()) {
            codeViews.get(0).requestFocus();
        }
    }

    /**
     * 禁用输入
     */
    private void disableInput() {
        for (TextView tv : codeViews) {
            tv.setFocusable(false);
            tv.setFocusableInTouchMode(false);
            tv.setInputType(InputType.TYPE_NULL);
        }
    }

    /**
     * 启用输入
     */
    private void enableInput() {
        for (TextView tv : codeViews) {
            tv.setFocusable(true);
            tv.setFocusableInTouchMode(true);
            tv.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
    }

    /**
     * 创建键盘
     */
    private void setupKeyboard() {
        keyboardGrid.setAdapter(new KeyboardAdaper(getContext()));
        keyboardGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pressed key's value is the tag stored on the holder's key view; an empty or
                // missing tag marks a cell that does nothing.
                KeyboardAdaper.ViewHolder holder = (KeyboardAdaper.ViewHolder) view.getTag();
                String key = (String) holder.keyView.getTag();
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                // 键盘点击响应
                if (TextUtils.equals(key, "X")) { //删除
                    if (inputIndex == 0) {
                        return;
                    }
                    // A full code leaves the boxes disabled, so deleting from that state
                    // re-enables them first; e.g. at inputIndex 6 the boxes are re-enabled, the
                    // index drops to 5, and the sixth box is cleared and focused.
                    if (inputIndex == codeViews.size()) {
                        enableInput();
                    }
                    inputIndex--;
                    codeViews.get(inputIndex).setText("");
                    codeViews.get(inputIndex).requestFocus();
                } else {
                    if (inputIndex == codeViews.size()) {
                        return;
                    }
                    codeViews.get(inputIndex).setText(key);
                    inputIndex++;
                    if (inputIndex < codeViews.size()) {
                        codeViews.get(inputIndex).requestFocus();
                    } else {
                        // The sixth digit sets inputIndex to 6, which locks the boxes and submits
                        // at once; further digit keys return early until a delete.
                        disableInput();
                        submitCode();
                    }
                }
            }
        });
    }

    /**
     * 开启计时
     */
    private void startCountdown() {
        timer = new Timer();
        timeHint.setTextColor(getResources().getColor(R.color.color_666666));
        timeHint.setClickable(false);
        errorHint.setText("");
        countdownTime = 60;
        // First tick after 200 ms, then every 1000 ms; each tick hops to the UI thread to touch
        // views and checks the activity again, since it can finish between posting and running.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isActivityGone()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityGone()) {
                            return;
                        }
                        // Post-decrement passes the current value, so the hint shows 60, 59 … 1
                        // over 60 ticks, and the 61st tick, about 60.2 s after start, passes 0 and
                        // ends the countdown.
                        updateCountdown(countdownTime--);
                    }
                });
            }
        }, 200, 1000);
    }

    /**
     * 添加验证码输入框
     */
    private void addCodeInputs() {
        LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(dpToPx(50), dpToPx(50));
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(dpToPx(1), dpToPx(50));
        for (int i = 0; i < 6; i++) {
            // EditText boxes can hold the focus that requestFocus moves along the row; the touch
            // listener returns true and so consumes every touch, leaving grid keys as the only way
            // to change the text.
            TextView tv = new EditText(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundDrawable(null);
            tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            tv.setTextColor(getResources().getColor(R.color.color_333333));
            codeViews.add(tv);
            View divider = new View(getContext());
            divider.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
            codeInputLayout.addView(tv, inputLayoutParams);
            // Dividers go only between boxes, giving six 50 dp boxes separated by five 1 dp
            // dividers.
            if (i != 5) {
                codeInputLayout.addView(divider, dividerLayoutParams);
            }
        }
    }

    public int dpToPx(int dp) {
        // The cast truncates toward zero; at density 2.0, 50 dp gives 100 px, and at 1.5 it gives
        // 75 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    public void setStepAction(IStepAction action) {
        this.stepAction = action;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_account_keyboard_fragment, container, false);
        keyboardGrid = view.findViewById(R.id.keyboard);
        codeInputLayout = view.findViewById(R.id.verify_code_input);
        errorHint = view.findViewById(R.id.account_error_hint);
        timeHint = view.findViewById(R.id.account_time_hint);
        setupKeyboard();
        addCodeInputs();
        startCountdown();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding stops the ticks, and showing again starts a fresh 60-second countdown rather than
        // resuming the old one.
        if (hidden) {
            timer.cancel();
        } else {
            startCountdown();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
    }

    private boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * 刷新时间
     *
     * @param time 时间
     */
    private void updateCountdown(int time) {
        if (time == 0) { // 计时时间到
            onCountdownFinished();
        } else {
            timeHint.setText(String.format(getResources().getString(R.string.resend_verify_code), time));
        }
    }

    /**
     * 重新发送验证码
     */
    private void onCountdownFinished() {
        timer.cancel();
        timeHint.setText(R.string.resend_verify_code_hint);
        timeHint.setTextColor(getResources().getColor(R.color.color_289BF0));
        timeHint.setClickable(true);
        timeHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends step code 3 to the host first, then restarts the 60-second countdown and
                // clears the boxes so a new code is typed from the first box.
                stepAction.onNext(3, null);
                startCountdown();
                resetInput();
            }
        });
    }

    /**
     * 校验结果展示
     *
     * @param result 校验结果
     */
    public void showVerifyResult(boolean result) {
        if (!result) {
            errorHint.setText("验证失败");
        } else {
            errorHint.setText("");
        }
        // Either result ends the countdown early and switches the time hint to the resend link.
        onCountdownFinished();
    }

    /**
     * 提交验证码
     */
    private void submitCode() {
        // Joins the six boxes in order, each holding one key's text, so a code typed as
        // 1,2,3,4,5,6 is sent as "123456" under _bundle_verify_code with step code 4.
        StringBuilder sb = new StringBuilder();
        for (TextView tv : codeViews) {
            sb.append(tv.getText());
        }
        Bundle args = new Bundle();
        args.putString("_bundle_verify_code", sb.toString());
        stepAction.onNext(4, args);
    }
}
