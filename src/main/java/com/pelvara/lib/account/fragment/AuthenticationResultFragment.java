/*
 * Shows a pass or fail verification result as an icon, a coloured status line and a status string,
 * choosing the whole set by a flag the host sets before the view is created.
 */
package com.pelvara.lib.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.lib.account.R;

public class AuthenticationResultFragment extends Fragment {

    /**
     * Defaults to false, so a fragment whose setSuccess is never called shows the failure state.
     */
    private boolean success;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_account_authentication_result_fragment, container, false);
        ImageView verifyIcon = view.findViewById(R.id.verify_icon);
        TextView verifyStatus = view.findViewById(R.id.verify_status);
        // The flag is read only here, so calling setSuccess after onCreateView changes nothing on
        // screen until the view is rebuilt.
        if (success) {
            verifyIcon.setImageResource(R.drawable.ic_account_verify_success);
            verifyStatus.setTextColor(getResources().getColor(R.color.color_289BF0));
            verifyStatus.setText(R.string.verify_status_success);
        } else {
            verifyIcon.setImageResource(R.drawable.ic_account_verify_fail);
            verifyStatus.setTextColor(getResources().getColor(R.color.color_FF5455));
            verifyStatus.setText(R.string.verify_status_fail);
        }
        return view;
    }
}
