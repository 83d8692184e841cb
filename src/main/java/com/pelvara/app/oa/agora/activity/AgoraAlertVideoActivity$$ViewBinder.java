/*
 * Fills and clears the view fields of AgoraAlertVideoActivity for Butter Knife. bind looks up each
 * view by id in the given source and casts it to the field's type. unbind sets all six fields back
 * to null.
 */
package com.pelvara.app.oa.agora.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

public class AgoraAlertVideoActivity$$ViewBinder<T extends AgoraAlertVideoActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails if the layout lacks the id, and the quoted field text names the
        // field in that error; castView then checks the view's type.
        target.alertCallingView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_agora_alert_calling, "field 'alertCallingView'"), R.id.tv_agora_alert_calling, "field 'alertCallingView'");
        target.loadingView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_agora_alert_loading, "field 'loadingView'"), R.id.tv_agora_alert_loading, "field 'loadingView'");
        target.mAgreeView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_agora_alert_agree, "field 'mAgreeView'"), R.id.iv_agora_alert_agree, "field 'mAgreeView'");
        target.mRefuseView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_agora_alert_refuse, "field 'mRefuseView'"), R.id.iv_agora_alert_refuse, "field 'mRefuseView'");
        target.avatarView = (SimpleDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.iv_agora_alert_avatar, "field 'avatarView'"), R.id.iv_agora_alert_avatar, "field 'avatarView'");
        target.name = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_agora_alert_name, "field 'name'"), R.id.tv_agora_alert_name, "field 'name'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every field drops the activity's references to its views once it is unbound.
        target.alertCallingView = null;
        target.loadingView = null;
        target.mAgreeView = null;
        target.mRefuseView = null;
        target.avatarView = null;
        target.name = null;
    }
}
