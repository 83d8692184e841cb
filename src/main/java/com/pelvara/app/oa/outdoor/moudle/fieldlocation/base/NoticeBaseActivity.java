/*
 * Shows a notice dialog over the lock screen, built from an ODNoticeModel that arrives in the
 * launch intent. runActivity puts the model under "bundle_key" and starts the activity in a new
 * task. onCreate wakes the screen, sets window flags so it shows above the keyguard, disables the
 * keyguard, reads the model back and builds the dialog. The dialog buttons, cancelling the dialog
 * and the back key each re-enable the keyguard and finish the activity.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.base;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import android.support.v7.app.AlertDialog;
import com.pelvara.app.oa.core.activity.BaseOrientationActivity;
import com.pelvara.app.oa.outdoor.model.ODNoticeModel;

public class NoticeBaseActivity extends BaseOrientationActivity {
    /**
     * Created and disabled in onCreate before initView runs, so every exit handler can rely on it
     * being set.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Read from the launch intent in onCreate. When it is null, initView shows nothing and only
     * the back key leaves the activity.
     */
    private ODNoticeModel model;

    /**
     * Adds only the model fields whose text is non-empty. A title, message or button with empty
     * text is left off, so a model with no button text gives a dialog that can only be cancelled.
     */
    private void initView() {
        if (model != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            if (!TextUtils.isEmpty(model.getTitle())){
                builder.setTitle(model.getTitle());
            }
            if (!TextUtils.isEmpty(model.getMessage())){
                builder.setMessage(model.getMessage());
            }
            if (!TextUtils.isEmpty(model.getPositionBtn())){
                builder.setPositiveButton(model.getPositionBtn(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (model.getIntent() != null){
                            // The model's own intent is launched before this activity closes.
                            // addFlags changes that intent object in place and returns it.
                            startActivity(model.getIntent().addFlags(603979776));
                        }
                        dialog.dismiss();
                        keyguardLock.reenableKeyguard();
                        finish();
                    }
                });
            }
            if (!TextUtils.isEmpty(model.getNegativeBtn())) {
                builder.setNegativeButton(model.getNegativeBtn(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        keyguardLock.reenableKeyguard();
                        finish();
                    }
                });
            }
            // setCancelable(true) lets the dialog be cancelled by back or an outside touch, and
            // this takes the same exit path as the buttons so the keyguard is never left disabled
            // by it.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    keyguardLock.reenableKeyguard();
                    finish();
                }
            });
            builder.show();
        }
    }

    /**
     * A null context is ignored. FLAG_ACTIVITY_NEW_TASK allows the call from a context that is not
     * an activity. The extra key must match the one onCreate reads.
     */
    public static void runActivity(Context context, ODNoticeModel model){
        if (context == null) return;
        Intent intent = new Intent(context,NoticeBaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bundle_key",model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on, turns it on, shows the window above the lock screen and dismisses
        // the keyguard, so the notice is visible on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // The keyguard stays disabled until the dialog is answered or the back key re-enables it.
        keyguardLock = keyguardManager.newKeyguardLock("");
        keyguardLock.disableKeyguard();

        // Uses the same key as runActivity. A missing extra gives null, which initView treats as
        // nothing to show.
        model = getIntent().getParcelableExtra("bundle_key");

        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home and menu are consumed and do nothing. Back re-enables the keyguard and finishes
        // without touching the dialog. Any other key gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_BACK:
                keyguardLock.reenableKeyguard();
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
