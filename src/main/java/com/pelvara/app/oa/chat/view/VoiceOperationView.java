/*
 * A bottom control bar for voice input with a status text, an input button, a keyboard switch and
 * a help button. ButterKnife binds the child views and the click and touch handlers on attach.
 * Each event is passed to an optional OnVoiceOperationClickListener and does nothing when none is
 * set. The update methods can run before attach because they find their target view by id if it is
 * not bound yet.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.pelvara.app.oa.R;

public class VoiceOperationView extends LinearLayout {
    /**
     * Values accepted by updateVoiceInputState; any other value leaves the input button's enabled
     * state unchanged.
     */
    public static final int TYPE_VIEW_ABLE = 1;
    public static final int TYPE_VIEW_UNABLE = 2;
    @BindView(R.id.view_voice_wave)
    VoiceWaveView voiceWaveView;
    @BindView(R.id.tv_voice_listening_status)
    TextView listeningStatusView;
    @BindView(R.id.iv_voice_input)
    ImageView voiceInputView;
    private OnVoiceOperationClickListener onOperationClickListener;

    public VoiceOperationView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.voice_operation, this, true);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(getResources().getColor(R.color.voice_bg));
    }

    /**
     * Expects the view to have a ViewGroup parent when called.
     */
    public void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
    }

    @OnClick(R.id.iv_voice_keyboard)
    public void inputPanelSwitch() {
        if (onOperationClickListener != null) {
            onOperationClickListener.inputPanelSwitch();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding here instead of in init means the @BindView fields and the @OnClick and @OnTouch
        // handlers only work once the view is in a window.
        ButterKnife.bind(this);
    }

    public void setOnVoiceOperationClickListener(OnVoiceOperationClickListener onOperationClickListener) {
        this.onOperationClickListener = onOperationClickListener;
    }

    public void updateListeningStatusView(String text, int color) {
        // Falls back to a direct lookup so the status can be set before onAttachedToWindow binds
        // the field.
        if (listeningStatusView == null) {
            listeningStatusView = findViewById(R.id.tv_voice_listening_status);
        }
        listeningStatusView.setText(text);
        listeningStatusView.setTextColor(color);
    }

    public void updateVoiceInputBackground(int background) {
        if (voiceInputView == null) {
            voiceInputView = findViewById(R.id.iv_voice_input);
        }
        voiceInputView.setBackgroundDrawable(getResources().getDrawable(background));
    }

    /**
     * Same lookup fallback as the other update methods, so the state can be set before attach.
     */
    public void updateVoiceInputState(int viewType) {
        if (voiceInputView == null) {
            voiceInputView = findViewById(R.id.iv_voice_input);
        }
        if (viewType == TYPE_VIEW_ABLE) {
            voiceInputView.setEnabled(true);
        } else if (viewType == TYPE_VIEW_UNABLE) {
            voiceInputView.setEnabled(false);
        }
    }

    @OnClick(R.id.iv_voice_help)
    public void voiceHelpClick() {
        if (onOperationClickListener != null) {
            onOperationClickListener.voiceHelpClick();
        }
    }

    /**
     * Always returns true, even with no listener. This consumes the down event so the rest of the
     * gesture, including move and up, keeps coming to this handler.
     */
    @OnTouch(R.id.iv_voice_input)
    public boolean voiceInputTouch(MotionEvent ev) {
        if (onOperationClickListener != null) {
            onOperationClickListener.voiceInputTouch(ev);
        }
        return true;
    }

    public interface OnVoiceOperationClickListener {

        void inputPanelSwitch();

        void voiceHelpClick();

        void voiceInputTouch(MotionEvent ev);

    }
}
