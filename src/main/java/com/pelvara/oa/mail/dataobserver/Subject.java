/*
 * Holds listeners behind weak references, keyed by their toString value, and broadcasts start,
 * progress and finish events with the task's email, folder, message id and attachment id. A
 * listener that has been garbage collected is skipped, and an exception from one listener is
 * logged so the others are still called. Finishing or cancelling ends the task: it is removed from
 * DownloadAttachmentTaskManager and every listener is dropped.
 */
package com.pelvara.oa.mail.dataobserver;

import com.pelvara.oa.mail.utils.QdLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the attachment download listeners and notifies them of start,
 * progress and completion.
 */
public class Subject {

	protected static final String TAG = "DownloadAttachmentTask";
	protected Map<String, WeakReference<IAttachmentDownloadListener>> attachemntListeners = new HashMap<String, WeakReference<IAttachmentDownloadListener>>();

	/**
	 * Only grows during a download, through changeDownSize; reset to zero on IMAP start and on
	 * stop.
	 */
	protected long downLoadFileSize;
	protected long messageID;
	protected long attachmenID;
	protected String email = null;
	/**
	 * Set by the task when it opens the remote folder; events sent before that carry null.
	 */
	protected String folderName = null;

	public long getDownLoadFileSize() {
		return  downLoadFileSize;
	}

	public String getTaskEmail() {
		return email;
	}


	public synchronized void addListener(IAttachmentDownloadListener listener) {
		if (listener != null) {
			String key=listener.toString();
			this.attachemntListeners.put(key, new WeakReference<IAttachmentDownloadListener>(listener));
		}
	}

	public synchronized void removeListener(IAttachmentDownloadListener listener) {
		if(listener != null){
			String key=listener.toString();
			this.attachemntListeners.remove(key);
		}
	}


	public synchronized void notifyListenersForProgress() {   
		for (WeakReference<IAttachmentDownloadListener> reference : this.attachemntListeners.values()) {
			try {
				if (reference.get() != null) {
					reference.get().onAttachmentDownloadProgress(this.email, folderName,this.messageID,this.attachmenID,this.downLoadFileSize);
				}
			} catch (Exception e) {
				QdLogger.v(TAG, "notifyListenersForProgress exception : " + e);
			}
		}
	}

	public synchronized void notifyListenersForStart() {
		for (WeakReference<IAttachmentDownloadListener> reference : this.attachemntListeners.values()) {
			try {
				if (reference.get() != null) {
					reference.get().onAttachmentDownloadStarted(this.email, folderName,this.messageID,this.attachmenID);
				}
			} catch (Exception e) {
				QdLogger.v(TAG, "notifyListenersForStart exception : " + e);
			}
		}
	}

	public synchronized void notifyListenersForFinished(boolean blSuccess) {
		for (WeakReference<IAttachmentDownloadListener> reference : this.attachemntListeners
				.values()) {
			try {
				if (reference.get() != null) {
					reference.get().onAttachmentDownloadFinished(this.email, folderName,this.messageID,this.attachmenID,blSuccess);
				}
			} catch (Exception e) {
				QdLogger.v(TAG, "notifyListenersForFinished exception : " + e);
			}
		}
		// Casts to DownloadAttachmentTask, so this relies on the subclass; afterwards a query for
		// the same key creates a fresh task.
		DownloadAttachmentTaskManager.removeTask((DownloadAttachmentTask) this);
		removeAllListener();
	}
	
	public synchronized void taskHasCanceled(){
		DownloadAttachmentTaskManager.removeTask((DownloadAttachmentTask) this);
		removeAllListener();
	}

	public synchronized void removeAllListener() {
		this.attachemntListeners.clear();
	}
}
