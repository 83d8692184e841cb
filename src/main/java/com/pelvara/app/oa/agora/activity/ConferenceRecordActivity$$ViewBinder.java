/*
 * Wires the fifteen views of the conference record screen into the matching fields of a
 * ConferenceRecordActivity and releases them again. bind resolves each layout id against the given
 * source and stores the result in the target's field. unbind clears those same fields, so it
 * belongs after bind once the views are no longer needed.
 */
package com.pelvara.app.oa.agora.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.pelvara.app.oa.R;

/**
 * The type parameter lets the same binding code serve ConferenceRecordActivity or any subclass of
 * it, because every field is reached through T.
 */
public class ConferenceRecordActivity$$ViewBinder<T extends ConferenceRecordActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each id is looked up with findRequiredView, which fails with a message built from the quoted
     * field description when the view is missing. castView then converts the view to the field's
     * declared type before it is assigned. Every lookup is required, so the layout must contain
     * all fifteen ids.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused for every lookup; only the target's fields keep the
        // references.
        View view;
        view = finder.findRequiredView(source, R.id.mEmpty_view, "field 'mEmptyView'");
        target.mEmptyView = finder.castView(view, R.id.mEmpty_view, "field 'mEmptyView'");
        view = finder.findRequiredView(source, R.id.layout_conference_done, "field 'conferenceDoneLayout'");
        target.conferenceDoneLayout = finder.castView(view, R.id.layout_conference_done, "field 'conferenceDoneLayout'");
        view = finder.findRequiredView(source, R.id.layout_conference_ongoing, "field 'conferenceOngoingLayout'");
        target.conferenceOngoingLayout = finder.castView(view, R.id.layout_conference_ongoing, "field 'conferenceOngoingLayout'");
        view = finder.findRequiredView(source, R.id.tv_conference_status, "field 'conferenceStatusTextView'");
        target.conferenceStatusTextView = finder.castView(view, R.id.tv_conference_status, "field 'conferenceStatusTextView'");
        view = finder.findRequiredView(source, R.id.tv_conference_done, "field 'conferenceDoneView'");
        target.conferenceDoneView = finder.castView(view, R.id.tv_conference_done, "field 'conferenceDoneView'");
        view = finder.findRequiredView(source, R.id.tv_owner, "field 'ownerView'");
        target.ownerView = finder.castView(view, R.id.tv_owner, "field 'ownerView'");
        view = finder.findRequiredView(source, R.id.tv_time, "field 'timeView'");
        target.timeView = finder.castView(view, R.id.tv_time, "field 'timeView'");
        view = finder.findRequiredView(source, R.id.tv_type, "field 'typeView'");
        target.typeView = finder.castView(view, R.id.tv_type, "field 'typeView'");
        // The recycler view is only assigned here; the activity sets its layout manager and
        // adapter later, in initUserList.
        view = finder.findRequiredView(source, R.id.rv_user_list, "field 'usersRecyclerView'");
        target.usersRecyclerView = finder.castView(view, R.id.rv_user_list, "field 'usersRecyclerView'");
        view = finder.findRequiredView(source, R.id.layout_enter_conference, "field 'enterConferenceLayout'");
        target.enterConferenceLayout = finder.castView(view, R.id.layout_enter_conference, "field 'enterConferenceLayout'");
        view = finder.findRequiredView(source, R.id.iv_owner_avatar, "field 'ogAvatar'");
        target.ogAvatar = finder.castView(view, R.id.iv_owner_avatar, "field 'ogAvatar'");
        view = finder.findRequiredView(source, R.id.tv_owner_name, "field 'ogName'");
        target.ogName = finder.castView(view, R.id.tv_owner_name, "field 'ogName'");
        view = finder.findRequiredView(source, R.id.tv_ongoing, "field 'ogGoing'");
        target.ogGoing = finder.castView(view, R.id.tv_ongoing, "field 'ogGoing'");
        view = finder.findRequiredView(source, R.id.waveview, "field 'waveView'");
        target.waveView = finder.castView(view, R.id.waveview, "field 'waveView'");
        view = finder.findRequiredView(source, R.id.layout_re_enter_conference, "field 'reEnterConferenceLayout'");
        target.reEnterConferenceLayout = finder.castView(view, R.id.layout_re_enter_conference, "field 'reEnterConferenceLayout'");
    }

    /**
     * Nulls the same fifteen fields that bind set, so the activity no longer holds references into
     * the view hierarchy. Calling it before bind just leaves the fields null.
     */
    @Override
    public void unbind(T target) {
        target.mEmptyView = null;
        target.conferenceDoneLayout = null;
        target.conferenceOngoingLayout = null;
        target.conferenceStatusTextView = null;
        target.conferenceDoneView = null;
        target.ownerView = null;
        target.timeView = null;
        target.typeView = null;
        target.usersRecyclerView = null;
        target.enterConferenceLayout = null;
        target.ogAvatar = null;
        target.ogName = null;
        target.ogGoing = null;
        target.waveView = null;
        target.reEnterConferenceLayout = null;
    }
}
