/*
 * Shows a short no-network toast using the application context; it is posted to the UI thread when
 * a sync fails and no network is available.
 */
package com.pelvara.oa.mail.fragments;

import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;

class ToastNetworkRunnable implements Runnable{

    final MessageListAdapterListener listener;

    ToastNetworkRunnable(MessageListAdapterListener o){
        this.listener = o;
    }

    @Override
    public void run(){
        Toast.makeText(PelvaraOAApplication.getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
    }
}
