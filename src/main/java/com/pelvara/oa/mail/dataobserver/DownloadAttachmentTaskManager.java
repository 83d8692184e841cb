/*
 * Keeps one DownloadAttachmentTask per attachment in a static two-level map keyed first by account
 * email, then by the key from Util.getAttachmentTaskKey. Every method locks on the class, so
 * lookups, creation and removal never interleave. Tasks call removeTask themselves when they
 * finish or are cancelled.
 */
package com.pelvara.oa.mail.dataobserver;

import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.utils.QdLogger;
import com.pelvara.oa.mail.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class DownloadAttachmentTaskManager {

	private static final String TAG = "DownloadAttachmentTaskManager";
	private static Map<String, Map<String, DownloadAttachmentTask>> taskMap = new HashMap<String, Map<String, DownloadAttachmentTask>>();

	public synchronized static DownloadAttachmentTask queryTask(Account account,MailAttachmentInfo attachment){
		Map<String, DownloadAttachmentTask> map= taskMap.get(account.getEmail());
		// Creates an empty map for an unseen account as a side effect, even though this query
		// never adds a task.
		if(map == null){
			map = new HashMap<String, DownloadAttachmentTask>();
			taskMap.put(account.getEmail(), map);
		}
		return map.get(Util.getAttachmentTaskKey(account, attachment));
	}

	public synchronized static DownloadAttachmentTask queryTaskIfNotExistCreat(Account account,MailAttachmentInfo attachment){
		Map<String, DownloadAttachmentTask> map= taskMap.get(account.getEmail());
		if(map == null){
			map = new HashMap<String, DownloadAttachmentTask>();
			taskMap.put(account.getEmail(), map);
		}
		String token = Util.getAttachmentTaskKey(account, attachment); 
		DownloadAttachmentTask task =  map.get(token);
		// A new task is configured before it is stored, so lookups only ever return configured
		// tasks.
		if(task == null){
			task = new DownloadAttachmentTask();
			task.config(account, attachment);
			map.put(token, task);
		}
		return task;
	}

	public synchronized static void removeTask(DownloadAttachmentTask task){
		Map<String, DownloadAttachmentTask> map = taskMap.get(task.getTaskEmail());
		if(map != null){
			String key = task.getTaskMD5Key();
			DownloadAttachmentTask tempTask =  map.get(key);
			// Removes only when the stored entry is this same instance, so a newer task filed
			// under the same key is kept.
			if(tempTask == task){
				map.remove(key);
			}
		}
	}


	/**
	 * account had been deleted
	 */
	public synchronized static void accountDeleted(Account account){
		if(account == null) return;
		Map<String, DownloadAttachmentTask> map = taskMap.get(account.getEmail());
		if(map == null) return;
		QdLogger.v(TAG, "account had been deleted");
		// Only DOWNLOADING tasks are stopped; then the whole account map is dropped, so later
		// queries for that email start empty.
		for(DownloadAttachmentTask task : map.values()){
			if(task.getState() == DownloadAttachmentTask.DOWNLOADING){
				task.stopDownloading();
			}
		}
		taskMap.remove(account.getEmail());
	}

}
