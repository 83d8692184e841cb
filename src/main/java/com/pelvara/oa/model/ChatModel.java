/*
 * Gives process-wide access to stored Chat rows through the greenDAO ChatDao, and converts between
 * ChatData and ContactsModel. getInstance must run first, because it wires the DAO session from
 * the application, and the DAO methods then go through chatDao.
 */
package com.pelvara.oa.model;

import android.content.Context;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.Chat;
import com.pelvara.oa.dao.ChatDao;
import com.pelvara.oa.dao.DaoSession;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.util.ContactKeyUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatModel {
	private static final String TAG = ChatModel.class.getSimpleName();

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_UPDATETIME = "updateTime";
	public static final String COLUMN_TARGETID = "targetId";
	public static final String COLUMN_TARGETTYPE = "targetType";
	public static final String COLUMN_UNREAD = "unread";
	public static final String COLUMN_SOURCEID = "sourceId";
	public static final String COLUMN_FULLNAME = "fullName";
	public static final String COLUMN_IMAGEURL = "imageUrl";
	public static final String COLUMN_LASTMESSAGE = "lastMessage";

	private static ChatModel instance;
	private static Context appContext;
	private DaoSession mDaoSession;
	ChatDao chatDao;

	private ChatModel() {

	}

	/**
	 * The first call creates the instance and binds its session. Later calls return that instance
	 * and ignore their context.
	 */
	public static ChatModel getInstance(Context context) {

		if (instance == null) {
			instance = new ChatModel();
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			instance.mDaoSession = PelvaraOAApplication.getDaoSession(context);
			instance.chatDao = instance.mDaoSession.getChatDao();
		}
		return instance;
	}

	public Chat loadChat(long id) {
		return null;
	}

	public List<Chat> loadAllChat() {
		return chatDao.loadAll();
	}

	/**
	 * where is passed to queryRaw unchanged, so it is a SQL fragment whose ? placeholders bind to
	 * params in order.
	 */
	public List<Chat> queryChat(String where, String... params) {
		return chatDao.queryRaw(where, params);
	}

	/**
	 * Inserts the chat, or replaces a row with the same key, and returns the row id.
	 */
	public long saveChat(Chat chat) {
		return chatDao.insertOrReplace(chat);
	}

	public void saveChatLists(final List<Chat> list) {
		// A null or empty list returns before any transaction is opened.
		if(list == null || list.isEmpty()) return;
		//  在一个事务中批量插入
		chatDao.getSession().runInTx(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					Chat chat = list.get(i);
					chatDao.insertOrReplace(chat);
				}
			}
		});
	}

	public void deleteAllChat() {
		chatDao.deleteAll();
	}

	public void deleteChat(long id) {
		AppLogger.info(TAG, "delete");
	}

	public void deleteChat(Chat chat) {
		chatDao.delete(chat);
	}

	/**
	 * targetType "11" maps to type 11 and every other value maps to 5. Role, status and root are
	 * fixed, and ContactKeyUtil derives the key from fullname.
	 */
	public ContactsModel convertChatDataToCantact(ChatData chat) {
		ContactsModel model = new ContactsModel();
		model.setContactId(chat.targetId);
		model.setFullname(chat.fullname);
		model.setAvatar(chat.avatar);
		model.setKey(ContactKeyUtil.getKey(chat.fullname));
		if (chat.targetType.equals("11")) {
			model.setType(11);
		} else {
			model.setType(5);
		}
		model.setRole("0");
		model.setStatus(1);
		model.setRoot("false");
		return model;
	}

	/**
	 * Copies only id, name and avatar, so targetType and the other ChatData fields stay unset. A
	 * round trip through convertChatDataToCantact does not restore them.
	 */
	public ChatData revertContacts(ContactsModel contact) {
		ChatData model = new ChatData();
		model.targetId = contact.getContactId();
		model.fullname = contact.getFullname();
		model.avatar = contact.getAvatar();
		return model;
	}

	/**
	 * Converts element by element and keeps the order; the list must not be null.
	 */
	public ArrayList<ContactsModel> convertChatListToContactsModels(
			ArrayList<ChatData> chatlist) {
		ArrayList<ContactsModel> models = new ArrayList<>();
		for (int i = 0; i < chatlist.size(); i++) {
			models.add(convertChatDataToCantact(chatlist.get(i)));
		}
		return models;
	}

	public ArrayList<ChatData> revertContactsToChatList(
			ArrayList<ContactsModel> contacts) {
		ArrayList<ChatData> chats = new ArrayList<>();
		for (int i = 0; i < contacts.size(); i++) {
			chats.add(revertContacts(contacts.get(i)));
		}
		return chats;
	}
	
}
