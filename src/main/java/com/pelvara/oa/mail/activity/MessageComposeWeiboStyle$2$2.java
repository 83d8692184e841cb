package com.pelvara.oa.mail.activity;

class MessageComposeWeiboStyle$2$2 implements Runnable {

	final MessageComposeWeiboStyle$2 callback;

	MessageComposeWeiboStyle$2$2(MessageComposeWeiboStyle$2 callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// Any failed attachment load disables sending, even when other attachments loaded fine.
		callback.activity.mBatchButtonCenter.setEnabled(false);
	}
}
