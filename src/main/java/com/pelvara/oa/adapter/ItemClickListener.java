/*
 * Click handler bound to one chat message and the holder that drew it; it branches on contentType.
 * Type 1 opens the image through the adapter's sendListener. Type 4 builds an attachment from the
 * message content and opens or downloads it. Type 2 toggles voice playback on the adapter's shared
 * player. Other types, and any message without chatContent, do nothing.
 */
package com.pelvara.oa.adapter;

import com.pelvara.oa.model.BasicDetailModel$AttachmentNew;

import android.text.TextUtils;
import android.view.View;

import com.pelvara.oa.model.BasicDetailModel;
import com.pelvara.oa.model.ChatMessage;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.MediaUtils;
import com.pelvara.oa.util.UrlUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;

import java.io.File;

/**
 * A tap on a message: an image opens the gallery, a file opens or downloads it, a voice message
 * plays or stops.
 */
public class ItemClickListener implements View.OnClickListener {

    private final ChatDetailAdapter adapter;
    private final ChatMessage message;
    /**
     * selfHolder is used when set; otherwise otherHolder must be non-null for a voice message.
     */
    private final OtherMessageHolder otherHolder;
    private final SelfMessageHolder selfHolder;

    public ItemClickListener(ChatDetailAdapter adapter, ChatMessage message,
            OtherMessageHolder otherHolder, SelfMessageHolder selfHolder) {
        this.adapter = adapter;
        this.message = message;
        this.otherHolder = otherHolder;
        this.selfHolder = selfHolder;
    }

    @Override
    public void onClick(View v) {
        if (message.chatContent == null) {
            return;
        }
        if ("1".equals(message.contentType)) {
            // An image without an id is skipped, since no url can be built for it.
            if (!TextUtils.isEmpty(message.chatContent.id)) {
                adapter.sendListener.openImage(UrlUtils.getImageUrl(message.chatContent.id));
            }
        } else if ("4".equals(message.contentType)) {
            BasicDetailModel$AttachmentNew attachment = new BasicDetailModel$AttachmentNew();
            attachment.id = message.chatContent.id;
            attachment.name = message.chatContent.name;
            attachment.length = message.chatContent.length;
            // The file url is built from the content id, not taken from the message.
            attachment.url = ScreenTextUtils.getFileUrl(message.chatContent.id);
            CustomeDetailAttachmentView.clickFileAction(attachment, adapter.mContext);
        } else if ("2".equals(message.contentType)) {
            // Tapping the message that is playing stops it; tapping any other message while one
            // plays goes on to start this one.
            if (adapter.player.isPlaying() && adapter.playingMessage == message) {
                adapter.player.stop();
                return;
            }
            View voiceView = selfHolder != null ? selfHolder.voiceLayout : otherHolder.voiceLayout;
            // Passes true when the bubble was drawn by selfHolder.
            adapter.updatePlayerState(voiceView, selfHolder != null);
            // Recorded before play so that the next tap can tell that this message is the one
            // playing.
            adapter.playingMessage = message;
            String path = MediaUtils.getAudioPath(message.uuid);
            // If MediaUtils has a local file for the message's uuid, playback uses it; otherwise
            // it plays from the url built from the content id.
            if (!new File(path).isFile()) {
                path = ScreenTextUtils.getFileUrl(message.chatContent.id);
            }
            adapter.player.play(path);
        }
    }
}
