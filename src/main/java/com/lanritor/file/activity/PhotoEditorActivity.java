/*
 * Lets the user draw on a picture file, or delete it. runActivity passes the path, a mode bit mask
 * and an optional confirm label. onCreate decodes the file and wires the view, colour picker,
 * delete and confirm buttons to the mode bits. DrawView keeps a mutable copy of the picture,
 * fitted to the screen by a matrix. Touches are mapped back into picture pixels, and each finished
 * stroke is painted onto that copy. Confirm saves the copy through PhotoUtils.saveBitmap and
 * returns the saved file's path.
 */
package com.lanritor.file.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvara.design.app.BaseActivity;
import com.lanritor.file.R;
import com.lanritor.file.utils.PhotoUtils;
import com.lanritor.file.view.ColorPickerView;

/**
 * 图片编辑：在图片上涂鸦后保存，或删除该图片。结果以 "path" 返回，删除时为 "delete"
 */
public class PhotoEditorActivity extends BaseActivity {
    /**
     * Callers match this code in onActivityResult.
     */
    public static final int REQUEST_CODE = 9999;
    /** mode 位：可涂鸦 */
    public static final int MODE_DRAW = 1;
    /** mode 位：可删除 */
    public static final int MODE_DELETE = 16;

    private DrawView drawView;

    /**
     * mode is a bit mask, e.g. MODE_DRAW | MODE_DELETE = 17 enables drawing and shows the delete
     * button.
     */
    public static void runActivity(Activity activity, String path, int mode, String confirmText) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("mode", mode);
        intent.putExtra("confirmText", confirmText);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_activity_photo_editor);
        String path = getIntent().getStringExtra("path");
        // Without a mode extra, only drawing is enabled.
        int mode = getIntent().getIntExtra("mode", MODE_DRAW);
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        // An empty path or an undecodable file ends the screen without setting a result, so the
        // caller sees RESULT_CANCELED.
        if (bitmap == null) {
            finish();
            return;
        }
        drawView = new DrawView(this, bitmap);
        // A disabled view returns false from onTouchEvent, so no strokes can be drawn.
        drawView.setEnabled((mode & MODE_DRAW) != 0);
        ((FrameLayout) findViewById(R.id.photo_editor_container)).addView(drawView);

        ColorPickerView colorPicker = findViewById(R.id.photo_editor_color_picker);
        colorPicker.setVisibility((mode & MODE_DRAW) != 0 ? View.VISIBLE : View.GONE);
        // The first stroke uses the picker's current selection, so the pen matches what the picker
        // shows.
        drawView.setColor(colorPicker.getColor(colorPicker.getColorIndex()));
        colorPicker.setOnColorChangeListener(new ColorPickerView.OnColorChangeListener() {
            @Override
            public void onColorChange(int color) {
                drawView.setColor(color);
            }
        });

        View delete = findViewById(R.id.photo_editor_delete);
        delete.setVisibility((mode & MODE_DELETE) != 0 ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPath("delete");
            }
        });

        TextView confirm = findViewById(R.id.photo_editor_confirm);
        String confirmText = getIntent().getStringExtra("confirmText");
        if (!TextUtils.isEmpty(confirmText)) {
            confirm.setText(confirmText);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved bitmap holds only finished strokes; a stroke still under the finger is
                // not in it.
                String saved = PhotoUtils.saveBitmap(drawView.getResult());
                if (TextUtils.isEmpty(saved)) {
                    // When saving fails, the caller gets a cancel and no path.
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    finishWithPath(saved);
                }
            }
        });
    }

    private void finishWithPath(String path) {
        Intent data = new Intent();
        data.putExtra("path", path);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 按原图比例显示图片，手指轨迹画在原图坐标上
     */
    private static class DrawView extends View {
        private final Bitmap result;
        private final Canvas resultCanvas;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Matrix matrix = new Matrix();
        private final Matrix inverse = new Matrix();
        private Path path;

        DrawView(Context context, Bitmap source) {
            super(context);
            // The copy is made mutable because a Canvas can only draw on a mutable bitmap; the
            // decoded source is left untouched.
            result = source.copy(Bitmap.Config.ARGB_8888, true);
            resultCanvas = new Canvas(result);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // Stroke width is in picture pixels: 1% of the width, at least 4. For example, 1200 px
            // wide gives 12 and 300 px wide gives 4, and both scale with the picture on screen.
            paint.setStrokeWidth(Math.max(4, result.getWidth() / 100f));
            paint.setColor(Color.RED);
        }

        void setColor(int color) {
            paint.setColor(color);
        }

        Bitmap getResult() {
            return result;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fit-centre: a 2000x1000 picture in a 1080x1920 view gets scale 0.54, is shown at
            // 1080x540 and is moved down (1920-540)/2 = 690.
            float scale = Math.min((float) w / result.getWidth(), (float) h / result.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - result.getWidth() * scale) / 2, (h - result.getHeight() * scale) / 2);
            // The inverse maps touch points from view space back into picture pixels; until the
            // first layout both matrices are identity.
            matrix.invert(inverse);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The in-progress path is drawn through the same matrix on top of the picture, since
            // it is only painted onto result when the finger lifts.
            canvas.drawBitmap(result, matrix, null);
            if (path != null) {
                canvas.save();
                canvas.concat(matrix);
                canvas.drawPath(path, paint);
                canvas.restore();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled()) {
                return false;
            }
            float[] p = {event.getX(), event.getY()};
            // Mapping the touch point into picture pixels lets the path be painted straight onto
            // result later.
            inverse.mapPoints(p);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path = new Path();
                    path.moveTo(p[0], p[1]);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move with no preceding down is ignored.
                    if (path != null) {
                        path.lineTo(p[0], p[1]);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (path != null) {
                        // The stroke is painted onto the result on up or cancel, then cleared so
                        // onDraw does not draw it twice.
                        resultCanvas.drawPath(path, paint);
                        path = null;
                    }
                    break;
                default:
                    break;
            }
            // The view redraws on every handled event, so the live stroke follows the finger.
            invalidate();
            return true;
        }
    }
}
