/*
 * Shows a centered dialog card with an optional title, a caller-supplied body and one or two
 * buttons, and animates it in and out by scaling the card and dimming the window behind it. The
 * outer Dialog forwards title, button and content calls to an inner RelativeLayout, which holds
 * the inflated card and draws each child through a scale and a translucent black fill. show() and
 * dismiss() drive a small state machine (NONE, SHOWING, NORMAL, DISMISSING) that reposts itself
 * every 16 ms. At the end of the dismiss pass it calls back into dismissInternal to actually close
 * the window. The view also watches the activity's content layout and moves the card when the soft
 * keyboard appears.
 */
package com.pelvara.design.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.design.utils.ShareUtils;
import com.pelvara.lib.design.R;

/**
 * 样式：只包含标题，内容区域自定义
 */

public class TitleContentDialog extends Dialog {

    /**
     * Checked with isFinishing() before showing, before starting the show animation and before
     * dismissing, so no animation or window work is started for an activity that is going away.
     */
    private Activity activity;

    private CustomTitleContentDialogView contentView;

    public TitleContentDialog(Activity activity) {
        this(activity, false);
    }

    /**
     * fullScreen: 是否全屏
     */
    public TitleContentDialog(Activity activity, boolean fullScreen) {
        // Window features have to be requested before any content is set, which is why the
        // fullscreen handling comes before setContentView below.
        super(activity, R.style.CustomDialogTheme);
        if (fullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.activity = activity;
        // The field must be assigned before the call below. This two-argument setContentView is
        // not overridden here, so it installs the root view on the window, while the one-argument
        // override routes a view into the card's content area instead.
        contentView = new CustomTitleContentDialogView(activity);
        setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Closes the window at once, with no animation, hiding the soft keyboard unless the activity
     * is finishing. Does nothing if the dialog is already hidden.
     */
    public void dismissInternal() {
        // Makes a second call a no-op, for example when the dismiss animation ends after the
        // window was already closed.
        if (isShowing()) {
            if (!activity.isFinishing()) ShareUtils.hideSoftInput(activity);
            super.dismiss();
        }
    }

    /**
     * Dialog.cancel() also ends up here, so cancelling gets the exit animation too. The window
     * really closes only when the animation's callback reaches dismissInternal, except for a
     * finishing activity, which is closed at once.
     */
    @Override
    public void dismiss() {
        if (activity.isFinishing()) {
            dismissInternal();
            return;
        }
        contentView.dismissWithAnimation(new OnDialogDismissListener() {

            @Override
            public void onFinish() {
                dismissInternal();
            }
        });
    }

    public void setNegativeButton(String text, android.view.View.OnClickListener listener) {
        contentView.setNegativeButton(text, listener);
    }

    public void setPositiveButton(String text, android.view.View.OnClickListener listener) {
        contentView.setPositiveButton(text, listener);
    }

    public void setTitleText(String title) {
        contentView.setTitleText(title);
    }

    /**
     * 设置对话框内容体
     */
    @Override
    public void setContentView(View view) {
        // Puts the view inside the card's content area below the title instead of replacing the
        // whole window content; see setContent for how its layout params are chosen.
        contentView.setContent(view);
    }

    @Override
    public void show() {
        if (activity.isFinishing()) return;
        super.show();
        // The show animation is posted rather than started here, so it runs on a later pass of
        // this thread's message loop, after super.show() has attached the view. The activity is
        // checked again because it may have started finishing in between. Until then scale is 0
        // and the card is not drawn.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing())
                    contentView.startShowAnimation();
            }
        }, 0);
    }

    /**
     * Full-window root view that centers the inflated card and owns the scale and alpha values
     * read by drawChild. It also keeps the button texts and listeners so updateButtons can rebuild
     * the button row from whichever were set.
     */
    private class CustomTitleContentDialogView extends RelativeLayout {
        // 标题
        private TextView titleView;
        // 内容布局
        private LinearLayout contentLayout;
        // 双按钮的布局
        private LinearLayout doubleButtonLayout, singleButtonLayout;
        // 对话框的View
        private View dialogView;

        private String positiveText, negativeText;

        private OnClickListener positiveListener, negativeListener;

        /**
         * Starts at 0 (the Java default), so the card is drawn collapsed until the show animation
         * begins; 1 is normal size.
         */
        private float scale;

        /**
         * Opacity of the black dim drawn behind the card, on the 0 to 255 scale. The animations
         * move it between 0 and 150.
         */
        private int alpha = 0;

        private OnDialogDismissListener dismissListener;

        private AnimRunnable animRunnable;

        /**
         * Content view of the host activity. The keyboard listener is added to its tree observer
         * on attach and removed on detach.
         */
        private View keyboardRoot;

        private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

        public CustomTitleContentDialogView(Context context) {
            super(context);
            initViews();
        }

        private void initViews() {
            setWillNotDraw(false);
            animRunnable = new AnimRunnable();
            removeAllViews();
            dialogView = inflate(getContext(), R.layout.titlecontent_dialog, null);
            // The card width is computed once, at construction, from these values and is not
            // recomputed later.
            int width = (int) ShareUtils.getScreenWidth(getContext());
            int height = (int) ShareUtils.getScreenHeight(getContext());
            // 宽度取屏幕短边的 3/4
            float shortSide = width > height ? (float) height : width;
            LayoutParams params = new LayoutParams((int) (shortSide * 0.75f),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, which turns the rule on.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            addView(dialogView, params);

            titleView = dialogView.findViewById(R.id.tv_dialog_title);
            contentLayout = dialogView.findViewById(R.id.ll_dialog_content);
            doubleButtonLayout = dialogView.findViewById(R.id.ll_dialog_btn_double);
            singleButtonLayout = dialogView.findViewById(R.id.ll_dialog_btn_single);
            // 监听键盘弹出
            listenForKeyboard();
        }

        private void listenForKeyboard() {
            // Casts the context to Activity; the dialog's constructor always passes its activity
            // here.
            final View contentView = ((Activity) getContext()).getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            keyboardRoot = contentView;
            keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                private boolean keyboardVisible;

                @Override
                public void onGlobalLayout() {
                    Rect currentVisibleRect = new Rect();
                    contentView.getWindowVisibleDisplayFrame(currentVisibleRect);
                    // The keyboard counts as visible when the hidden part of the window, less the
                    // status bar, exceeds 100 px. For example, a root 1920 tall with a visible
                    // frame 1100 tall and a 60 status bar gives 760 > 100, so visible.
                    boolean newKeyboardVisible = contentView.getRootView().getHeight()
                            - (currentVisibleRect.bottom - currentVisibleRect.top)
                            - ShareUtils.getStatusBarHeight(getContext()) > 100;
                    // Only a change of state moves the card. Every other layout pass, including
                    // the one triggered by setLayoutParams below, returns here.
                    if (newKeyboardVisible == keyboardVisible) {
                        return;
                    }
                    // 记录是否可视
                    keyboardVisible = newKeyboardVisible;
                    try {
                        RelativeLayout.LayoutParams layoutParams = (LayoutParams) dialogView.getLayoutParams();
                        if (keyboardVisible) {
                            int[] location = new int[2];
                            dialogView.getLocationInWindow(location);
                            // Shifts the card up by its current y in the window, then down by the
                            // button row's top within its parent. A card at y 600 with the row at
                            // 400 gives topMargin -200.
                            layoutParams.topMargin = -location[1] + doubleButtonLayout.getTop();
                        } else {
                            layoutParams.topMargin = 0;
                        }
                        dialogView.setLayoutParams(layoutParams);
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            };
        }

        /**
         * With both listeners set, the two-button row shows, with positive on confirm and negative
         * on cancel. With one listener, the single-button row shows. Its text and listener are
         * each taken from the positive values, falling back to the negative ones separately, so a
         * positive listener with null positive text shows the negative text. With neither
         * listener, both rows keep their current visibility.
         */
        private void updateButtons() {
            View.OnClickListener posListener = positiveListener;
            View.OnClickListener negListener = negativeListener;

            if (posListener != null && negListener != null) {
                Button positiveBtn = (Button) this.doubleButtonLayout
                        .findViewById(R.id.btn_dialog_confirm);
                Button negativeBtn = (Button) this.doubleButtonLayout
                        .findViewById(R.id.btn_dialog_cancel);
                positiveBtn.setText(this.positiveText);
                positiveBtn.setOnClickListener(this.positiveListener);
                negativeBtn.setText(this.negativeText);
                negativeBtn.setOnClickListener(this.negativeListener);

                this.doubleButtonLayout.setVisibility(View.VISIBLE);
                this.singleButtonLayout.setVisibility(View.GONE);
            } else if (posListener != null || negListener != null) {
                Button singleBtn = (Button) this.singleButtonLayout
                        .findViewById(R.id.btn_dialog);

                String text = positiveText;
                if (text == null) {
                    text = negativeText;
                }
                singleBtn.setText(text);
                OnClickListener listener = positiveListener;
                if (listener == null) {
                    listener = negativeListener;
                }
                singleBtn.setOnClickListener(listener);
                this.doubleButtonLayout.setVisibility(View.GONE);
                this.singleButtonLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each child is drawn scaled about the view's center, after a black fill at the current
         * alpha. drawARGB fills the whole clip, so the dim covers the window even though the
         * canvas is scaled. save/restore keeps the transform from reaching the next child.
         */
        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            boolean ret;
            canvas.save();
            canvas.scale(scale, scale, getWidth() / 2, getHeight() / 2);
            canvas.drawARGB(alpha, 0, 0, 0);
            ret = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return ret;

        }

        /**
         * Stores the callback that runs when the dismiss pass ends. If the show pass is still
         * running, transitionTo defers the dismissal until it completes.
         */
        public void dismissWithAnimation(OnDialogDismissListener listener) {
            this.dismissListener = listener;
            animRunnable.transitionTo(AnimState.DISMISSING);
        }

        /**
         * Each button setter rebuilds the buttons at once, and startShowAnimation rebuilds them
         * again just before showing.
         */
        public void setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            updateButtons();
        }

        public void setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            updateButtons();
        }

        /**
         * Any earlier content is removed first. The view's own params are reused and forced to
         * fill the area when they are RelativeLayout.LayoutParams. Null or any other params type
         * throws inside the try, and fresh MATCH_PARENT params are used instead.
         */
        public void setContent(View content) {
            contentLayout.removeAllViews();
            LayoutParams p;
            try {
                p = (LayoutParams) content.getLayoutParams();
				p.width = LayoutParams.MATCH_PARENT;
				p.height = LayoutParams.MATCH_PARENT;
            } catch (Exception e) {
                p = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
            }

            contentLayout.addView(content, p);
        }

        public void setTitleText(String title) {
            // A null or empty title sets the title view to GONE, so it takes no space in the card.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }

        public void startShowAnimation() {
            updateButtons();
            animRunnable.transitionTo(AnimState.SHOWING);
        }

        @Override
        protected void onAttachedToWindow() {
            // Reads the state before stopAnimation resets it to NONE, then replays it. A SHOWING
            // or DISMISSING pass restarts from frame 0, with any pending frame callback removed.
            AnimState state = animRunnable.getState();
            animRunnable.stopAnimation();
            animRunnable.transitionTo(state);
            keyboardRoot.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            // Removes pending frames so the runnable stops reposting once the view leaves the
            // window. The keyboard listener is removed from the observer it was added to.
            animRunnable.stopAnimation();
            keyboardRoot.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
            super.onDetachedFromWindow();
        }

        // 弹出/消失时的缩放与背景透明度动画
        private class AnimRunnable implements Runnable {
            /**
             * state is the pass now running. nextState records a dismiss requested during SHOWING,
             * so that the dismiss starts once the show pass ends.
             */
            private AnimState state = AnimState.NONE;
            private AnimState nextState = AnimState.NONE;
            private int frame;
            /**
             * The show pass computes frames 0 through 12, about 0.2 s at one frame per 16 ms tick.
             */
            private int totalFrames = 12;

            AnimState getState() {
                return state;
            }

            /**
             * Cancels any posted frame and rewinds to frame 0 in state NONE; callers set the new
             * state right after.
             */
            void stopAnimation() {
                removeCallbacks(this);
                frame = 0;
                state = AnimState.NONE;

            }

            /**
             * Accepted moves are NONE to SHOWING, SHOWING to NORMAL, and any state to DISMISSING.
             * A DISMISSING request during SHOWING is only recorded in nextState. Other requests,
             * such as SHOWING while already SHOWING or NORMAL, change nothing. Each accepted move
             * resets the frame counter and posts one frame.
             */
            void transitionTo(AnimState newState) {
                if (this.state == AnimState.NONE
                        && newState == AnimState.SHOWING) {
                    stopAnimation();
                    this.state = AnimState.SHOWING;
                    this.nextState = AnimState.NONE;
                    post(this);
                }

                if (this.state == AnimState.SHOWING
                        && newState == AnimState.NORMAL) {
                    stopAnimation();
                    this.state = AnimState.NORMAL;
                    post(this);
                }

                if (this.state == AnimState.SHOWING
                        && newState == AnimState.DISMISSING) {
                    this.nextState = AnimState.DISMISSING;
                    return;
                }
                if (newState == AnimState.DISMISSING) {
                    stopAnimation();
                    this.state = AnimState.DISMISSING;
                    post(this);
                }
            }

            public void run() {
                // Alpha rises linearly from 0 to 150. Scale grows from 0 to 1.1 over the first
                // half, then settles back to 1. For example, frame 3 gives inter 0.25, alpha 37
                // and scale 0.55; frame 6 gives scale 1.1; frame 12 gives scale 1.
                if (this.state == AnimState.SHOWING) {
                    float inter = this.frame / (float) this.totalFrames;
                    CustomTitleContentDialogView.this.alpha = (int) (150f * inter);
                    float inter1 = Math.min(1f, inter / 0.5f);
                    float inter2 = Math.min(1.0f,
                            Math.max(0, inter - 0.5f) / 0.5f);
                    if (inter1 < 1) {
                        CustomTitleContentDialogView.this.scale = 1.1f * inter1;
                    } else {
                        CustomTitleContentDialogView.this.scale = 1.1f + (1 - 1.1f)
                                * inter2;
                    }
                }

                // The dismiss pass uses ++frame. The dim fades out, and scale starts just under
                // 1.1, eases back to 1 over the first half, then shrinks to 0. For example, frame
                // 3 gives inter 0.25, alpha 112 and scale 1.05; frame 6 gives scale 1; frame 12
                // gives scale 0 and alpha 0.
                if (this.state == AnimState.DISMISSING) {
                    float inter = ++this.frame / (float) this.totalFrames;
                    CustomTitleContentDialogView.this.alpha = (int) (150f * (1 - inter));
                    float inter1 = Math.min(1f, inter / 0.5f);
                    float inter2 = Math.min(1.0f,
                            Math.max(0, inter - 0.5f) / 0.5f);
                    if (inter1 < 1) {
                        CustomTitleContentDialogView.this.scale = 1f + (1.1f - 1)
                                * (1 - inter1);
                    } else {
                        CustomTitleContentDialogView.this.scale = 1 - inter2;
                    }
                }

                if (this.state == AnimState.NORMAL) {
                    CustomTitleContentDialogView.this.alpha = 150;
                    CustomTitleContentDialogView.this.scale = 1;
                }

                if (this.state == AnimState.NONE) {
                    CustomTitleContentDialogView.this.alpha = 0;
                    CustomTitleContentDialogView.this.scale = 0;
                }

                // Frames advance until totalFrames is reached. A finished show then either settles
                // into NORMAL or, if a dismiss was requested meanwhile, starts the dismiss pass. A
                // finished dismiss resets to NONE before calling the listener.
                if (this.state != AnimState.NORMAL) {
                    if (this.frame < this.totalFrames) {
                        ++this.frame;
                    } else {
                        if (this.state == AnimState.SHOWING) {
                            if (nextState == AnimState.NONE) {
                                transitionTo(AnimState.NORMAL);
                            } else {
                                stopAnimation();
                                transitionTo(AnimState.DISMISSING);
                            }
                        } else if (this.state == AnimState.DISMISSING) {
                            stopAnimation();

                            if (dismissListener != null) {
                                dismissListener.onFinish();
                            }

                        }
                    }
                }

                // Only SHOWING and DISMISSING keep ticking every 16 ms; NORMAL and NONE draw once
                // and stop.
                if (this.state != AnimState.NORMAL && this.state != AnimState.NONE) {
                    CustomTitleContentDialogView.this.postDelayed(this, 16);
                }
                // Makes drawChild pick up the new scale and alpha.
                invalidate();
            }
        }
    }

    /**
     * NONE means hidden with nothing scheduled; NORMAL means fully shown and idle.
     */
    private enum AnimState {
        NORMAL, NONE, SHOWING, DISMISSING
    }

    /**
     * Called once the dismiss pass has reached its last frame.
     */
    private interface OnDialogDismissListener {
        void onFinish();
    }
}
