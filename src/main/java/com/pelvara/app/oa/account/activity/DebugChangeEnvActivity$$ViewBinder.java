/*
 * Butter Knife binder for DebugChangeEnvActivity. bind finds each required view by id and assigns
 * five fields, three buttons and two text fields; unbind nulls the same five so the activity keeps
 * no view references. findRequiredView fails when a view is missing, so the layout must contain
 * all five ids.
 */
package com.pelvara.app.oa.account.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

// Generated code from Butter Knife. Do not modify!
public class DebugChangeEnvActivity$$ViewBinder<T extends DebugChangeEnvActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.releasebtn, "field 'releaseBtn'");
    target.releaseBtn = finder.castView(view, R.id.releasebtn, "field 'releaseBtn'");
    view = finder.findRequiredView(source, R.id.testbtn, "field 'testBtn'");
    target.testBtn = finder.castView(view, R.id.testbtn, "field 'testBtn'");
    view = finder.findRequiredView(source, R.id.api_server_port, "field 'mApiServerPortEdt'");
    target.mApiServerPortEdt = finder.castView(view, R.id.api_server_port, "field 'mApiServerPortEdt'");
    view = finder.findRequiredView(source, R.id.mqtt_ip, "");
    target.mMqttIpEdt = finder.castView(view, R.id.mqtt_ip, "");
    view = finder.findRequiredView(source, R.id.gobtn, "field 'goBtn'");
    target.goBtn = finder.castView(view, R.id.gobtn, "field 'goBtn'");
  }

  @Override public void unbind(T target) {
    target.releaseBtn = null;
    target.testBtn = null;
    target.mApiServerPortEdt = null;
    target.mMqttIpEdt = null;
    target.goBtn = null;
  }
}
