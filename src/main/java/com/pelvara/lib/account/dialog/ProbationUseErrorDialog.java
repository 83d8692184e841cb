package com.pelvara.lib.account.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.statistic.PelvaraAgent;

public class ProbationUseErrorDialog extends Dialog {

    public ProbationUseErrorDialog(Context context) {
        super(context, R.style.CustomerDialog);
    }

    public static class Builder {

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ProbationUseErrorDialog build() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so both anonymous listeners can dismiss it.
            final ProbationUseErrorDialog dialog = new ProbationUseErrorDialog(context);
            View layout = inflater.inflate(R.layout.dialog_probation_enter_meinfo, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.dialog_probation_enter_meinfo_know)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PelvaraAgent.trackEvent("M10560");
                    Intent registerIntent = new Intent("android.intent.action.VIEW");
                    // The page address is the account's default HTTPS base followed by a fixed
                    // registration path that carries from=freeTrials.
                    String registerUrl = Account.getInstance().getDefaultSslHttpUri() + "h5/organizations/new.html?from=freeTrials";
                    registerIntent.setData(Uri.parse("wbg://webactivity?title= 注册&url=" + registerUrl));
                    try {
                        context.startActivity(registerIntent);
                    } catch (ActivityNotFoundException ex) {
                        App.showToast("啊噢，出了点问题，请稍后再试～");
                    }
                    // Runs after the try, so the dialog closes whether or not the page opened.
                    dialog.dismiss();
                }

            });
            ((TextView) layout.findViewById(R.id.dialog_probation_enter_meinfo_apply)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            // Returned unshown; the caller must call show().
            return dialog;
        }
    }
}
