/*
 * Connects InviteMembersActivity to its layout. bind looks up the status text view and the seven
 * clickable views by id and routes each click to the matching activity method, while unbind clears
 * the bound field. Each lookup passes a description of the field or method, which ButterKnife uses
 * in its error message when a required view is missing from the source.
 */
package com.pelvara.app.oa.account.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelvara.app.oa.R;

public class InviteMembersActivity$$ViewBinder<T extends InviteMembersActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is absent, so the layout must contain every id used
        // here; castView then checks that the view is a TextView.
        target.inviteStatus = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.invite_status_tv, "field \'inviteStatus\'"), R.id.invite_status_tv, "field \'inviteStatus\'");
        ((View)finder.findRequiredView(source, R.id.invite_by_message, "method \'inviteByMessage\'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.inviteByMessage();
            }
        });
        ((View)finder.findRequiredView(source, R.id.invite_by_email, "method \'inviteByEmail\'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.inviteByEmail();
            }
        });
        ((View)finder.findRequiredView(source, R.id.invite_by_weixin, "method \'inviteByWexin\'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.inviteByWexin();
            }
        });
        ((View)finder.findRequiredView(source, R.id.copy_invite_message, "method \'copyInviteMessage\'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.copyInviteMessage();
            }
        });
        ((View)finder.findRequiredView(source, R.id.to_be_permitted, "method \'toBePermitted\'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.toBePermitted();
            }
        });
        ((View)finder.findRequiredView(source, R.id.have_been_permitted, "method \'havebeenPermitted\'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.havebeenPermitted();
            }
        });
        ((View)finder.findRequiredView(source, R.id.have_been_denied, "method \'haveBeenDenied\'")).setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.haveBeenDenied();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field is cleared; the click listeners stay on the views and still reference the
        // target.
        target.inviteStatus = null;
    }
}
