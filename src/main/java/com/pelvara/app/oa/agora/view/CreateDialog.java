/*
 * Full-screen dialog that lets the user start a voice or video call over a blurred snapshot of the
 * current screen. onCreate binds the views, stretches the window and blurs a screenshot of the
 * host activity into the background. show then slides both option rows in with staggered delays.
 * Each option asks ChannelManager to start a call of type 0 (voice) or 2 (video) and closes the
 * dialog.
 */
package com.pelvara.app.oa.agora.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.Utils;

import jp.wasabeef.blurry.Blurry;

/**
 * 创建语音/视频的对话框.
 * <p>
 * 背景需要动态模糊处理
 */

public class CreateDialog extends Dialog {

    @BindView(R.id.layout_create_audio)
    LinearLayout layout_createAudio;
    @BindView(R.id.layout_create_video)
    LinearLayout layout_createVideo;
    @BindView(R.id.background)
    ImageView background;

    private BaseActivity activity;

    public CreateDialog(@NonNull Context context) {
        super(context, R.style.Theme_Agora_Dialog);
        // The context must be a BaseActivity; any other context fails this cast with
        // ClassCastException.
        this.activity = (BaseActivity) context;
    }

    /**
     * 点击创建语音按钮
     */
    @OnClick(R.id.tv_create_audio)
    public void createAudio(View view) {
        ChannelManager.getInstance().startCallWithType(activity, 0);
        dismiss();
    }

    /**
     * 点击创建视频按钮
     */
    @OnClick(R.id.tv_create_video)
    public void createVideo(View view) {
        ChannelManager.getInstance().startCallWithType(activity, 2);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agora_create_dialog_fragment);

        // Binding must follow setContentView, since the bound views exist only once the layout is
        // inflated.
        ButterKnife.bind(this);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // MATCH_PARENT on both sides lets the blurred background cover the whole screen.
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(wl);

        //截屏，并且动态模糊
        Bitmap bitmap = Utils.takeScreenshot(activity);
        if (bitmap != null && !bitmap.isRecycled()) {
            // The raw screenshot shows at once, and the asynchronous blur (radius 25, downsampling
            // 8) replaces it after a 300 ms fade. A null or recycled screenshot leaves the
            // background as the layout defines it.
            background.setImageBitmap(bitmap);
            Blurry.Composer composer = Blurry.with(activity);
            composer.async();
            composer.animate(300);

            composer.radius(25);
            composer.sampling(8);
            composer.from(bitmap).into(background);
        }
    }

    /**
     * 点击关闭按钮
     */
    @OnClick(R.id.tv_close)
    public void onTvCloseClicked(View view) {

        dismiss();
    }

    @Override
    public void show() {
        super.show();

        // Dialog.show runs onCreate on the first show, so the bound rows exist here. The 200 and
        // 300 ms delays stagger their entry.
        animateIn(layout_createAudio, 200);
        animateIn(layout_createVideo, 300);
    }

    private void animateIn(final View view, long delay) {
        // The row stays hidden until the animation begins, so it does not flash during the start
        // delay.
        view.setVisibility(View.INVISIBLE);

        // This is ValueAnimator's ofFloat with no property name, so setTarget animates nothing.
        // The listener moves the view from 500 px below its place to 0, overshooting slightly, and
        // raises alpha with progress.
        ValueAnimator animator = ObjectAnimator.ofFloat(500f, 0f);
        animator.setTarget(view);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setTranslationY(value);
                float v = animation.getAnimatedFraction();
                view.setAlpha(v);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setStartDelay(delay);
        animator.start();
    }

}
