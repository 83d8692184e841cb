/*
 * Handler that shows a short "send finished" toast using the application context.
 */
package com.pelvara.oa.mail.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;

final class SendFinishedToastHandler extends Handler
{
  @Override
public final void handleMessage(Message message)
  {
    switch (message.what)
    {
    // Message code 5 is the only one handled here, and every other code goes to the Handler
    // default.
    case 5:
      Toast.makeText(PelvaraOAApplication.getContext(), PelvaraOAApplication.getContext().getString(R.string.send_finish_new_mail), Toast.LENGTH_SHORT).show();
      break;
    default:
      super.handleMessage(message);
      break;
    }
  }
}
