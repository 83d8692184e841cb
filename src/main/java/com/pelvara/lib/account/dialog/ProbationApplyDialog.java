/*
 * Builder-made dialog in the CustomerDialog style whose content is the dialog_probation_apply
 * layout. The layout's "know" button dismisses it, and the caller still has to show the returned
 * dialog.
 */
package com.pelvara.lib.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.lib.account.R;

/**
 * Dialog using the CustomerDialog style, shown once an application for a formal account has been
 * sent; its one button closes it.
 */
public class ProbationApplyDialog extends Dialog {

    public ProbationApplyDialog(Context context) {
        super(context, R.style.CustomerDialog);
    }

    public static class Builder {

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ProbationApplyDialog build() {
            // The inflater is taken from the context's system service, so it follows that
            // context's theme.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ProbationApplyDialog dialog = new ProbationApplyDialog(context);
            // Inflated with a null parent, so the root's own layout params are dropped; the next
            // line supplies wrap_content params.
            View layout = inflater.inflate(R.layout.dialog_probation_apply, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.dialog_probation_apply_know)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only dismisses; the caller gets no callback here.
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
