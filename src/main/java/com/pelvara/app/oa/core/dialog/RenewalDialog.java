/*
 * Centered, non-cancelable notice whose text comes from a template resource, with four
 * placeholders replaced by the user count, expiry date, admin name and admin phone. onCreate sets
 * up the window, the views and the highlight color. fillMessage must be called after onCreate
 * because it uses both messageView and highlightColor. The phone number becomes a tappable tel:
 * link without an underline, and the single button logs an event and closes the dialog.
 */
package com.pelvara.app.oa.core.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

public class RenewalDialog extends Dialog {

    Button confirmButton;
    TextView messageView;
    /**
     * Read from resources in onCreate; it is zero until then.
     */
    int highlightColor;

    public RenewalDialog(Context context) {
        this(context, R.style.Theme_at_her);
    }

    public RenewalDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each placeholder is four characters long, so index to index + 4 covers it exactly. The index
     * is searched again after every replace because the inserted text shifts later placeholders.
     * Only the first occurrence of each is replaced, and each must be present: otherwise indexOf
     * returns -1 and replace throws.
     */
    public void fillMessage(int currentUserCount, long expireTime, String adminName, String adminPhone) {
        String origin = getContext().getString(R.string.renewal_message);
        SpannableStringBuilder builder = new SpannableStringBuilder(origin);
        int index = builder.toString().indexOf("%1$s");
        SpannableString currentCountString = SpannableString.valueOf(currentUserCount + "");
        currentCountString.setSpan(new ForegroundColorSpan(highlightColor), 0, currentCountString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.replace(index, index + 4, currentCountString);
        index = builder.toString().indexOf("%2$s");
        SpannableString expireDateString = SpannableString.valueOf(DateUtils.formatDate(expireTime));
        expireDateString.setSpan(new ForegroundColorSpan(highlightColor), 0, expireDateString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.replace(index, index + 4, expireDateString);
        index = builder.toString().indexOf("%3$s");
        // The admin name is inserted as plain text, without a color span.
        builder.replace(index, index + 4, adminName);
        index = builder.toString().indexOf("%4$s");
        SpannableString phoneString = SpannableString.valueOf(adminPhone);
        // The tel: scheme makes a tap open the dialer with this number.
        phoneString.setSpan(new URLSpan("tel:" + adminPhone), 0, phoneString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.replace(index, index + 4, phoneString);
        messageView.setText(builder);
        // LinkMovementMethod is what makes the link span respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.gravity = Gravity.CENTER;
        // 70% of the screen width, truncated; for example, 1080 px gives 756 px.
        int w = (int) ((Utils.getScreenWidth(getContext())) * 0.7);
        wl.width = w;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);

        setContentView(R.layout.dialog_renewal);
        // Neither the back key nor a tap outside closes the dialog; only the button does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        messageView = findViewById(R.id.message);
        confirmButton = findViewById(R.id.btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PelvaraAgent.trackEvent("M10595");
                dismiss();
            }
        });
        highlightColor = getContext().getResources().getColor(R.color.official_blue);
    }

    @SuppressLint("ParcelCreator")
    private class URLSpan extends android.text.style.URLSpan {
        public URLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
