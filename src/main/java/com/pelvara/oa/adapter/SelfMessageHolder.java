/*
 * Groups the views of one chat row: time, avatar, emoticon text or image, a voice part (duration,
 * icon), a file part (icon, name, size, state), and resend and sending indicators. The constructor
 * assigns nothing, so the adapter fills each field.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelvara.oa.views.EmoticonsTextView;

/**
 * Views of one row of ChatDetailAdapter.
 */
public class SelfMessageHolder {

    public TextView timeView;
    public View contentView;
    public ImageView avatarView;
    public ImageView imageView;
    public EmoticonsTextView textView;
    public ImageView resendView;
    public View sendingView;
    public View fileLayout;
    public View voiceLayout;
    public TextView durationView;
    public ImageView voiceIconView;
    public ImageView fileIconView;
    public TextView fileNameView;
    public TextView fileSizeView;
    public ImageView fileStateView;
    public View extraView;

    public SelfMessageHolder(ChatDetailAdapter adapter) {
    }
}
