/*
 * Assigns the four views of UserAudioAdapter.UserViewHolder: the avatar, mute icon, calling text
 * and name. Each is looked up by id in the source and cast to its field type. Every lookup is
 * required and reports the field name when its view is absent. unbind clears all four fields to
 * null so the holder no longer refers to the views.
 */
package com.pelvara.app.oa.agora.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * ButterKnife Generate
 */
public class UserAudioAdapter$UserViewHolder$$ViewBinder<T extends UserAudioAdapter.UserViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.userAvatarView = (SimpleDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.iv_audio_user_avatar, "field 'userAvatarView'"), R.id.iv_audio_user_avatar, "field 'userAvatarView'");
        target.userMuteView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_audio_mute, "field 'userMuteView'"), R.id.iv_audio_mute, "field 'userMuteView'");
        target.userCallingView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_audio_calling, "field 'userCallingView'"), R.id.tv_audio_calling, "field 'userCallingView'");
        target.userNameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_audio_user_name, "field 'userNameView'"), R.id.tv_audio_user_name, "field 'userNameView'");
    }

    @Override
    public void unbind(T target) {
        target.userAvatarView = null;
        target.userMuteView = null;
        target.userCallingView = null;
        target.userNameView = null;
    }
}
