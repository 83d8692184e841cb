/*
 * Assigns JoinViewHolder's userJoinView from the view with id iv_audio_user_join. The lookup fails
 * with a message naming the field if that view is missing. unbind sets the field back to null.
 */
package com.pelvara.app.oa.agora.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

/**
 * ButterKnife Generate
 */
public class UserAudioAdapter$JoinViewHolder$$ViewBinder<T extends UserAudioAdapter.JoinViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.userJoinView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_audio_user_join, "field 'userJoinView'"), R.id.iv_audio_user_join, "field 'userJoinView'");
    }

    @Override
    public void unbind(T target) {
        target.userJoinView = null;
    }
}
