/*
 * UI-thread task that disables the send button after an original attachment fails to load.
 */
package com.pelvara.oa.mail.activity;

class SendButtonDisableRunnable implements Runnable {

	final OriginalAttachmentLoadCallback callback;

	SendButtonDisableRunnable(OriginalAttachmentLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.activity.mBatchButtonCenter.setEnabled(false);
	}
}
