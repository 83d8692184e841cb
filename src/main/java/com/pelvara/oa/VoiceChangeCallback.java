package com.pelvara.oa;

import com.pelvara.oa.dialog.VoiceChangeListener;

/**
 * The voice message player of ChatMessageActivity switched between earpiece and speaker.
 */
class VoiceChangeCallback implements VoiceChangeListener {
    private final ChatMessageActivity activity;

    VoiceChangeCallback(ChatMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVoiceChange(boolean earpiece) {
        if (earpiece) {
            activity.setEarpieceMode();
        } else {
            activity.setSpeakerMode();
        }
    }
}
