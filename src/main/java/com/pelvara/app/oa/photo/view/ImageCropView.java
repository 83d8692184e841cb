package com.pelvara.app.oa.photo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Crop tool over a container view: shows the image fitted in the container with a square crop
 * frame that can be dragged; the part of the image under the frame is the crop.
 */
public class ImageCropView {
    private final ImageView imageView;
    private final FrameView frameView;
    private Bitmap bitmap;

    public ImageCropView(Context context, View container) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frameView = new FrameView(context);
        ViewGroup group = (ViewGroup) container;
        group.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        group.addView(frameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads the image at path, scaled down by powers of two until it fits in maxWidth x maxHeight.
     */
    public void setImage(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        showBitmap(BitmapFactory.decodeFile(path, options));
    }

    private void showBitmap(Bitmap bmp) {
        bitmap = bmp;
        imageView.setImageBitmap(bmp);
        frameView.reset();
    }

    /**
     * Replaces the shown image with the part under the frame, so that it can be cropped again.
     */
    public void applyCrop() {
        Bitmap cropped = getCroppedBitmap();
        if (cropped != null) {
            showBitmap(cropped);
        }
    }

    /**
     * The part of the image under the frame, in the image's own pixels; null without an image.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || imageView.getDrawable() == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        RectF rect = new RectF(frameView.frame);
        rect.offset(-imageView.getPaddingLeft(), -imageView.getPaddingTop());
        inverse.mapRect(rect);
        int left = Math.max(0, (int) rect.left);
        int top = Math.max(0, (int) rect.top);
        int right = Math.min(bitmap.getWidth(), (int) rect.right);
        int bottom = Math.min(bitmap.getHeight(), (int) rect.bottom);
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    /**
     * Draws the frame and dims what lies outside it; a drag moves the frame.
     */
    private class FrameView extends View {
        final RectF frame = new RectF();
        private final Paint dimPaint = new Paint();
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX;
        private float lastY;

        FrameView(Context context) {
            super(context);
            dimPaint.setColor(0x99000000);
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(3);
        }

        /** The largest square of the shown image, shrunk to 80% and centred on it. */
        void reset() {
            if (getWidth() == 0) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        reset();
                    }
                });
                return;
            }
            RectF shown = shownImageRect();
            float side = Math.min(shown.width(), shown.height()) * 0.8f;
            frame.set(shown.centerX() - side / 2, shown.centerY() - side / 2, shown.centerX() + side / 2, shown.centerY() + side / 2);
            invalidate();
        }

        private RectF shownImageRect() {
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            if (imageView.getDrawable() != null) {
                rect.set(0, 0, imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable().getIntrinsicHeight());
                imageView.getImageMatrix().mapRect(rect);
                rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
            }
            return rect;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addRect(frame, Path.Direction.CW);
            canvas.drawPath(outside, dimPaint);
            canvas.drawRect(frame, linePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                RectF bounds = shownImageRect();
                float dx = Math.max(bounds.left - frame.left, Math.min(bounds.right - frame.right, event.getX() - lastX));
                float dy = Math.max(bounds.top - frame.top, Math.min(bounds.bottom - frame.bottom, event.getY() - lastY));
                frame.offset(dx, dy);
                invalidate();
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
