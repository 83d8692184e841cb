/*
 * Fills RecordDetailAdapter.ViewHolder's avatarView and nameView by finding the views with ids
 * iv_avatar and tv_name in the source and casting them to their field types. findRequiredView
 * fails with a message naming the field when a view id is absent. unbind sets both fields back to
 * null.
 */
package com.pelvara.app.oa.agora.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;

/**
 * ButterKnife Generate
 */
public class RecordDetailAdapter$ViewHolder$$ViewBinder<T extends RecordDetailAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.avatarView = (SimpleDraweeView) finder.castView((View) finder.findRequiredView(source, R.id.iv_avatar, "field 'avatarView'"), R.id.iv_avatar, "field 'avatarView'");
        target.nameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_name, "field 'nameView'"), R.id.tv_name, "field 'nameView'");
    }

    @Override
    public void unbind(T target) {
        target.avatarView = null;
        target.nameView = null;
    }
}
