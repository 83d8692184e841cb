package com.pelvara.oa.adapter;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.pelvara.oa.R;
import com.pelvara.oa.util.AudioPlayer;

/**
 * Animates the voice icon of the message being played and puts it back to its idle image when
 * playing ends (green for own messages).
 */
public class PlayerStateCallback implements AudioPlayer.Callback {

    private final ChatDetailAdapter adapter;
    private final ImageView imageView;
    private final boolean self;

    public PlayerStateCallback(ChatDetailAdapter adapter, ImageView imageView, boolean self) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.self = self;
    }

    @Override
    public void onStart() {
        AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(500);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(blink);
    }

    @Override
    public void onStop() {
        imageView.clearAnimation();
        imageView.setImageResource(self ? R.drawable.icon_voice_green : R.drawable.icon_voice);
        adapter.playingMessage = null;
    }
}
