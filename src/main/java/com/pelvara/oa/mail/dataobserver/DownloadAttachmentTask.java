/*
 * Downloads one mail attachment from the account's remote store on a background executor thread.
 * It reports progress, success or failure to the weakly held listeners inherited from Subject.
 * startDownloading marks the task DOWNLOADING and queues run. run loads the local message body,
 * finds the matching attachment part and opens the remote IMAP or POP3 folder, then hands the work
 * to MessagingController with callbacks that feed changeDownSize and the finish or failure paths.
 * The state and blCancel fields are shared between caller and worker threads and are changed under
 * the task's own lock.
 */
package com.pelvara.oa.mail.dataobserver;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.controller.MessageDownloadListener;
import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.controller.MessagingListener;
import com.pelvara.oa.mail.mail.FetchProfile;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.Multipart;
import com.pelvara.oa.mail.mail.Part;
import com.pelvara.oa.mail.mail.Store;
import com.pelvara.oa.mail.mail.store.ImapStore;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalAttachmentBodyPart;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalFolder;
import com.pelvara.oa.mail.mail.store.LocalStore.LocalMessage;
import com.pelvara.oa.mail.mail.store.Pop3Store;
import com.pelvara.oa.mail.mail.store.UnavailableStorageException;
import com.pelvara.oa.mail.utils.QdLogger;
import com.pelvara.oa.mail.utils.QdmailExecutorCenter;
import com.pelvara.oa.mail.utils.Util;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Downloads a mail attachment from the remote IMAP or POP3 store and reports
 * progress and completion to the registered listeners.
 */
public class DownloadAttachmentTask extends Subject implements Runnable{

	private Account mAccount;
	private MailAttachmentInfo data;
	private LocalAttachmentBodyPart part;
	private LocalMessage mMessage;

	/**
	 * Set by stopDownloading and checked before work starts and in each controller callback, so a
	 * cancelled task ends through taskHasCanceled instead of reporting success or showing an error
	 * toast.
	 */
	volatile boolean blCancel = false;
	/**
	 * Only DOWNLOADING blocks a second startDownloading; downloadError and stopDownloading both
	 * return the task to UNDOWNLOAD.
	 */
	public static final int UNDOWNLOAD = 0;
	public static final int DOWNLOADING = 1;
	public static final int DOWNLOADED = 2;
	int state = UNDOWNLOAD;

	/**
	 * Attachments tracked by this task, kept unique by attachmentID; when removals empty the list,
	 * the task stops itself.
	 */
	private List<MailAttachmentInfo> attachmentDownloadedList = new LinkedList<MailAttachmentInfo>();
	public String downloadExceptionReason;
	/**
	 * Bound to the main looper so error toasts can be posted from the worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Extra attempts the failure callback may make, reset to 3 by each run.
	 */
	int downloadRetry;
	/**
	 * Kept in a field so stopDownloading can cancel the open remote folder from another thread.
	 */
	Folder remoteFolder;
	
	public DownloadAttachmentTask(){
		blCancel = false;

	}
	/**
	 * Same key the manager files this task under, built from the account and attachment given to
	 * config.
	 */
	public String getTaskMD5Key(){
		return Util.getAttachmentTaskKey(mAccount, data);
	}

	/**
	 * Call before startDownloading; it copies the ids into the Subject fields that listener
	 * callbacks report, and it records the attachment in the tracked list.
	 */
	public void config(Account mail, MailAttachmentInfo attachmentInfo) {
		this.mAccount = mail;
		this.data = attachmentInfo;
		this.email = mail.getEmail();
		this.messageID = data.messageID;
		this.attachmenID = data.attachmentID;
		this.addAttachmentForDownloadAndObserver(data, null);
	}
	
	/**
	 * Keeps the largest size seen: with 100 bytes recorded, a report of 80 leaves it at 100 and
	 * logs the mismatch. Listeners are notified either way with the stored size.
	 */
	protected void changeDownSize(long downloadSize) {
		if(downloadSize > downLoadFileSize){
			downLoadFileSize = downloadSize;
		}else{
			logAttachemntInfo();
			QdLogger.v(TAG,"changDownSize Error(downloadSize:"+downloadSize+"):(hadDownloadSize:"+downLoadFileSize+")");
		}
		notifyListenersForProgress();
	}

	@Override
	public void run() {
		// A task cancelled before the executor reached it stops here, leaving the manager and
		// dropping its listeners.
		synchronized (this) {
			if(blCancel){
				this.taskHasCanceled();
				return;
			}
		}
		try {

			mMessage = (LocalMessage) mAccount.getLocalStore().getMessageById(data.messageID);
			LocalFolder localFolder = (LocalFolder) this.mMessage.getFolder();
			localFolder.open(Folder.OpenMode.READ_WRITE);
			// The body is fetched from the local folder so its multipart tree holds the attachment
			// parts that renderAttachments searches.
			FetchProfile fp = new FetchProfile();
			fp.add(FetchProfile.Item.BODY);
			localFolder.fetch(new Message[] { mMessage }, fp, null, true);
			localFolder.close();

			renderAttachments(this.mMessage, 0, this.mMessage, mAccount, MessagingController.getInstance(PelvaraOAApplication.getInstance()), null);

			// downloadRetry is left for the listener's retries; the connection attempts use their own counter
			downloadRetry = 3;
			// Up to three connection attempts; each MessagingException costs one, and after the
			// third the loop ends and the task reports an error.
			int retryCount = 3;
			while(retryCount>0){

				try {
					// The store URI prefix picks the protocol; any URI not starting with imap is
					// treated as POP3.
					if (mAccount.getStoreUri().startsWith("imap")) {
						Store store = (Store) mAccount.getRemoteStore();
						folderName = mMessage.getFolder().getName();
						remoteFolder = ((ImapStore) store).getImapFolder(folderName);
						remoteFolder.open(Folder.OpenMode.READ_WRITE);

						this.downloadAttachment();

					} else { // POP

						Store store = (Store) mAccount.getRemoteStore();
						folderName = mMessage.getFolder().getName();
						remoteFolder = ((Pop3Store) store).getPop3Folder(folderName);
						remoteFolder.open(Folder.OpenMode.READ_WRITE);
						this.downloadAttachment();
					}
					// Success returns here and skips downloadError; completion is reported by the
					// controller callbacks.
					mMessage = null;
					return;
				} catch (MessagingException e) {
					logAttachemntInfo();
					QdLogger.v("DownloadAttachmentTask", "download attachment exception : " + e);
					retryCount--;
					this.downloadExceptionReason = e.getMessage();
				}finally {
					// Closes the folder after every attempt, the successful one included.
					if (remoteFolder != null) {
						remoteFolder.close();
					}
				}
				
			}
		} catch (UnavailableStorageException e) {
			this.downloadExceptionReason = e.getMessage();
		} catch (MessagingException e) {
			this.downloadExceptionReason = e.getMessage();
		}
		mMessage = null;
		// Reached after all attempts fail or the local store throws; the last recorded reason goes
		// to the error toast.
		this.downloadError(this.downloadExceptionReason);
	}

	final void downloadAttachment() {

		// The failure callback retries by calling downloadAttachment again while downloadRetry
		// lasts: with 3 left, the fourth failure calls downloadError.
		MessagingListener listner = new MessagingListener() {

			@Override
			public void loadAttachmentFinished(Account account, Message message, Part part, Object tag) {
				QdLogger.v("DownloadAttachmentTask", "loadAttachmentFinished");
				synchronized (DownloadAttachmentTask.this) {
					if(blCancel){
						DownloadAttachmentTask.this.taskHasCanceled();
						return;
					}
					state = DOWNLOADED;
				}
				DownloadAttachmentTask.this.notifyListenersForFinished(true);
			}

			@Override
			public void loadAttachmentFailed(Account account, Message message, Part part, Object tag, String reason) {
				QdLogger.v("DownloadAttachmentTask", "loadAttachmentFailed");
				synchronized (DownloadAttachmentTask.this) {
					if(blCancel){
						DownloadAttachmentTask.this.taskHasCanceled();
						return;
					}
				}
				if(downloadRetry>0){
					downloadRetry--;
					downloadAttachment();
				}else{
					downloadError(reason);
				}
			}

		};

		MessageDownloadListener l = new MessageDownloadListener(){

			@Override
			public void progress(long downloadedSize) {
				DownloadAttachmentTask.this.changeDownSize(downloadedSize);
			}
			
		};
		
		// The IMAP path passes the part found by renderAttachments. The POP3 path passes only the
		// message.
		if (mAccount.getStoreUri().startsWith("imap")) {
			MessagingController.getInstance(PelvaraOAApplication.getInstance()).loadAttachmentSynchronous(mAccount, mMessage, part, new Object[]{false,this}, listner, l, remoteFolder);
		} else{
			MessagingController.getInstance(PelvaraOAApplication.getInstance()).loadPop3AttachmentSynchronous(mAccount,  mMessage,listner,l,remoteFolder);
		}
	}

	private void notifyDownloadException(){

		// Toasts must be shown on the main thread, so the choice of text runs there. With no
		// network it shows one message, otherwise a general message followed by the stored reason,
		// if any.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!Util.isNetworkAvailable(PelvaraOAApplication.getInstance())) {
					Toast.makeText(PelvaraOAApplication.getInstance(), R.string.download_attachment_tip_1, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(PelvaraOAApplication.getInstance(), PelvaraOAApplication.getInstance().getResources().getString(R.string.download_attachment_tip_2) + (downloadExceptionReason==null? "" : downloadExceptionReason), Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	/**
	 * Walks the multipart tree depth first and stores in part the local attachment whose id equals
	 * the configured one. If several match the last wins, and if none does, part keeps its
	 * previous value.
	 */
	private void renderAttachments(Part part, int depth, Message message, Account account, MessagingController controller,
			MessagingListener listener) {
		if (part.getBody() instanceof Multipart) {
			Multipart multipart = (Multipart) part.getBody();
			for (int i = 0, count = multipart.getCount(); i < count; i++) {
				renderAttachments(multipart.getBodyPart(i), depth + 1, message, account,
						controller, listener);
			}
		} else if (part instanceof LocalAttachmentBodyPart) {

			LocalAttachmentBodyPart lPart = (LocalAttachmentBodyPart) part;
			if (lPart.getAttachmentId() == data.attachmentID) {
				this.part = lPart;
			}
		}
	}
	/**
	 * A second call while DOWNLOADING is ignored, so only one run is queued at a time. The
	 * listener is registered before the task is queued, so it sees the first progress report.
	 */
	public void startDownloading(IAttachmentDownloadListener listener) {
		synchronized (this) {
			if(state == DOWNLOADING) return;
			blCancel = false;
			state = DOWNLOADING;
			this.addListener(listener);
		}
		try{
			if (mAccount.getStoreUri().startsWith("imap")) { // imap

				// IMAP restarts the progress count at zero; POP3 instead re-adds the attachment to
				// the tracked list.
				downLoadFileSize = 0;

			}else{
				this.addAttachmentForDownloadAndObserver(data, null);
			}
			QdmailExecutorCenter.getInstance().doTask(this);
		}catch(NullPointerException e){
			QdLogger.v("DownloadAttachmentTask", "startdownload ex : "+e);
		}

	}
	/**
	 * Common end of every failure path: state returns to UNDOWNLOAD and the toast is skipped if
	 * the user cancelled. Listeners are then told of failure, which also removes the task from the
	 * manager.
	 */
	final void  downloadError(String reason){
		synchronized (this) {
			state = UNDOWNLOAD;
			if(!blCancel){
				this.downloadExceptionReason = reason;
				notifyDownloadException();
			}
		}
		this.notifyListenersForFinished(false);
	}

	/**
	 * Cancelling the remote folder runs on a new thread so the caller does not wait on it; the
	 * worker sees blCancel in its callbacks.
	 */
	public void stopDownloading() {
		synchronized (this) {
			blCancel = true;
			state = UNDOWNLOAD;
		}
		downLoadFileSize = 0;
		new Thread(new Runnable(){
			@Override
			public void run() {
				if(remoteFolder!=null){
					
					remoteFolder.cancel();
				}
			}
			
		}).start();
	}


	public synchronized boolean isBlCancel() {
		return blCancel;
	}
	public synchronized int getState() {
		return state;
	}
	public synchronized void setState(int state) {
		this.state = state;
	}



	/**
	 * Adds info only if no tracked attachment has the same attachmentID, and registers the
	 * listener under its toString key, replacing any listener with an equal key. Returns how many
	 * attachments are tracked.
	 */
	public synchronized int addAttachmentForDownloadAndObserver(MailAttachmentInfo info,IAttachmentDownloadListener listener){
		if(info != null){
			int i = 0;
			for(i = 0;i < attachmentDownloadedList.size(); i++){
				if(attachmentDownloadedList.get(i).attachmentID == info.attachmentID)
					break;
			}
			if(i >= 0 && i < attachmentDownloadedList.size()){
			}else{
				attachmentDownloadedList.add(info);
			}
		}
		if(listener != null){
			String key=listener.toString();
			this.attachemntListeners.put(key, new WeakReference<IAttachmentDownloadListener>(listener));
		}
		return this.attachmentDownloadedList.size();
	}
	/**
	 * Removes the matching attachment and listener. It returns true and stops the task once no
	 * attachments remain, also when the list was already empty.
	 */
	public synchronized boolean removeAttachmentForDownloadAndObserver(MailAttachmentInfo info,IAttachmentDownloadListener listener){
		if(info != null){
			int i = 0;
			for(i = 0;i < attachmentDownloadedList.size(); i++){
				if(attachmentDownloadedList.get(i).attachmentID == info.attachmentID)
					break;
			}
			if(i >= 0 && i < attachmentDownloadedList.size())
				attachmentDownloadedList.remove(i);
		}
		if(listener != null){
			String key=listener.toString();
			this.attachemntListeners.remove(key);	
		}
		if(attachmentDownloadedList.size() == 0){
			this.stopDownloading();
		}
		return this.attachmentDownloadedList.size()==0;
	}

	/**
	 * True only while running and not cancelled. IMAP matches just the configured attachment, POP3
	 * matches any tracked attachment, and other URI schemes never match.
	 */
	public synchronized boolean isAttachmentDownloading(MailAttachmentInfo attachmentInfo){
		if(blCancel == false && state == DOWNLOADING){
			if(attachmentInfo==null) return false;
			String uriStr = mAccount.getStoreUri();
			if(uriStr.startsWith("imap")){
				if(data==null) return false;
				return data.attachmentID == attachmentInfo.attachmentID;
			}else if(uriStr.startsWith("pop3")){
				int i = 0;
				for(i = 0;i < attachmentDownloadedList.size(); i++){
					if(attachmentDownloadedList.get(i).attachmentID == attachmentInfo.attachmentID)
						break;
				}
				if(i >= 0 && i < attachmentDownloadedList.size()){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}
	private final void  logAttachemntInfo(){
		QdLogger.v("DownloadAttachmentTask", "downlaodAttachemtn mailinfo : "+this.mAccount.getEmail());
		QdLogger.v("DownloadAttachmentTask", "downlaodAttachemtn messageID: "+this.mMessage.getId());
		QdLogger.v("DownloadAttachmentTask", "downlaodAttachemtn attachemntID: "+this.data.attachmentID);
	}
}
