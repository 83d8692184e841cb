/*
 * Binds the base fragment's llContainer as a LinearLayout and sends clicks on tvWorkSetting and
 * tvCardSetting to its onclick through debouncing listeners. The two clickable views are kept only
 * in this binding's private fields. unbind later uses those fields to detach the listeners after
 * clearing llContainer. unbind may run once; a second call throws IllegalStateException.
 */
package com.pelvara.app.oa.work.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvara.app.oa.R;

public class WorkBaseFragment_ViewBinding implements Unbinder {
    private WorkBaseFragment target;

    private View workSettingView;
    private View cardSettingView;

    @UiThread
    public WorkBaseFragment_ViewBinding(final WorkBaseFragment target, View source) {
        this.target = target;

        // A missing id or a view that is not a LinearLayout throws during construction, with
        // llContainer named in the message.
        target.llContainer = Utils.findRequiredViewAsType(source, R.id.llContainer, "field 'llContainer'", LinearLayout.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tvWorkSetting, "method 'onclick'");
        workSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onclick(clicked);
            }
        });
        // Both listeners call the same onclick, so it must tell the two views apart by the view it
        // is passed.
        view = Utils.findRequiredView(source, R.id.tvCardSetting, "method 'onclick'");
        cardSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onclick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WorkBaseFragment target = this.target;
        // target doubles as the cleared flag, so a repeated unbind fails here before touching the
        // listeners.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llContainer = null;

        workSettingView.setOnClickListener(null);
        workSettingView = null;
        cardSettingView.setOnClickListener(null);
        cardSettingView = null;
    }
}
