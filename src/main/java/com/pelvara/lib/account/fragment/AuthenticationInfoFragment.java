/*
 * Shows an information screen filled from a caller-supplied Bundle and hands control back through
 * an IStepAction when the verify button is pressed. The host must call setArgs and setStepAction
 * before the view is created and clicked, since both fields are read only in onCreateView and the
 * click handler.
 */
package com.pelvara.lib.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.IStepAction;

public class AuthenticationInfoFragment extends Fragment {

    private Bundle args;
    private IStepAction stepAction;

    /**
     * Kept by reference and read only when the view is built, so setting it afterwards does not
     * update a view that already exists.
     */
    public void setArgs(Bundle args) {
        this.args = args;
    }

    public void setStepAction(IStepAction action) {
        this.stepAction = action;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_account_authentication_info_fragment, container, false);
        Button verifyBtn = view.findViewById(R.id.verify_btn);
        TextView label1 = view.findViewById(R.id.label_1);
        TextView label2 = view.findViewById(R.id.label_2);
        TextView extra1 = view.findViewById(R.id.extra_info_1);
        TextView extra2 = view.findViewById(R.id.extra_info_2);
        TextView extra3 = view.findViewById(R.id.extra_info_3);
        // Without args the two labels and three extra-info views keep the layout's own text; a key
        // absent from args sets null, which shows as empty.
        if (args != null) {
            label1.setText(args.getString("_bundle_label_1"));
            label2.setText(args.getString("_bundle_label_2"));
            extra1.setText(args.getString("_bundle_extra_info_1"));
            extra2.setText(args.getString("_bundle_extra_info_2"));
            extra3.setText(args.getString("_bundle_extra_info_3"));
        }
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepAction.onNext(2, null);
            }
        });
        return view;
    }
}
