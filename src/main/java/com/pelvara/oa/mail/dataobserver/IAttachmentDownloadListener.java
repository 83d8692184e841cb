/*
 * Callbacks a download task sends, each carrying account email, folder name, message id and
 * attachment id; finish adds success, progress adds bytes so far.
 */
package com.pelvara.oa.mail.dataobserver;

public interface IAttachmentDownloadListener {
	/*
	 * Observer of attachment download events
	 */
	public void onAttachmentDownloadStarted(String email, String folderName,long messageID,long attachemntID);
	public void onAttachmentDownloadFinished(String email, String folderName,long messageID,long attachemntID,boolean blSuccess);
	public void onAttachmentDownloadProgress(String email, String folderName,long messageID,long attachemntID,long bytesRead);
}
