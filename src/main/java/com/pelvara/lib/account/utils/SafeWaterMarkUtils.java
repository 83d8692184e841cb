/*
 * Draws a tiled, slanted watermark of the signed-in user's name and a fixed label. It places the
 * watermark over a view group, over an activity's content, or into opaque background bitmaps. All
 * three paths share drawWaterMarkText, which fills a grid with the two labels alternating and each
 * label rotated by -10 degrees. Activity overlays are cached per user id, and background bitmaps
 * per user id and color, in static maps; view overlays are redrawn on every call. The account's
 * safeWaterMark flag gates adding and removing overlays, but not createBackgroundBitmap.
 */
package com.pelvara.lib.account.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.HashMap;

public class SafeWaterMarkUtils {

    private static HashMap<String, Bitmap> activityBitmaps = new HashMap<>(); // activity 全屏的图片
    private static HashMap<String, Bitmap> backgroundBitmaps = new HashMap<>(); // view 背景图片

    /**
     * Holds only the id of the latest addWaterMark overlay, which is what removeWaterMark looks
     * up. It is -1 until the first call.
     */
    private static int watermarkViewId = -1; // 水印 view 的 id

    /**
     * 为指定的 view 添加水印
     */
    public static void addWaterMark(Context context, ViewGroup view, float z) {
        if (!Account.getInstance().safeWaterMark()) return;

        ImageView imageView = new ImageView(context);
        imageView.setId(watermarkViewId = ViewUtils.nextViewId());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The group must already be laid out, because a zero height makes Bitmap.createBitmap
        // throw IllegalArgumentException.
        imageView.setImageBitmap(createWaterMarkBitmap(context, view.getHeight()));
        view.addView(imageView);
        // bringToFront puts the overlay last in the group's drawing order. setElevation exists
        // only from API 21, hence the version check.
        imageView.bringToFront();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setElevation(z);
        }
    }

    /**
     * Rows equal height divided by 32 dp. Columns equal width divided by the wider label plus 80
     * px, rounded up, so the last column may be cut off at the right edge.
     */
    public static void drawWaterMarkText(Canvas canvas, final int height, final int screenWidth, TextPaint textPaint) {
        int screenHeight = height;

        int rangeY = Utils.dp2px(10);
        int rangeX = Utils.dp2px(40);

        int textHeightInPx = Utils.sp2px(16);

        int spanHeight = Utils.dp2px(32);
        int rows = screenHeight / spanHeight;

        String userName = Account.getInstance().getLoginAccount();
        // Shows the user name plus the last four characters of the login account. The account must
        // have at least four characters, or substring throws.
        userName = Account.getInstance().getUserName() + " " + userName.substring(userName.length() - 4);

        // !!!! measuredTextWidth 有时计算不准确，会提早折行，所以取个最大值
        float measuredTextWidth = sumTextWidths(textPaint, userName);
        float traceTextWidth = sumTextWidths(textPaint, "微办公");

        int itemWidth = (int) (Math.max(measuredTextWidth, traceTextWidth) + 80); // 文字之间留点间距

        // draw watermark event user name
        int columns = (int) Math.ceil((float) screenWidth / itemWidth); // 每行最多 column 个
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // Cells where row plus column is even get the fixed label, and odd cells get the
                // user name, giving a checkerboard.
                String name = (j + i) % 2 == 0 ? "微办公" : userName;
                // x steps by itemWidth from a 10 px inset. The baseline for row i is i*rangeX +
                // rangeY + (i+2)*textHeight, so row 0 sits two text heights plus 10 dp down, and
                // each later row adds 40 dp plus one text height.
                drawRotatedText(canvas,
                        name,
                        j * itemWidth + 10,
                        i * rangeX + rangeY + (i + 2) * textHeightInPx,
                        textPaint,
                        -10f);
            }
        }
    }

    /**
     * Total width is the sum of the per-character advances that getTextWidths writes into an array
     * with one slot per char.
     */
    private static float sumTextWidths(TextPaint textPaint, String text) {
        float[] widths = new float[text.length()];
        textPaint.getTextWidths(text, widths);
        float sum = 0;
        for (float widthf : widths) {
            sum += widthf;
        }
        return sum;
    }

    private static void drawRotatedText(Canvas canvas, String text, float x, float y, Paint textPaint, float
            angle) {
        // Rotates about the text origin, draws, then rotates back, so each label turns in place
        // and the next one starts from an unrotated canvas. A zero angle skips both rotations.
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, textPaint);
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }


    /**
     * 生成指定背景色的水印图片
     */
    public static Bitmap createBackgroundBitmap(@NonNull Context context, @ColorInt int color) {
        // The key is built from the user id and the color, so a later call with the same pair
        // returns the same Bitmap instance without redrawing.
        Bitmap bitmap = backgroundBitmaps.get(Account.getInstance().getUserId() + color);
        if (bitmap != null) return bitmap;

        int screenWidth = (int) Utils.getScreenWidth(context);
        // The bitmap is 56 dp shorter than the screen. Rows are still computed from the full
        // screen height below, and the canvas clips rows past the bitmap's bottom edge.
        int height = (int) Utils.getScreenHeight(context) - Utils.dp2px(56);

        // RGB_565 has no alpha channel, which suits a bitmap that is first painted completely with
        // the background color.
        bitmap = Bitmap.createBitmap(screenWidth, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(Utils.sp2px(14));
        textPaint.setColor(Color.parseColor("#E6E6E6"));
        textPaint.setAntiAlias(true);

        int screenHeight = (int) Utils.getScreenHeight(context);

        drawWaterMarkText(canvas, screenHeight, screenWidth, textPaint);

        backgroundBitmaps.put(Account.getInstance().getUserId() + color, bitmap);

        return bitmap;
    }

    private static Bitmap createWaterMarkBitmap(Context context, int height) {
        int screenWidth = (int) Utils.getScreenWidth(context);

        // Starts transparent, and the text is drawn at alpha 0x13 of 0xFF, so content underneath
        // shows through.
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(Utils.sp2px(14));
        textPaint.setColor(Color.parseColor("#13000000"));
        textPaint.setAntiAlias(true);

        int screenHeight = (int) Utils.getScreenHeight(context);

        drawWaterMarkText(canvas, screenHeight, screenWidth, textPaint);
        return bitmap;
    }

    public static void removeWaterMark(Context context, ViewGroup view) {
        if (!Account.getInstance().safeWaterMark()) {
            return;
        }
        // Only the id from the most recent addWaterMark call is searched for; if that overlay is
        // not inside this group, nothing is removed.
        View v = view.findViewById(watermarkViewId);

        if (v != null) {
            view.removeView(v);
        }
    }

    /**
     * 为指定的 Activity 添加水印
     */
    public static void addActivityWaterMark(@NonNull Activity activity, int topMargin, int bottomMargin) {

        if (!Account.getInstance().safeWaterMark()) return;

        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ViewGroup viewParent = activity.findViewById(android.R.id.content);

        // One bitmap per user id is shared by every activity, so only the first activity draws it.
        Bitmap bitmap = activityBitmaps.get(Account.getInstance().getUserId());
        if (bitmap == null) {
            int height = (int) Utils.getScreenHeight(activity) - Utils.dp2px(56);

            bitmap = createWaterMarkBitmap(activity, height);
            activityBitmaps.put(Account.getInstance().getUserId(), bitmap);
        }
        imageView.setImageBitmap(bitmap);

        // FrameLayout params are used because the android.R.id.content container is a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The overlay fills the screen minus both margins and the status bar, and CENTER_CROP
        // scales the cached bitmap to that box.
        layoutParams.height = (int) (Utils.getScreenHeight(activity) - topMargin - bottomMargin - Utils.getStatusBarHeight(activity));
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;

        viewParent.addView(imageView, layoutParams);

    }
}
