/*
 * Builds a dialog in the CustomerDialog style from an inflated layout that has two clickable
 * actions and a message whose text is recolored in two ranges. Builder.build inflates the layout,
 * wires both click handlers and applies the color spans. It then returns the dialog without
 * showing it, so the caller must call show().
 */
package com.pelvara.lib.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.evevtbus.EventBusApply;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

public class ProbationFirstEnterDialog extends Dialog {

    public ProbationFirstEnterDialog(Context context) {
        super(context, R.style.CustomerDialog);
    }

    public static class Builder {

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The "know" button only closes the dialog. The "apply" button tracks M10559, hands a new
         * EventBusApply on EventBus, then closes it.
         */
        public ProbationFirstEnterDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so the anonymous click listeners below can dismiss it.
            final ProbationFirstEnterDialog dialog = new ProbationFirstEnterDialog(context);
            View layout = inflater.inflate(R.layout.dialog_probation_enter_branch, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.dialog_probation_enter_branch_know)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ((TextView) layout.findViewById(R.id.dialog_probation_enter_branch_apply)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PelvaraAgent.trackEvent("M10559");
                    EventBus.getDefault().post(new EventBusApply());
                    dialog.dismiss();
                }
            });
            TextView text = layout.findViewById(R.id.probation_dialog_enter_branch_text);
            // The color ranges are counted back from the end of whatever text the layout supplies,
            // so that text must be at least 14 characters long or setSpan rejects the negative
            // end.
            String textStr = text.getText().toString();
            SpannableStringBuilder builder = new SpannableStringBuilder(textStr);
            ForegroundColorSpan darkSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
            ForegroundColorSpan lightSpan = new ForegroundColorSpan(Color.parseColor("#4A90E2"));
            // For a 40-character text, the gray span covers indexes 0 to 25 (end 26, exclusive).
            builder.setSpan(darkSpan, 0, textStr.length() - 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // For the same 40-character text, the blue span covers indexes 27 to 38, leaving the
            // final character outside it.
            builder.setSpan(lightSpan, textStr.length() - 13, textStr.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            text.setText(builder);
            dialog.setContentView(layout);
            // Returned unshown; the caller decides when to display it.
            return dialog;
        }
    }
}
