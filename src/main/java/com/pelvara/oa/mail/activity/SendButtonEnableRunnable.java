package com.pelvara.oa.mail.activity;

class SendButtonEnableRunnable implements Runnable {

	final OriginalAttachmentLoadCallback callback;

	SendButtonEnableRunnable(OriginalAttachmentLoadCallback callback) {
		this.callback = callback;
	}

	// Enables sending once all attachments are loaded and at least one recipient list is valid
	@Override
	public void run() {
		// Enables nothing until the counts match: with 2 of 3 attachments loaded, the button keeps
		// whatever state it already had. It also stays unchanged if no list passes.
		if (callback.activity.attachments.size() == callback.activity.attachmentCount) {
			if (callback.activity.addressValidtorCheck(callback.activity.toList)
					|| callback.activity.addressValidtorCheck(callback.activity.ccList)
					|| callback.activity.addressValidtorCheck(callback.activity.bccList)) {
				callback.activity.mBatchButtonCenter.setEnabled(true);
				return;
			}
		}
	}
}
