/*
 * Content view of the call's floating window: a strip the full width of the screen, whose
 * background shows voice or video by mode, with one status line that callers update. The view is
 * inflated and sized once, in the constructor.
 */
package com.pelvara.app.oa.agora.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.BaseFloatingWindow;
import com.pelvara.lib.sdk.utils.Utils;

/**
 * 全局悬浮窗的视图
 */

public class ConferenceFloatingWindow extends BaseFloatingWindow {

    private Context context;
    private int mode;

    private TextView statusText;

    public ConferenceFloatingWindow(Context context, int mode) {
        super(context);
        this.context = context.getApplicationContext();
        this.mode = mode;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.agora_floating_window, null);
        LinearLayout layoutFloatingBackground = view.findViewById(R.id.layout_floating_background);
        statusText = view.findViewById(R.id.tv_floating_text);
        // 0: voice, otherwise video
        if (mode == 0) {
            layoutFloatingBackground.setBackgroundResource(R.drawable.agora_floating_voice);
        } else {
            layoutFloatingBackground.setBackgroundResource(R.drawable.agora_floating_video);
        }

        // Height is a fifth of the width after the int cast; for example, a 1080 px wide screen
        // gives 1080 × 216.
        setContentView(view, (int) Utils.getScreenWidth(context), (int) Utils.getScreenWidth(context) / 5);
    }

    public void setStatusText(String text) {
        // Null or empty text is ignored, so the previous status stays shown.
        if (statusText != null && !TextUtils.isEmpty(text)) {
            statusText.setText(text);
        }
    }

}
