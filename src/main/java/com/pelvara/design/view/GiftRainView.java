/*
 * Animates 30 falling bitmaps by reposting a frame Runnable about every 16 ms while the raining
 * flag is set. setImages decodes the pictures, and startRain builds fresh gift arrays and starts
 * the loop. Each frame moves every gift down by its speed and sends any that passed the bottom
 * back above the top. stopRainNow runs on detach and when no picture loads; it clears the flag,
 * the pending frame and all gifts.
 */
package com.pelvara.design.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Pictures falling from the top of the view to its bottom, each at its own place, speed and
 * start, for as long as the rain runs.
 */
public class GiftRainView extends View {

    private static final int GIFT_COUNT = 30;
    private static final long FRAME_DELAY = 16;

    private final Random random = new Random();
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final List<float[]> gifts = new ArrayList<>();
    /**
     * Checked at the start of each frame, so a frame that is already queued ends the loop after
     * stopRainNow.
     */
    private boolean raining;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!raining) {
                return;
            }
            for (float[] gift : gifts) {
                // gift[1] is the picture's bottom edge, as drawn in onDraw, so a gift is recycled
                // once that edge passes the bottom of the view.
                gift[1] += gift[2];
                if (gift[1] > getHeight()) {
                    resetGift(gift, false);
                }
            }
            invalidate();
            // Reposting keeps the loop going; removeCallbacks in stopRainNow cancels the pending
            // post.
            postDelayed(this, FRAME_DELAY);
        }
    };

    public GiftRainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pictures the gifts are drawn from, by drawable id.
     */
    public void setImages(int... resIds) {
        bitmaps.clear();
        for (int resId : resIds) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
        }
        // With no usable picture, onDraw would have no bitmap to pick, so the rain is stopped.
        if (bitmaps.isEmpty()) {
            stopRainNow();
            return;
        }
        // Gifts keep their picture index across a new image set; any index past the end of the new
        // list is redrawn so that bitmaps.get in onDraw stays in range.
        for (float[] gift : gifts) {
            if (gift[3] >= bitmaps.size()) {
                gift[3] = random.nextInt(bitmaps.size());
            }
        }
    }

    public void startRain() {
        // Any running rain is cleared first, so repeated calls do not add a second set of gifts or
        // a second frame loop.
        stopRainNow();
        if (bitmaps.isEmpty()) {
            return;
        }
        for (int i = 0; i < GIFT_COUNT; i++) {
            float[] gift = new float[4];
            resetGift(gift, true);
            gifts.add(gift);
        }
        raining = true;
        post(frame);
    }

    public void stopRainNow() {
        raining = false;
        removeCallbacks(frame);
        gifts.clear();
        invalidate();
    }

    /**
     * A gift is {x, y, speed per frame, picture index}; it restarts above the top edge.
     */
    private void resetGift(float[] gift, boolean first) {
        // Sizes of at least 1 give nextInt a positive bound before the view is laid out.
        int width = Math.max(getWidth(), 1);
        int height = Math.max(getHeight(), 1);
        gift[0] = random.nextInt(width);
        // At the start a gift may begin up to a full view height above the top, which spreads out
        // the first fall; a recycled gift restarts within a quarter height. Example: height 800
        // gives 0 to 799 px above the top at the start, and 0 to 200 px on a reset.
        gift[1] = first ? -random.nextInt(height) : -random.nextInt(height / 4 + 1);
        // Speed is height / 120 plus a random whole number from 0 to height / 120, in pixels per
        // frame; height 1200 gives 10 to 20.
        gift[2] = height / 120f + random.nextInt(height / 120 + 1);
        gift[3] = random.nextInt(bitmaps.size());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Gifts made while the view had no size were placed using the 1 px fallback, so they are
        // spread out again when the first real size arrives.
        if (oldw == 0 || oldh == 0) {
            for (float[] gift : gifts) {
                resetGift(gift, true);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (float[] gift : gifts) {
            Bitmap bitmap = bitmaps.get((int) gift[3]);
            // Each picture is centred on x and hangs above y.
            canvas.drawBitmap(bitmap, gift[0] - bitmap.getWidth() / 2f, gift[1] - bitmap.getHeight(), null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRainNow();
        super.onDetachedFromWindow();
    }
}
