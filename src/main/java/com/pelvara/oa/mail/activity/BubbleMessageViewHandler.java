/*
 * Drives a BubbleMessageView from message codes: code 0 reapplies the bottom bar offset, 1 and 2
 * reset the layout for landscape or portrait, 3 closes the activity, and 40 sets up the mail
 * session and then fills in the bubbles. The progress and toast helpers hand their work to
 * runOnUiThread, so any thread may call them. Cases 1 and 2 read and clear the view's isBtnSwitch
 * and isSwitchScreen flags, which the view also holds.
 */
package com.pelvara.oa.mail.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.mail.MailSession.MailSessionListener;

@SuppressLint("HandlerLeak")
class BubbleMessageViewHandler extends Handler {

    /**
     * Activity whose flags, views and session every message case reads or changes.
     */
    final BubbleMessageView view;

    BubbleMessageViewHandler(BubbleMessageView view) {
        this.view = view;
    }

    /**
     * Shows or hides the title-bar spinner; the change runs through runOnUiThread, so a worker
     * thread may call this.
     */
    public void progress(final boolean progress) {

        view.runOnUiThread(new Runnable() {
            public void run() {
                view.setProgressBarIndeterminateVisibility(progress);
            }
        });
    }

    /**
     * Used by both public toast methods, which pass Toast.LENGTH_LONG or Toast.LENGTH_SHORT as
     * toastLength.
     */
    private void showToast(final String message, final int toastLength) {
        view.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(view, message, toastLength).show();
            }
        });
    }

    public void networkError() {
        showToast(view.getString(R.string.status_network_error),
                Toast.LENGTH_LONG);
    }

    public void fetchingAttachment() {
        showToast(view.getString(R.string.message_fetching_attachment),
                Toast.LENGTH_SHORT);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what picks the action; codes other than 0, 1, 2, 3 and 40 go to default and do
        // nothing.
        switch (msg.what) {
            case 0:
                view.setBottomBarOffset(view.bottomBarOffset);
                break;
            case 1:
                // The landscape reset runs only while the button-switch flag is set, and both
                // flags are cleared, so a repeated code 1 does nothing.
                if (view.isBtnSwitch) {
                    view.isBtnSwitch = false;
                    view.isSwitchScreen = false;
                    view.resetLandscape();
                }
                break;
            case 2:
                // Mirrors case 1: the portrait reset needs isSwitchScreen set, and both flags are
                // cleared.
                if (view.isSwitchScreen) {
                    view.isSwitchScreen = false;
                    view.isBtnSwitch = false;
                    view.resetPortrait();
                }
                break;

            case 3:
                view.finish();
                break;

            case 40:

                // Session setup reports back through the listener, and that callback's work is
                // posted to view.mHandler before it sets bubble data or scrolls.
                view.session.initSessions(view.mMessage, new MailSessionListener() {

                    @Override
                    public void mailSessionInited() {
                        view.mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                view.bubbleMessageSetData();
                                // scroll down once the bubbles are laid out, if there is more than one mail
                                view.mainScrollView.postDelayed(new Runnable() {
                                    public void run() {
                                        // The views are checked only after the 500 ms delay. With
                                        // one mail nothing scrolls; with two or more the view
                                        // scrolls down by one screen height.
                                        if (view.mainScrollView != null
                                                && view.singleMessageView != null
                                                && view.session.getMailList().size() > 1)
                                        {
                                            view.mainScrollView
                                                    .smoothScrollBy(
                                                            0,
                                                            GlobalField.screenHeight);
                                        }
                                    }
                                }, 500);
                            }
                        });
                    }
                });
                break;

            default:
                break;
        }
    }

}
