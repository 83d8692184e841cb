/*
 * Copies the nine views of VideoFullScreenActivity's layout into its package-visible fields and
 * clears them again. bind looks up each id in the given source through the ButterKnife Finder and
 * casts it to the field's type, and unbind sets the same fields back to null, so the activity's
 * view fields hold views only between these two calls.
 */
package com.pelvara.app.oa.agora.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

/**
 * T is bounded by VideoFullScreenActivity so the binder can assign the activity's view fields
 * directly.
 */
public class VideoFullScreenActivity$$ViewBinder<T extends VideoFullScreenActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView is used for every id, so a layout missing one of them fails here with
        // the quoted field name in the error message instead of leaving a null field; castView
        // then casts the found view to the field's type.
        target.contentRoot = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.contentRoot, "field 'contentRoot'"), R.id.contentRoot, "field 'contentRoot'");
        target.containerLayout = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_video_full_screen_view, "field 'containerLayout'"), R.id.layout_video_full_screen_view, "field 'containerLayout'");
        target.closeVideoView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_close, "field 'closeVideoView'"), R.id.iv_close, "field 'closeVideoView'");
        target.ratesText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_rates, "field 'ratesText'"), R.id.tv_rates, "field 'ratesText'");
        target.timeText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_time, "field 'timeText'"), R.id.tv_time, "field 'timeText'");
        target.voiceViewLayout = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_voice_view, "field 'voiceViewLayout'"), R.id.layout_voice_view, "field 'voiceViewLayout'");
        target.waitingView = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.layout_waiting_view, "field 'waitingView'"), R.id.layout_waiting_view, "field 'waitingView'");
        target.agoraUserNameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_agora_user_name, "field 'agoraUserNameView'"), R.id.tv_agora_user_name, "field 'agoraUserNameView'");
        target.muteView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_video_item_mute, "field 'muteView'"), R.id.iv_video_item_mute, "field 'muteView'");
    }

    @Override
    public void unbind(T target) {
        // Every field that bind set is cleared, so the activity keeps no reference to the view
        // tree after unbinding.
        target.contentRoot = null;
        target.containerLayout = null;
        target.closeVideoView = null;
        target.ratesText = null;
        target.timeText = null;
        target.voiceViewLayout = null;
        target.waitingView = null;
        target.agoraUserNameView = null;
        target.muteView = null;
    }
}
