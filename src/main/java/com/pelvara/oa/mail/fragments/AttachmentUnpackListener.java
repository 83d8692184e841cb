/*
 * Marks the message that owns an unpacked zip attachment as read once the file browser reports a
 * successful unpack. The listener finds the list entry whose local id matches the attachment's
 * message id. It then sets SEEN on that message locally and through the fragment's controller, and
 * redraws the list.
 */
package com.pelvara.oa.mail.fragments;

import com.pelvara.oa.mail.activity.FileBrowser;
import com.pelvara.oa.mail.activity.MessageInfoHolder;
import com.pelvara.oa.mail.mail.Flag;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;

class AttachmentUnpackListener implements FileBrowser.ZipAttachmentReadListener {

    final MessageAttachmentClickListener outer;
    final MailAttachmentInfo info;

    AttachmentUnpackListener(MessageAttachmentClickListener outer, MailAttachmentInfo info){
        this.outer = outer;
        this.info = info;
    }

    @Override
    public void unpackSuccess() {
        FileBrowser.resetReadListener();
        MessageInfoHolder message = null;
        // The scan holds the shared message list's lock, which is also taken when uids are
        // rewritten. If several entries share the id, the last match wins.
        synchronized (outer.adapter.fragment.mAdapter.messages) {
            for (MessageInfoHolder m : outer.adapter.fragment.mAdapter.messages) {
                if (m.message.getId() == info.messageID){
                    message = m;
                }
            }
        }
        if(message != null){
            message.read = true;
            try {
                message.message.setFlag(Flag.SEEN, true);
                outer.adapter.fragment.mController.setFlag(new Message[]{ message.message }, Flag.SEEN, true);
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            outer.adapter.fragment.mAdapter.getMessageInfoHolder(message.message).read = true;
            outer.adapter.fragment.mAdapter.notifyDataSetChanged();
        }
    }
}
