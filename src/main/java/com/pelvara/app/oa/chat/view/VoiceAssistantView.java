/*
 * A voice assistant panel that shows a "you can say" prompt with a list of example commands. The
 * child views are bound with ButterKnife when the view attaches to a window. showListeningView
 * fills the tips list and darkens the background; dismissListeningView hides them again with a
 * transparent background. dismiss detaches the panel from its parent.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.util.ChatPreferences;

import java.util.ArrayList;
import java.util.List;

public class VoiceAssistantView extends LinearLayout {
    List<String> tipList = new ArrayList<>();
    ArrayAdapter<String> adapter;
    @BindView(R.id.lv_voice_tips)
    ListView voiceTips;
    private Context context;

    public VoiceAssistantView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void dismissView(int id) {
        View view = findViewById(id);
        if (view != null) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.voice_assistant, this, true);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * Starts from four built-in tips from resources. If ChatPreferences returns a non-empty list,
     * that list replaces them completely instead of being added to them.
     */
    private List<String> initTips() {
        tipList.clear();
        tipList.add(getResources().getString(R.string.voice_send_approval));
        tipList.add(getResources().getString(R.string.voice_look_at_my_customer));
        tipList.add(getResources().getString(R.string.voice_calendar));
        tipList.add(getResources().getString(R.string.voice_call_someone));

        List<String> list = ChatPreferences.getVoiceTips();
        if (list.size() != 0) {
            tipList = list;
        }
        return tipList;
    }

    private void showView(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Safe to call when there is no parent: it only removes itself when the parent is a ViewGroup.
     */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Hidden views keep their content; showListeningView makes them visible again and refills the
     * tips.
     */
    public void dismissListeningView() {
        dismissView(R.id.tv_voice_you_can_say);
        dismissView(R.id.lv_voice_tips);
        setBackgroundColor(getResources().getColor(R.color.voice_transparent_bg));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // voiceTips is null until this runs, so showListeningView needs the view to be attached
        // first.
        ButterKnife.bind(this);
    }

    public void showListeningView() {
        setBackgroundColor(getResources().getColor(R.color.voice_bg));
        showView(R.id.tv_voice_you_can_say);
        showView(R.id.lv_voice_tips);
        // A new adapter is built on each call, so changes to the saved tips appear the next time
        // listening starts.
        adapter = new ArrayAdapter<>(context, R.layout.voice_assistant_tips_item, R.id.tv_tips, initTips());
        voiceTips.setAdapter(adapter);
        // Disabling the list makes it a read-only set of hints, so tapping or scrolling it does
        // nothing.
        voiceTips.setEnabled(false);
    }
}
