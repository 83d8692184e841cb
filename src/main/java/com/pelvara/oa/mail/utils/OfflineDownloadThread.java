/*
 * Downloads, on its own thread, the attachments of every message in one account's local folder so
 * they are available offline. Progress is reported through a custom status-bar notification and an
 * optional callback. The constructor posts the first notification; run() then opens the folder,
 * walks each message's MIME tree with renderAttachments to queue its attachment parts, and starts
 * a DownloadAttachmentTask for each attachment whose file is missing. Between attachments the
 * thread waits on conditionForIdle until QdmailExecutorCenter reports the executor idle through
 * onAttachmentTaskIdle. cancelTask and accountDeleted clear the running flag and interrupt the
 * thread, which ends any pending await.
 */
package com.pelvara.oa.mail.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.PreferencesManager;
import com.pelvara.oa.mail.activity.MessageListActivity;
import com.pelvara.oa.mail.controller.MessagingController;
import com.pelvara.oa.mail.controller.MessagingListener;
import com.pelvara.oa.mail.dataobserver.DownloadAttachmentTask;
import com.pelvara.oa.mail.dataobserver.DownloadAttachmentTaskManager;
import com.pelvara.oa.mail.helper.NotificationBuilder;
import com.pelvara.oa.mail.mail.FetchProfile;
import com.pelvara.oa.mail.mail.Folder;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.Multipart;
import com.pelvara.oa.mail.mail.Part;
import com.pelvara.oa.mail.mail.store.LocalStore;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * 此类用来下载某个account下某个文件夹的离线邮件
 *
 */
public class OfflineDownloadThread extends Thread implements QdmailExecutorCenter.AttachmentTaskIdleListener {
	
	/**
	 * Human-readable folder name, shown only in the success title when no message failed.
	 */
	private String mDisplayFolderName;
	
	private static final String TAG = "OfflineDownloadThread";
	
	/**
	 * Notification kinds passed to showNotification; each one selects the ticker, title and text
	 * of the result notification.
	 */
	private static final int MESSAGE_DOWNLOAD_SUCCESS = 1;
	
	private static final int MESSAGE_DOWNLOAD_INIT_ERROR = 2;
	
	private static final int MESSAGE_DOWNLOAD_NETWORK_ERROR = 3;
	
	private static final int MESSAGE_DOWNLOAD_ERROR = 4;
	
	private static final int MESSAGE_DOWNLOAD_NETWORK_CHANGE = 5;
	
	private NotificationManager notificationManager;
	
	/**
	 * Opened in run() and set back to null by closeFolder(), so it is non-null only while a run is
	 * using it.
	 */
	private LocalStore.LocalFolder localFolder = null;
	
	private String mFolderName;
	
	/**
	 * Every notification uses this id, so the result notification replaces the progress one in
	 * place.
	 */
	private static final int STATUS_BAR_NOTIFICATION = 1;
	
	private Account mAccount ;
	
    /**
     * Cleared by cancelTask, by accountDeleted or at the end of run(). The loop reads it between
     * steps, so a cancel takes effect at the next check.
     */
    private volatile boolean running = true;
    
    private AsyncTaskFactory.IFDownloadMailCallBack _callBack;
    
    /**
     * mSuccessCount counts messages whose loop body ran to the end, and mFailedCount counts those
     * that threw while the network was still up. Messages skipped because they moved or hold no
     * attachments count in neither.
     */
    private int mSuccessCount;
    
    private int mFailedCount;
    
    /**
     * Queue of the current message's attachment parts in MIME-tree order; renderAttachments
     * creates it lazily.
     */
    private List<LocalStore.LocalAttachmentBodyPart> curAttachmentNeededDown = null;
    
    /**
     * Task of the attachment just started; reset to null after each attachment.
     */
    private DownloadAttachmentTask curDownloadTask = null;
    
    /**
     * Guards conditionForIdle, which the loop awaits while the attachment executor is busy and
     * which onAttachmentTaskIdle signals.
     */
    private Lock lockForIdle = new ReentrantLock();
    
    private Condition conditionForIdle = lockForIdle.newCondition();
    
    /**
     * The progress notification built in the constructor; publishProgress edits its RemoteViews
     * and reposts it.
     */
    private Notification noti;
    
    /**
     * Opens the message list for this folder; it is attached to the progress notification and to
     * every result notification.
     */
    private PendingIntent pendingIntent;
    
    /**
     * Action and extra keys of the local broadcast sent whenever an attachment download is
     * started.
     */
    public static final String BROADCAST_ACTION = "com.qiduo.mail.offlinedownload.receiver";
    public static final String ATTACHMENTID_KEY = "AttachmentID";
    public static final String MESSAGEID_KEY = "MessageID";
    public static final String FOLDERNAME_KEY = "FolderName";
    public static final String EMAIL_KEY = "EmailKey";
    private LocalBroadcastManager localBroadcastManager = null;
    
    /**
     * Resolves the account by uuid and posts the progress notification at once, so it appears
     * before start() is called. The notification's cancel button sends the ACTION_CANCEL_DOWNLOAD
     * broadcast.
     */
    public OfflineDownloadThread(AsyncTaskFactory.IFDownloadMailCallBack callBack, final Context context, final String accountUuid, final String folderName,String displayFolderName) {
    	mFolderName = folderName;
    	mDisplayFolderName = displayFolderName;
    	setIFDownloadMailCallBack(callBack);
    	notificationManager = (NotificationManager)PelvaraOAApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    	mSuccessCount = 0;
    	mFailedCount = 0;
    	
    	mAccount = PreferencesManager.getPreferences(PelvaraOAApplication.getInstance()).getAccount(accountUuid);
    	
    	int smallIcon = R.drawable.logo;
		CharSequence contentText = context.getResources()
				.getString(R.string.offline_download_pre);
		RemoteViews contentView = null;
		int icon = smallIcon;
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext()).setSmallIcon(icon).setContentText(contentText);
		
		contentView = new RemoteViews(PelvaraOAApplication.getInstance().getPackageName(), R.layout.custom_offline_download_notification);
		
		contentView.setImageViewResource(R.id.image, icon);
		contentView.setTextViewText(R.id.text, PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_pre));
		Intent deleteIntent = new Intent("com.qiduo.mail.ACTION_CANCEL_DOWNLOAD");
		contentView.setOnClickPendingIntent(R.id.cancle_select_btn, 
		        PendingIntent.getBroadcast(PelvaraOAApplication.getInstance(), 0 /* no requestCode */, deleteIntent, 0 /* no flags */));
		builder.setContent(contentView);
		
		Intent intent = MessageListActivity.actionHandleFolderIntent(context, mAccount, folderName);
		// With CLEAR_TOP, tapping the notification returns to an existing message list instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		builder.setContentIntent(pendingIntent);
		noti = builder.getNotification();
		notificationManager.notify(STATUS_BAR_NOTIFICATION, noti);	
		
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }
	
    @Override
    public void run() {
    	// A task cancelled before the thread starts returns with no notification and no callback.
    	if(!isTaskRunning()) {
    		QdLogger.v(TAG, "cancel offline download 1");
    		return ;
    	}
    	
    	// With no network the run ends before the folder is opened, posting the network error
    	// notification and the final callback.
    	if(!Util.isNetworkAvailable(PelvaraOAApplication.getInstance())) {
    		showNotification(MESSAGE_DOWNLOAD_NETWORK_ERROR);
			setTaskRunningState(false);
			callIFDownloadMailCallBack(true);
			return ;
		}
    	Message[] localMessages = null;
    	try {
    		// Any MessagingException while opening or listing ends the run with the init error
    		// notification.
    		localFolder = (LocalStore.LocalFolder)(mAccount.getLocalStore().getFolder(mFolderName));
    		localFolder.open(Folder.OpenMode.READ_WRITE);
    		localMessages = localFolder.getMessagesOnlyContainUidAndWithoutFlag(null);
    	} catch(MessagingException e) {
    		QdLogger.v(TAG, "cancel offline download get message exception : " + e);
    		setTaskRunningState(false);
    		showNotification(MESSAGE_DOWNLOAD_INIT_ERROR);
    		callIFDownloadMailCallBack(true);
    		closeFolder();
    		return ;
    	}
    	
    	// An empty folder, or a cancel during the listing, still ends with the success
    	// notification and zero counts.
    	if(!isTaskRunning() || localMessages == null || localMessages.length == 0) {
    		QdLogger.v(TAG, "offline download no message need download or cancel task : " + isTaskRunning());
    		setTaskRunningState(false);
    		showNotification(MESSAGE_DOWNLOAD_SUCCESS);
    		callIFDownloadMailCallBack(true);
    		closeFolder();
    		return ;
    	}
    	
    	QdLogger.v(TAG, "offline download download messages needed : " + localMessages.length);
    	
    	// Registered before the loop so an idle signal can reach this thread while it waits;
    	// endRun() or the end of run() removes it.
    	QdmailExecutorCenter.getInstance().addIdleListener(this);
    	int localMessageCount = localMessages.length;
    	for(int index = 0; index < localMessageCount; index++) {
    		// Network and cancel are rechecked before each message. The network case posts the
    		// network error notification first; both cases end through endRun.
    		if(!Util.isNetworkAvailable(PelvaraOAApplication.getInstance())) {
        		showNotification(MESSAGE_DOWNLOAD_NETWORK_ERROR);
    			setTaskRunningState(false);
    			endRun();
    			return ;
    		}
    		
    		if(!isTaskRunning()) {
    			endRun();
    			return ;
    		}
    		
    		// index is zero-based; publishProgress displays index + 1.
    		publishProgress(index, localMessageCount);
    		try {
    			LocalStore.LocalMessage message = (LocalStore.LocalMessage)(localFolder.getMessage(localMessages[index].getUid()));
    			//判断如果这封离线邮件在下载过程中被移到另一个文件夹，跳过
    			if(message == null || !message.getFolder().getName().equals(mFolderName)) {
    				continue;
    			}
    			
    			// Fetching the envelope and body fills in the MIME structure that
    			// renderAttachments walks.
    			FetchProfile fp = new FetchProfile();
	            fp.add(FetchProfile.Item.ENVELOPE);
	            fp.add(FetchProfile.Item.BODY);
	    		localFolder.fetch(new Message[] {message}, fp, null);
    			
    			// Emptied first because renderAttachments only appends, so parts from the previous
    			// message never carry over.
    			if(curAttachmentNeededDown != null) {
    				curAttachmentNeededDown.clear();
    			}
    			
    			renderAttachments(message, 0, message, mAccount, MessagingController.getInstance(PelvaraOAApplication.getInstance()), null);
    			
    			// A message with no attachment parts gets neither the per-message callback nor a
    			// success count.
    			if(curAttachmentNeededDown == null || curAttachmentNeededDown.size() == 0) {
    				continue;
    			}
    			
    			while(curAttachmentNeededDown.size() > 0) {
    				
    				try{
    					// Waits at most once per attachment: if the executor is busy, the thread
    					// sleeps until one idle signal or an interrupt arrives, then goes on.
    					lockForIdle.lock();
	        			if(!QdmailExecutorCenter.getInstance().isAttachmentTaskIdle()) {
	        				QdLogger.v(TAG, "offlinedownload await");
	        				conditionForIdle.await();
	        			}
    				} finally {
    					lockForIdle.unlock();
    				}
    				
        			// Parts are taken from the head, so they are started in MIME-tree order. A
        			// part that yields no attachment info is dropped.
        			MailAttachmentInfo mailAttachmentInfo = Util.populateMailAttachmentInfoFromPart(curAttachmentNeededDown.remove(0), message);
        			if (mailAttachmentInfo == null) {
        				continue;
        			}
        			String fileName = Util.uniqueAttachmentName(mAccount.getUuid(), mailAttachmentInfo.name, mailAttachmentInfo.messageID, mailAttachmentInfo.attachmentID);
	    			// An attachment whose file already exists is skipped, so a rerun only fetches
	    			// what is missing.
	    			if(!new File(fileName).exists()) {
	    				QdLogger.v(TAG, "offline download one attachment");
	    				// For a store URI that does not start with imap the rest of the queue is
	    				// emptied, so only this attachment is started for the message.
	    				if(!mAccount.getStoreUri().startsWith("imap")) {
	    					curAttachmentNeededDown.clear();
	    				}
	    				curDownloadTask = DownloadAttachmentTaskManager.queryTaskIfNotExistCreat(mAccount, mailAttachmentInfo);
	    				curDownloadTask.startDownloading(null);
	    				
	    				// Tells local receivers which attachment of which message has started
	    				// downloading.
	    				Intent broadCastIntent = new Intent(BROADCAST_ACTION);
	    				broadCastIntent.putExtra(EMAIL_KEY, mAccount.getEmail());
	    				broadCastIntent.putExtra(FOLDERNAME_KEY, localFolder.getName());
	    				broadCastIntent.putExtra(MESSAGEID_KEY, message.getId());
	    				broadCastIntent.putExtra(ATTACHMENTID_KEY, mailAttachmentInfo.attachmentID);
	    				localBroadcastManager.sendBroadcast(broadCastIntent);
	    			}
	    			
	    			
	    			// A cancel stops the run only after the current attachment's task has been
	    			// started.
	    			if(!isTaskRunning()) {
	    				endRun();
	    				return ;
	    			}
	    			
	    			curDownloadTask = null;
    			}
    			// Reported once per message, after all its attachments are started rather than
    			// finished.
    			callIFDownloadMailCallBack(false);
    			
    		} catch (InterruptedException e) {
    			QdLogger.v(TAG, "offline download interrupt exception");
    			setTaskRunningState(false);
    			endRun();
    			return ;
    		} catch(Exception e) {
    			QdLogger.v(TAG, "offline download exception : " + e);
    			if(!Util.isNetworkAvailable(PelvaraOAApplication.getInstance())) {
    				showNotification(MESSAGE_DOWNLOAD_NETWORK_ERROR);
        			setTaskRunningState(false);
        			endRun();
        			return ;
        		}
    			mFailedCount++;
    			continue;
    		} finally {
    			// Runs on every exit from the try, including continue and return, so no queued
    			// parts outlive their message.
    			if(curAttachmentNeededDown != null) {
    				curAttachmentNeededDown.clear();
    			}
    		}
    		// Reached only when the try block finishes without continue or an exception.
    		mSuccessCount++;
    	}
    	
    	// On normal completion the success notification includes the failure count whenever any
    	// message failed.
    	QdmailExecutorCenter.getInstance().removeIdleLIstener(this);
    	setTaskRunningState(false);
    	showNotification(MESSAGE_DOWNLOAD_SUCCESS);
		callIFDownloadMailCallBack(true);
    }
    
    /** Ends a run early: tells the callback, closes the folder and stops waiting for idle. */
    private void endRun() {
        callIFDownloadMailCallBack(true);
        closeFolder();
        QdmailExecutorCenter.getInstance().removeIdleLIstener(this);
    }

    /**
     * Walks the part tree depth-first. A part whose body is a Multipart recurses into each child
     * in order, a LocalAttachmentBodyPart leaf is appended to the queue, and any other leaf is
     * ignored. For example, a message holding a text part and two attachments queues the two
     * attachments in that order.
     */
    private void renderAttachments(Part part, int depth, Message message, Account account,
            MessagingController controller, MessagingListener listener) {
        if (part.getBody() instanceof Multipart) {
            Multipart multipart = ((Multipart)part.getBody());
            for (int i = 0; i < multipart.getCount(); i++) {
                renderAttachments(multipart.getBodyPart(i), depth + 1, message,
                        account, controller, listener);
            }
        } else if(part instanceof LocalStore.LocalAttachmentBodyPart) {
        	if(curAttachmentNeededDown == null) {
        		curAttachmentNeededDown = new LinkedList<LocalStore.LocalAttachmentBodyPart>();
        	}
        	curAttachmentNeededDown.add((LocalStore.LocalAttachmentBodyPart)part);
        }
    }
    
	
	/**
	 * Redraws the shared notification, counting from one. With currentCount 2 and totalCount 8,
	 * the bar is at 3 of 8, the counter reads 3/8 and the percentage is 3 / 8 * 100 = 37.5, cut to
	 * 37%.
	 */
	private void publishProgress(int currentCount, int totalCount) {
		CharSequence contentText = PelvaraOAApplication.getInstance().getResources()
				.getString(R.string.offline_download);
		noti.contentView.setTextViewText(R.id.text, contentText);
		
		noti.contentView.setProgressBar(R.id.progressbar, totalCount,
				currentCount + 1, false);
		noti.contentView
				.setTextViewText(R.id.number_text, "" + (currentCount + 1)
						+ "/" + totalCount);
		noti.contentView.setTextViewText(R.id.percent_text, "" + (int) ((float) (currentCount + 1)
				/ totalCount * 100f) + "%");
		notificationManager.notify(STATUS_BAR_NOTIFICATION, noti);
	}
	
	
	/**
	 * 
	 * @param type 1为成功，2为失败
	 */
	private void showNotification(int type) {
		// Builds a new auto-cancelling notification under the same id, replacing the progress one.
		// Whatever the type, it then sends the global ACTION_COMPLETE_DOWNLOAD broadcast.
		NotificationBuilder notifyBuilder = NotificationBuilder.createInstance(PelvaraOAApplication.getInstance());
    	notifyBuilder.setSmallIcon(R.drawable.logo);
		notifyBuilder.setWhen(System.currentTimeMillis());
		notifyBuilder.setAutoCancel(true);
    	notifyBuilder.setContentIntent(pendingIntent);
		
    	switch(type) {
    	case MESSAGE_DOWNLOAD_SUCCESS:
    		notifyBuilder.setTicker(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_finished));
    		// When any message failed, the title omits the folder name and the text gives both
    		// counts, for example 5 downloaded and 2 failed.
    		if(mFailedCount > 0) {
    			notifyBuilder.setContentTitle(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_finished));
    			notifyBuilder.setContentText("成功下载" + mSuccessCount + "封，下载失败" + mFailedCount + "封");
    		} else {
    			notifyBuilder.setContentTitle(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_finished_with_folder_name, mDisplayFolderName));
    			notifyBuilder.setContentText(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_finished_text));
    		}
    		break;
    	case MESSAGE_DOWNLOAD_INIT_ERROR:
    		notifyBuilder.setTicker(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_error));
    		notifyBuilder.setContentTitle(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_error));
    		notifyBuilder.setContentText(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_error_description));
    		break;
    	case MESSAGE_DOWNLOAD_NETWORK_ERROR:
    		notifyBuilder.setTicker(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_error));
    		notifyBuilder.setContentTitle(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_error));
    		notifyBuilder.setContentText(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_error_description_network));
    		break;
    	case MESSAGE_DOWNLOAD_NETWORK_CHANGE:
    		notifyBuilder.setTicker(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_error_network_change));
    		notifyBuilder.setContentTitle(PelvaraOAApplication.getInstance().getResources().getString(2131231088));
    		notifyBuilder.setContentText(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_error_description_network_change));
    		break;
    	// This kind sets no content text.
    	case MESSAGE_DOWNLOAD_ERROR:
    		notifyBuilder.setTicker(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_error));
    		notifyBuilder.setContentTitle(PelvaraOAApplication.getInstance().getResources().getString(R.string.offline_download_error));
    		break;
    	}
    	notificationManager.notify(STATUS_BAR_NOTIFICATION, notifyBuilder.getNotification());
    	
    	//发出下载结束的广播
        Intent intent = new Intent("com.qiduo.mail.ACTION_COMPLETE_DOWNLOAD");
        PelvaraOAApplication.getInstance().sendBroadcast(intent);
    }
	
	/**
	 * Nulling the field makes a second call a no-op, which matters because run() reaches this from
	 * several exit paths.
	 */
	private final void closeFolder() {
		if(localFolder != null) {
			localFolder.close();
			localFolder = null;
		}
	}
	
	/**
	 * Callable from any thread. The interrupt wakes the loop if it is waiting for the executor,
	 * and the flag stops it at the next check.
	 */
	public synchronized void cancelTask() {
		QdLogger.v(TAG, "cancel task");
		running = false;
		interrupt();
	}
	
	public synchronized boolean isTaskRunning() {
		return running;
	}
	
	private synchronized void setTaskRunningState(boolean running) {
		this.running = running;
	}
	
	public synchronized void setIFDownloadMailCallBack(AsyncTaskFactory.IFDownloadMailCallBack callBack) {
		_callBack = callBack;
	}
	
	public synchronized void removeIFDownloadMailCallBack() {
		_callBack = null;
	}
	
	/**
	 * true reports that the run has ended and false that one message's attachments were started.
	 * Nothing happens after removeIFDownloadMailCallBack. Because it shares the lock with the
	 * setters, a callback is never swapped mid-call.
	 */
	private synchronized void callIFDownloadMailCallBack(boolean allFinished) {
		if(_callBack != null) {
			if(allFinished) {
				_callBack.downloadMailFinished();
			} else {
				_callBack.oneMessageDownloadFinished();
			}
		}
	}

	@Override
	public void onAttachmentTaskIdle() {
		QdLogger.v(TAG, "onAttachmentTaskIdle");
		try {
			lockForIdle.lock();
			conditionForIdle.signal();
		} finally {
			lockForIdle.unlock();
		}
	}
	
	public synchronized void accountDeleted(Account account) {
		// Accounts are matched by email address; a match stops the run the same way cancelTask
		// does.
		if(account != null && account.getEmail().equals(mAccount.getEmail())) {
			QdLogger.v(TAG, "account had been deleted");
			running = false;
			interrupt();
		}
	}
}
