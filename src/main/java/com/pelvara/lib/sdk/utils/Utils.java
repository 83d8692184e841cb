/*
 * Static helpers for unit and screen sizes, permission checks, the soft keyboard, dial/SMS/email
 * intents, the clipboard, view animations, screenshots and JPEG compression, shaped drawables and
 * audio focus. Helpers that take no Context read App.context, so it must be set before they are
 * called. The dial, SMS and email helpers all go through startSafely, which adds
 * FLAG_ACTIVITY_NEW_TASK for non-activity contexts and shows a toast when no app can take the
 * intent.
 */
package com.pelvara.lib.sdk.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.animation.LinearInterpolator;

import java.io.ByteArrayOutputStream;

/**
 * Screen, keyboard, permission and intent helpers. Sizes are converted with the application's
 * display metrics.
 */
public class Utils {

    /**
     * Adding 0.5 before the int cast rounds a positive value to the nearest pixel: at density
     * 2.75, 10dp gives 27.5 + 0.5 = 28.
     */
    public static int dp2px(float dp) {
        return (int) (dp * App.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The same rounding in reverse: 28px at density 2.75 is 10.18, plus 0.5 truncates to 10.
     */
    public static int px2dp(float px) {
        return (int) (px / App.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * applyDimension scales by scaledDensity, so the user's font size setting is included; the
     * result is then rounded like dp2px.
     */
    public static int sp2px(float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                App.context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Unlike the other converters this reads the passed Context rather than App.context, and
     * divides by scaledDensity so a font-scaled size maps back to sp.
     */
    public static int px2sp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth() {
        return getScreenWidth(App.context);
    }

    /**
     * widthPixels follows the current orientation, so the value swaps with the height on rotation.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * 0 when the system defines no status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        // The framework's dimen is looked up by name; getIdentifier returns 0 when no such
        // resource exists, which the next line maps to 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * True only when every permission is granted.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        // With no permissions passed the loop never runs and the result is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hides the keyboard of the activity's focused view.
     */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view the decor view is used, since its window token still belongs to
        // the activity's window.
        hideSoftInput(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing input service makes this a no-op.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public static void showSoftInput(View view) {
        showSoftInput(view.getContext(), view);
    }

    public static void showSoftInput(Context context, View view) {
        // Focus comes first because SHOW_IMPLICIT only asks the input method, which may decline
        // for an unfocused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void callPhone(Context context, String phone) {
        // ACTION_DIAL only opens the dialer, so no call permission is needed; the number is
        // appended to the URI as given.
        startSafely(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void sendSms(Context context, String phone) {
        // Delegates with an empty body, so the sms_body extra is always set.
        sendSms(context, phone, "");
    }

    public static void sendSms(Context context, String phone, String body) {
        // A null phone becomes a bare "smsto:", leaving the recipient for the user to choose.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        intent.putExtra("sms_body", body);
        startSafely(context, intent);
    }

    public static void sendEmail(Context context, String to, String subject, String content) {
        // A null address likewise becomes a bare "mailto:".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startSafely(context, intent);
    }

    private static void startSafely(Context context, Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; an
        // Activity caller keeps its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            App.showToast("\u6ca1\u6709\u53ef\u4ee5\u6253\u5f00\u7684\u5e94\u7528");
        }
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) App.context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clip has a null label and replaces whatever the clipboard held before.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * Measures the view unconstrained, so getMeasuredWidth/Height give its natural size.
     */
    public static void measureView(View view) {
        // Size 0 with UNSPECIFIED places no limit on either axis, so the view reports the size it
        // wants.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    /**
     * Flashes the view's background light red four times to point at a missing entry.
     */
    public static void highlightView(View view) {
        if (view == null) {
            return;
        }
        // The "backgroundColor" property goes through View.setBackgroundColor, so any existing
        // background drawable is replaced by a plain color.
        ObjectAnimator anim = ObjectAnimator.ofInt(view, "backgroundColor", Color.WHITE, Color.parseColor("#64FE9A8D"));
        // ArgbEvaluator blends each color channel separately; plain int interpolation of packed
        // colors would pass through unrelated colors.
        anim.setEvaluator(new android.animation.ArgbEvaluator());
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(200L);
        // Three repeats plus the first run make four 200ms passes; with REVERSE the last pass runs
        // back, so the view ends on white.
        anim.setRepeatCount(3);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.start();
    }

    /**
     * Shakes the view sideways, e.g. when its input is rejected.
     */
    public static void shakeView(View view) {
        if (view == null) {
            return;
        }
        // The offset is 8dp in pixels; the six keyframes split 400ms into five 80ms moves.
        float offset = dp2px(8);
        ObjectAnimator.ofFloat(view, "translationX", 0, -offset, offset, -offset, offset, 0).setDuration(400L).start();
    }

    /**
     * The activity's window content as a bitmap, or null when the window has no size yet.
     */
    public static Bitmap takeScreenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Before the first layout the size is 0, and createBitmap rejects a zero width or height.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The caller receives the new bitmap and is responsible for recycling it.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * JPEG bytes of the bitmap, lowering the quality until they fit maxKb (but not below 10).
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, int maxKb, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality starts at 100 and falls by 10, so there are at most ten encodings (100 down to
        // 10).
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Example: maxKb 200 is 204800 bytes; if quality 70 still yields 250000 bytes, the loop
        // tries 60. At quality 10 it stops even if the output is still over the limit.
        while (out.size() > maxKb * 1024 && quality > 10) {
            // reset discards the previous attempt, so only the latest encoding is measured and
            // returned.
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (recycle) {
            // When recycle is true the bitmap must not be used after this call.
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * A filled rectangle with corners rounded by radiusDp.
     */
    public static GradientDrawable createRoundDrawable(float radiusDp, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp2px(radiusDp));
        return drawable;
    }

    /**
     * A filled circle of the radius with its bounds set, ready for TextView.setCompoundDrawables.
     */
    public static GradientDrawable createColorDotDrawable(int radiusDp, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        // The size is the diameter: radius 4 becomes dp2px(8) pixels on each side.
        int size = dp2px(radiusDp * 2);
        drawable.setSize(size, size);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set here
        // rather than left at zero.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /**
     * True when the path names an existing file.
     */
    public static boolean isValidPath(String path) {
        // Directories and missing paths give false; a null or empty path short-circuits before a
        // File is created.
        return !TextUtils.isEmpty(path) && new java.io.File(path).isFile();
    }

    /**
     * While the app plays or records sound it holds the audio focus, so other players pause.
     */
    public static void setAudioPlaying(Context context, boolean playing) {
        AudioManager manager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            return;
        }
        if (playing) {
            // TRANSIENT gain asks other players to pause briefly. The listener is null, so the app
            // is not told if it later loses focus.
            manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            // Abandons with the same null listener that was used for the request.
            manager.abandonAudioFocus(null);
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
