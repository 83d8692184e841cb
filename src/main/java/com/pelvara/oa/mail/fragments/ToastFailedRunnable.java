/*
 * Shows a short give-up toast using the application context; it is posted to the UI thread after a
 * sync has failed with no retries left.
 */
package com.pelvara.oa.mail.fragments;

import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;

class ToastFailedRunnable implements Runnable{

    final MessageListAdapterListener listener;

    ToastFailedRunnable(MessageListAdapterListener o){
        this.listener = o;
    }

    @Override
    public void run(){
        Toast.makeText(PelvaraOAApplication.getContext(), R.string.give_up_load_data, Toast.LENGTH_SHORT).show();
    }
}
