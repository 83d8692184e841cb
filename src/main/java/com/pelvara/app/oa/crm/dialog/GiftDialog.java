/*
 * Plays a full-screen rain of three money images when shown and stops it on every dismissal,
 * whether the user taps the rain view, taps outside or presses back.
 */
package com.pelvara.app.oa.crm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.design.view.GiftRainView;

/**
 * 商机成功时弹窗
 */

public class GiftDialog extends Dialog {

    @BindView(R.id.gift)
    GiftRainView gift;

    public GiftDialog(@NonNull Context context) {
        super(context, R.style.Theme_transparent_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift);

        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.Theme_transparent_Dialog);

        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(wl);

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        // Binding follows setContentView so the rain view exists when its images are set just
        // below.
        ButterKnife.bind(this);
        gift.setImages(R.drawable.opportunity_win_money1, R.drawable.opportunity_win_money2, R.drawable.opportunity_win_money3);
        // Covers cancels by an outside tap or back press, which do not go through the click
        // handler at the end.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                gift.stopRainNow();
            }
        });
    }

    @Override
    public void show() {
        // super.show() runs onCreate on first show, so the rain view is bound before startRain is
        // called.
        super.show();
        gift.startRain();
    }

    @OnClick(R.id.gift)
    public void gift(View view) {
        // The rain is stopped here before dismissal begins; the dismiss listener then stops it a
        // second time.
        gift.stopRainNow();
        this.dismiss();
    }
}
