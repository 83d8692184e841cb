/*
 * Plain holder for one chat row: time, history tip, avatar, sender name, and separate text, image,
 * voice and file parts, plus the resend mark. The constructor sets nothing, so the adapter fills
 * every field.
 */
package com.pelvara.oa.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.pelvara.oa.views.EmoticonsTextView;

/**
 * Views of one row of ChatDetailAdapter.
 */
public class OtherMessageHolder {

    public TextView timeView;
    public View contentView;
    public TextView historyTipView;
    public ImageView avatarView;
    public ImageView imageView;
    public EmoticonsTextView textView;
    public TextView sourceNameView;
    public View fileLayout;
    public TextView durationView;
    public ImageView voiceIconView;
    public View voiceLayout;
    public ImageView fileIconView;
    public TextView fileNameView;
    public TextView fileSizeView;
    public ImageView fileStateView;
    public ImageView resendView;
    public View extraView;

    public OtherMessageHolder(ChatDetailAdapter adapter) {
    }
}
