/*
 * Keeps a local store of contacts as User rows in a greenDAO table and syncs it with the server.
 * getInstance must run first: it sets up the shared DaoSession, UserDao and a static application
 * context that the network callbacks use. Queries build greenDAO where-clauses, and several turn
 * their rows into ContactsModel lists through convertUserToConactact. Each write looks up the
 * stored row by user id first. The network methods send a request through PelvaraRestClient, and
 * their callbacks may replace the table, rebuild department relations, broadcast a refresh intent
 * and post a Response on the shared EventBus.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelvara.oa.AppSettings;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.dao.DaoSession;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dao.UserDao;
import com.pelvara.oa.dao.UserDepartmentRelation;
import com.pelvara.oa.net.AddressBookSyncApi;
import com.pelvara.oa.net.MyAllUserApi;
import com.pelvara.oa.net.MyAllUserApi.MyAllUserApiResponse;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.model.ModelResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse.APIFinishCallback;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.ContactKeyUtil;
import com.pelvara.oa.util.JsonUtils;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {
	private static final String TAG = UserModel.class.getSimpleName();
	/**
	 * Set once by getInstance from the application's DaoSession; queryUsersByIds uses it to run
	 * all its lookups inside one transaction.
	 */
	private DaoSession mDaoSession;
	public static final EventBus sEventBus = EventBus.getDefault();
	/**
	 * User table access, taken from mDaoSession in getInstance; every query and write in this
	 * class goes through it.
	 */
	UserDao mUserDao;
	/**
	 * Static application context, assigned only by the first getInstance and kept across
	 * setInstanceNull; network callbacks use it for settings, the relation model and broadcasts.
	 */
	static Context appContext;
	// --------------------------------------------------------
	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_USERID = "userId";
	public static final String COLUMN_AVATAR = "avatar";
	public static final String COLUMN_PASSWORD = "password";
	public static final String COLUMN_FULLNAME = "fullname";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_SEX = "sex";
	public static final String COLUMN_MOBILE = "mobile";
	public static final String COLUMN_DEPARTMENT = "department";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_PHONE = "phone";
	public static final String COLUMN_JOBTITLE = "jobTitle";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_ENTRYDATE = "entryDate";
	public static final String COLUMN_BIRTHDAY = "birthday";
	public static final String COLUMN_QQ = "qq";
	public static final String COLUMN_ROLE = "role";
	public static final String COLUMN_ROLES = "roles";
	public static final String COLUMN_ROOT = "root";
	public static final String COLUMN_DEPARTMENTID = "departmentId";
	public static final String COLUMN_ORGANIZATION = "organization";
	public static final String COLUMN_ACTIVEDCOUNT = "activedCount";
	public static final String COLUMN_OBJECT = "object";
	public static final String COLUMN_ALLDEPARTMENTIDS = "allDepartmentIds";
	public static final String COLUMN_CONTACT_TYPE = "contact_type";

	/**
	 * Values for queryUser's approach argument. Only the local and network values have a branch
	 * there, so FIRST_LOCAL_THEN_NETWORK returns null and posts no event.
	 */
	public static final int FETCH_DATA_APPROACH_ONLY_LOCAL = 1;
	public static final int FETCH_DATA_APPROACH_ONLY_NETWORK = 2;
	public static final int FETCH_DATA_APPROACH_FIRST_LOCAL_THEN_NETWORK = 3;

    private static volatile UserModel instance;

	/**
	 * Drops the singleton, so the next getInstance builds a new model and fetches the DaoSession
	 * again; appContext keeps its value.
	 */
	public static void setInstanceNull() {
		UserModel.instance = null;
	}

	protected Gson gson = new Gson();

	/**
	 * Event type that queryUser, fetchDataFromNetwork and fetchAllDateFromNetWork post on
	 * sEventBus, which lets subscribers tell contact results apart from other ModelResponse posts.
	 */
	public class Response extends ModelResponse {
	}

	// ----------------------------------------------------------------------
	// 数据操作
	// ----------------------------------------------------------------------
	public void updateUserDepartment(ArrayList<String> list, String departmentId) {
		// Appends departmentId to each listed user's allDepartmentIds JSON array and saves the
		// row. The id is added even when already present, e.g. ["5"] plus "5" becomes ["5","5"].
		// Each id must resolve to a stored user, because the lookup result is used directly.
		for (String userId : list) {
			User user = queryUserByUserId(userId);
			String departmentIds = user.getAllDepartmentIds();
			try {
				JSONArray array = new JSONArray(departmentIds);
				array.put(departmentId);
				user.setAllDepartmentIds(array.toString());
				mUserDao.update(user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public void insertUsers(ArrayList<User> userList, String userId) {
		try {
			if (userList != null) {
				if (userList.size() > 0 && mUserDao != null) {
					String defaultId = AppSettings.getLoginId(PelvaraOAApplication.getAppContext());
					if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(defaultId)) {
						// Writes happen only when the caller's userId equals the stored login id.
						// A null or empty list, a missing DAO, an empty id or a different id
						// writes nothing and reports nothing.
						if (userId.equals(defaultId)) {
							mUserDao.insertOrReplaceInTx(userList);
						}
					}
				}
			}
		} catch (SQLiteDatabaseCorruptException e) {
			// Database corruption is logged and then rethrown, so the caller still sees the
			// failure.
			e.printStackTrace();
			throw e;

		}

	}

	public List<ContactsModel> searchUserBySearchkey(final String searchKey) {
		QueryBuilder<User> qb = mUserDao.queryBuilder();
		// Uses SQL LIKE with the key exactly as given, so callers must add their own % wildcards
		// for partial matches. A row matches on fullname, mobile or sort key, and status 3 rows
		// are excluded.
		QueryBuilder<User> result = qb.where(
				qb.or(UserDao.Properties.Fullname.like(searchKey), UserDao.Properties.Mobile.like(searchKey),
						new WhereCondition[] { UserDao.Properties.Key.like(searchKey) }),
				new WhereCondition[] { UserDao.Properties.Status.notEq(Integer.valueOf(3)) });
		result.orderAsc(new Property[] { UserDao.Properties.Fullname });
		return convertUserToConactact(result.list());
	}

	/**
	 * Each call makes a new Response, so every post carries its own status.
	 */
	protected ModelResponse getProviderResponse() {
		return new Response();
	}

	protected Class<User> getDAOModelClassName() {
		return User.class;
	}

	public static UserModel getInstance(Context pContext) {
		// Double-checked locking on the volatile instance. The unlocked check skips the lock once
		// the model is built; the second check stops two threads that both saw null from building
		// two models.
		if (instance == null) {
			synchronized (UserModel.class) {
				if (instance == null) {
					UserModel model = new UserModel();
					if (UserModel.appContext == null) {
						UserModel.appContext = pContext.getApplicationContext();
					}
					model.mDaoSession = PelvaraOAApplication.getDaoSession(pContext);
					model.mUserDao = model.mDaoSession.getUserDao();
					// Assigned only after the DAO fields are set, so the volatile write publishes
					// a fully wired model.
					instance = model;
				}
			}
		}
		return instance;
	}

	public User queryUserByUserId(String userId) {
		User user = null;
		// LIKE without wildcards matches the whole id; returns the first row the query yields, or
		// null when nothing matches.
		QueryBuilder<User> qb = mUserDao.queryBuilder()
				.where(UserDao.Properties.UserId.like(userId));
		if (qb.list().size() > 0)
			user = qb.list().get(0);
		return user;
	}

	public List<User> queryUsersByIds(Context context, final JSONArray array) {
		final List<User> userList = new ArrayList<User>();
		// Looks up each id in the array among users with status 1 or 2, keeps the array order and
		// skips ids with no match. All lookups share one transaction.
		mDaoSession.runInTx(new Runnable() {
			@Override
			public void run() {
				try {
					System.currentTimeMillis();
					// Built once with userId as parameter 0 and status in (1, 2); the loop swaps
					// in each id before running it.
					QueryBuilder<User> qb = mUserDao.queryBuilder()
							.where(UserDao.Properties.UserId.like("0"), new WhereCondition[] { UserDao.Properties.Status.in(
									Integer.valueOf(1), Integer.valueOf(2)) });
					Query<User> queryBuilder = qb.build();
					// 复用同一个查询，逐个替换 userId 参数
					for (int i = 0; array.length() > i; i++) {

						queryBuilder.setParameter(0, array.getString(i));
						// unique() gives the single match or null. Nulls are dropped, so the
						// returned list can be shorter than the array.
						User temp = queryBuilder.unique();
						if (temp != null) {
							userList.add(temp);
						}

					}

				} catch (JSONException e) {
					// An entry that getString cannot read ends the loop early; users found before
					// it are still returned.
					e.printStackTrace();
				}
			}
		});

		return userList;
	}

	public User queryUserByUserId(String userId, boolean allContacts) {
		User user = null;
		QueryBuilder<User> qb = null;
		// With allContacts, any status matches; otherwise only status 1 does. E.g. a user with
		// status 2 is found with true but not with false.
		if (allContacts) {
			qb = mUserDao.queryBuilder()
					.where(UserDao.Properties.UserId.like(userId));
		} else {

			qb = mUserDao.queryBuilder().where(UserDao.Properties.UserId.like(userId),
					new WhereCondition[] { UserDao.Properties.Status.eq(Integer.valueOf(1)) });
		}
		if (qb.list().size() > 0)
			user = qb.list().get(0);
		return user;
	}

	/**
	 * 根据部门id查询用户
	 */
	public List<ContactsModel> queryUsersByOrgId(String orgId) {
		QueryBuilder<User> qb = mUserDao.queryBuilder();
		// Only the primary departmentId column is checked, not allDepartmentIds, so users whose
		// other departments include orgId are not returned. Rows without a fullname are skipped.
		qb.where(UserDao.Properties.DepartmentId.like(orgId), new WhereCondition[] { UserDao.Properties.Fullname.isNotNull() });
		qb.orderAsc(new Property[] { UserDao.Properties.Key });
		return convertUserToConactact(qb.list());
	}

	/**
	 * 查询disk或网络
	 */
	public List<ContactsModel> queryUser(final int approach, final boolean allContacts) {
		final ModelResponse daoProviderResponse = getProviderResponse();
		// Local path: when rows exist, posts status 0 and returns the contacts; otherwise posts
		// -10002 and returns null. Network path hands off to fetchAllDateFromNetWork and returns
		// null, and its outcome is reported through posted events.
		if (approach == FETCH_DATA_APPROACH_ONLY_LOCAL) {
			List<User> userList = fetchFromDisk(allContacts);
			if (userList.size() > 0) {
				List<ContactsModel> contactList = convertUserToConactact(userList);
				daoProviderResponse.setStatus(0);
				sEventBus.post(daoProviderResponse);
				return contactList;
			} else {
				daoProviderResponse.setStatus(-10002);
				sEventBus.post(daoProviderResponse);
			}
		} else if (approach == FETCH_DATA_APPROACH_ONLY_NETWORK) {
			fetchAllDateFromNetWork();
		}
		return null;
	}

	public List<ContactsModel> queryUserFromDisk(boolean allContacts) {
		List<User> userList = fetchFromDisk(allContacts);
		// Returns null rather than an empty list when no row passes the filter.
		if (userList.size() > 0) {
			return convertUserToConactact(userList);
		}
		return null;
	}

	public List<ContactsModel> convertUserToConactact(List<User> userList) {
		List<ContactsModel> contactsList = new ArrayList<ContactsModel>();
		try {
			// Any exception, such as a status that Integer.valueOf cannot parse, ends the loop and
			// returns the contacts converted so far. Null entries are skipped.
			for (int i = 0; i < userList.size(); i++) {
				User user = userList.get(i);
				if (user != null) {
					ContactsModel contact = new ContactsModel();
					contact.setContactId(user.getUserId());
					contact.setFullname(user.getFullname());
					contact.setAvatar(user.getAvatar());
					contact.setKey(user.getKey());
					contact.setDepartment(user.getDepartment());
					contact.setDepartmentId(user.getDepartmentId());
					contact.setEmail(user.getEmail());
					contact.setMobile(user.getMobile());
					contact.setPhone(user.getPhone());
					contact.setName(user.getName());
					contact.setSex(user.getSex());
					contact.setJobTitle(user.getJobTitle());
					// A null or empty status becomes 0; otherwise the string must hold an integer,
					// e.g. "2" gives 2.
					if (TextUtils.isEmpty(user.getStatus())) {
						contact.setStatus(0);
					} else {
						contact.setStatus(Integer.valueOf(user.getStatus()));
					}
					contact.setBirthday(user.getBirthday());
					contact.setEntryDate(user.getEntryDate());
					contact.setQq(user.getQq());
					contact.setType(0);
					contact.setRole(user.getRole());
					contact.setRoles(user.getRoles());
					contact.setRoot(user.getRoot());
					contactsList.add(contact);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactsList;
	}

	public ContactsModel converToContact(User user) {
		ContactsModel contact = null;
		// Same field mapping as convertUserToConactact for one user, and null in gives null out.
		// Here nothing catches a non-numeric status, so the exception reaches the caller.
		if (user != null) {
			contact = new ContactsModel();
			contact.setContactId(user.getUserId());
			contact.setFullname(user.getFullname());
			contact.setAvatar(user.getAvatar());
			contact.setKey(user.getKey());
			contact.setDepartment(user.getDepartment());
			contact.setDepartmentId(user.getDepartmentId());
			contact.setEmail(user.getEmail());
			contact.setMobile(user.getMobile());
			contact.setPhone(user.getPhone());
			contact.setName(user.getName());
			contact.setSex(user.getSex());
			contact.setJobTitle(user.getJobTitle());
			if (TextUtils.isEmpty(user.getStatus())) {
				contact.setStatus(0);
			} else {
				contact.setStatus(Integer.valueOf(user.getStatus()));
			}
			contact.setBirthday(user.getBirthday());
			contact.setEntryDate(user.getEntryDate());
			contact.setQq(user.getQq());
			contact.setType(0);
			contact.setRole(user.getRole());
			contact.setRoles(user.getRoles());
			contact.setRoot(user.getRoot());
		}
		return contact;
	}

	public User convertToUser(ContactsModel contact) {
		// Reverse mapping; status is stored as its decimal string, e.g. 1 becomes "1". Key,
		// organization, allDepartmentIds and object are not copied and no primary key is set, so
		// the result matches no stored row until an id is assigned, as updateUserData does.
		User user = new User();
		user.setUserId(contact.getContactId());
		user.setFullname(contact.getFullname());
		user.setAvatar(contact.getAvatar());
		user.setName(contact.getName());
		user.setSex(contact.getSex());
		user.setMobile(contact.getMobile());
		user.setDepartment(contact.getDepartment());
		user.setDepartmentId(contact.getDepartmentId());
		user.setEmail(contact.getEmail());
		user.setPhone(contact.getPhone());
		user.setJobTitle(contact.getJobTitle());
		user.setStatus(String.valueOf(contact.getStatus()));
		user.setEntryDate(contact.getEntryDate());
		user.setBirthday(contact.getBirthday());
		user.setQq(contact.getQq());
		user.setRole(contact.getRole());
		user.setRoles(contact.getRoles());
		user.setRoot(contact.getRoot());
		user.setStatus(String.valueOf(contact.getStatus()));
		return user;
	}

	public ArrayList<User> convertToUserList(ArrayList<ContactsModel> contactList) {
		ArrayList<User> userList = new ArrayList<User>();
		for (int i = 0; i < contactList.size(); i++) {
			userList.add(convertToUser(contactList.get(i)));
		}
		return userList;
	}

	public List<User> fetchFromDisk() {
		QueryBuilder<User> qb = mUserDao.queryBuilder();
		// No status filter: returns every row that has a fullname, ordered by sort key. The
		// network callbacks use it to reload rows after a full replace.
		qb.where(UserDao.Properties.Fullname.isNotNull());
		qb.orderAsc(new Property[] { UserDao.Properties.Key });
		return qb.list();
	}

	public List<User> fetchFromDisk(boolean allContacts) {
		QueryBuilder<User> qb = mUserDao.queryBuilder();
		if (allContacts) {
			// allContacts keeps every status except "3"; otherwise only status 1 or 2 is kept. A
			// status 3 row is excluded either way.
			qb.where(UserDao.Properties.Fullname.isNotNull(), new WhereCondition[] { UserDao.Properties.Status.notEq("3") });
		} else {
			qb.where(UserDao.Properties.Fullname.isNotNull(), new WhereCondition[] { UserDao.Properties.Status.in(Integer.valueOf(1),
					Integer.valueOf(2)) });
		}
		qb.orderAsc(new Property[] { UserDao.Properties.Key });
		return qb.list();
	}

	@Deprecated
	public void fetchDataFromNetwork() {
		final ModelResponse daoProviderResponse = getProviderResponse();
		String userId = AppSettings.getUserId(appContext);
		MyAllUserApi api = new MyAllUserApi(userId);
		new PelvaraHttpResponseHandler(api, new APIFinishCallback() {
			@Override
			public void OnRemoteApiFinish(BasicResponse response) {
				// Status 0 replaces the whole table: delete everything, bulk insert the server
				// list, then rebuild department relations from the reloaded rows before
				// broadcasting a local refresh and posting -10005. deleteAll runs before any check
				// on the list.
				if (response.status == 0) {
					MyAllUserApiResponse result = (MyAllUserApiResponse) response;
					mUserDao.deleteAll();
					mUserDao.insertInTx(result.mUserList);
					List<User> userList = fetchFromDisk();
					UserDepartmentRelationModel.getInstance(appContext).insertByUsers(userList);
					daoProviderResponse.setStatus(-10005);
					Intent intent = new Intent("com.pelvara.oa.action.refreshcontactsLOCAL");
					appContext.sendBroadcast(intent);
					sEventBus.post(daoProviderResponse);
				} else if (response.status == 10000) {
					daoProviderResponse.setStatus(-10012);
					sEventBus.post(daoProviderResponse);
				} else {
					daoProviderResponse.setStatus(-10011);
					sEventBus.post(daoProviderResponse);
				}
			}
		});
		PelvaraRestClient.execute(api);
	}

	public void fetchAllDateFromNetWork() {
		String userId = AppSettings.getUserId(appContext);
		final ModelResponse daoProviderResponse = getProviderResponse();
		AddressBookSyncApi api = new AddressBookSyncApi(userId);
		new PelvaraHttpResponseHandler(api, new APIFinishCallback() {

			@Override
			public void OnRemoteApiFinish(BasicResponse response) {
				// Same status-to-event mapping as fetchDataFromNetwork, but this callback writes
				// nothing to the user table before the refresh broadcast.
				if (response.status == 0) {
					daoProviderResponse.setStatus(-10005);
					Intent intent = new Intent("com.pelvara.oa.action.refreshcontactsLOCAL");
					appContext.sendBroadcast(intent);
					sEventBus.post(daoProviderResponse);
				} else if (response.status == 10000) {
					daoProviderResponse.setStatus(-10012);
					sEventBus.post(daoProviderResponse);
				} else {
					daoProviderResponse.setStatus(-10011);
					sEventBus.post(daoProviderResponse);
				}
			}
		});
		PelvaraRestClient.execute(api);

	}

	/**
	 * 从网络拉取全部联系人并替换本地数据
	 */
	public synchronized void fetchContactsFromNetWorkFirst() {
		getProviderResponse();
		String userId = AppSettings.getUserId(appContext);
		MyAllUserApi api = new MyAllUserApi(userId);
		new PelvaraHttpResponseHandler(api, new APIFinishCallback() {
			@Override
			public void OnRemoteApiFinish(BasicResponse response) {
				if (response.status == 0) {
					MyAllUserApiResponse result = (MyAllUserApiResponse) response;
					// Replaces local data only when the server returns a non-empty list, so an
					// empty or failed response keeps the existing contacts. Unlike the other sync
					// methods, this one posts no event.
					if (result.mUserList != null && result.mUserList.size() > 0) {
						mUserDao.deleteAll();
						mUserDao.insertInTx(result.mUserList);
						List<User> userList = fetchFromDisk();
						UserDepartmentRelationModel.getInstance(appContext).insertByUsers(userList);
						Intent intent = new Intent("com.pelvara.oa.action.refreshcontactsLOCAL");
						appContext.sendBroadcast(intent);
					}
				}
			}
		});
		PelvaraRestClient.execute(api);
	}

	public void updateUserAvatar(String userId, String avatar) {
		// Needs a stored row for userId; the row read here is saved back with only the avatar
		// changed.
		User user = queryUserByUserId(userId);
		user.setAvatar(avatar);
		mUserDao.update(user);
	}

	public void updateUserName(String userId, String fullname) {
		User user = queryUserByUserId(userId);
		user.setFullname(fullname);
		mUserDao.update(user);
	}

	public void updateUserData(User newUser) {
		// Copies the stored row's primary key onto newUser so that update() targets that row;
		// every column then takes newUser's values.
		User oldUser = queryUserByUserId(newUser.getUserId());
		newUser.setId(oldUser.getId());
		mUserDao.update(newUser);
	}

	public void deleteUserData(User oldUser) {
		// Deletion is by primary key, which is copied from the row matched by userId, so oldUser's
		// other fields do not affect which row is removed.
		User user = queryUserByUserId(oldUser.getUserId());
		oldUser.setId(user.getId());
		mUserDao.delete(oldUser);
	}

	public User queryUserByMobile(String mobile) {
		User user = null;
		// Returns the first row whose mobile matches by LIKE, or null.
		QueryBuilder<User> qb = mUserDao.queryBuilder()
				.where(UserDao.Properties.Mobile.like(mobile));
		if (qb.list().size() > 0)
			user = qb.list().get(0);
		return user;
	}

	public List<ContactsModel> queryUsersByRelation(List<UserDepartmentRelation> relations, boolean allContacts) {
		ArrayList<User> userList = new ArrayList<User>();
		// Looks up each relation's user one at a time, keeping the relation order. Status "3" is
		// dropped here even when allContacts is true, because that lookup applies no status
		// filter.
		for (int i = 0; i < relations.size(); i++) {
			User user = queryUserByUserId(relations.get(i).getUserId(), allContacts);
			if (user != null) {
				if (!"3".equals(user.getStatus())) {
					userList.add(user);
				}
			}
		}
		return convertUserToConactact(userList);
	}

	public boolean isOnlyOneUser() {
		QueryBuilder<User> qb = mUserDao.queryBuilder();
		qb.where(UserDao.Properties.Fullname.isNotNull());
		qb.orderAsc(new Property[] { UserDao.Properties.Key });
		List<User> users = qb.list();
		// True only when exactly one row has a fullname; 0 rows and 2 rows both give false. The
		// ordering does not change the count.
		if (users.size() > 0) {
			if (users.size() == 1) {
				return true;
			}
		}
		return false;

	}

	public boolean isIdLegal(String userId) {
		QueryBuilder<User> qb = mUserDao.queryBuilder();
		// True when any row's userId matches by LIKE, whatever its status.
		qb.where(UserDao.Properties.UserId.like(userId));
		if (qb.list().size() > 0) {
			return true;
		}
		return false;
	}

	public static User fromJson(JSONObject item) throws JSONException {
		User user = new User();
		// The JSON id fills both the numeric primary key and the string userId, so the local row
		// key follows the server id.
		user.setId(JsonUtils.getLong(item, "id"));
		user.setUserId(JsonUtils.getString(item, "id"));
		user.setAvatar(JsonUtils.getString(item, "avatar"));
		user.setPhone(JsonUtils.getString(item, "phone"));
		user.setSex(JsonUtils.getString(item, "sex"));
		user.setEmail(JsonUtils.getString(item, "email"));
		user.setDepartment(JsonUtils.getString(item, "department"));
		user.setName(JsonUtils.getString(item, "name"));
		user.setFullname(JsonUtils.getString(item, "fullname"));
		user.setMobile(JsonUtils.getString(item, "mobile"));
		user.setOrganization(JsonUtils.getString(item, "organization"));
		user.setJobTitle(JsonUtils.getString(item, "jobTitle"));
		user.setStatus(JsonUtils.getString(item, "status"));
		user.setAllDepartmentIds(JsonUtils.getString(item, "allDepartmentIds"));
		user.setBirthday(JsonUtils.getString(item, "birthday"));
		user.setEntryDate(JsonUtils.getString(item, "joinedAt"));
		user.setQq(JsonUtils.getString(item, "qq"));
		user.setRole(JsonUtils.getString(item, "role"));
		user.setRoles(JsonUtils.getString(item, "roles"));
		String root = JsonUtils.getString(item, "root");
		// A missing or empty root becomes "false".
		root = TextUtils.isEmpty(root) ? "false" : root;
		user.setRoot(root);
		// The sort key comes from fullname, or from an empty string when fullname is null.
		if (user.getFullname() != null) {
			user.setKey(ContactKeyUtil.getSortKey(user.getFullname()));
		} else {
			user.setKey(ContactKeyUtil.getSortKey(""));
		}
		String department = user.getDepartment();
		// department is a JSON object string; its id becomes the primary departmentId and is added
		// to allDepartmentIds when absent. E.g. ["5"] with {"id":"7"} gives departmentId "7" and
		// ["5","7"]; with id "5" the array stays ["5"]. A department without an id throws
		// JSONException to the caller.
		if (department != null && !TextUtils.isEmpty(department)) {
			JSONObject json = new JSONObject(department);
			String departmentId = json.getString("id"); // 主部门
			if (departmentId != null && !TextUtils.isEmpty(departmentId)) {
				user.setDepartmentId(departmentId);
				String allDepartmentIds = user.getAllDepartmentIds();
				if (!TextUtils.isEmpty(allDepartmentIds)) {
					JSONArray array = new JSONArray(allDepartmentIds);
					boolean isExist = false;
					for (int i = 0; i < array.length(); i++) {
						String did = array.getString(i);
						if (departmentId.equals(did)) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						array.put(departmentId);
					}
					user.setAllDepartmentIds(array.toString());
				} else {
					// With no earlier ids, the array holds only the primary id, e.g. ["7"].
					JSONArray array = new JSONArray();
					array.put(departmentId);
					user.setAllDepartmentIds(array.toString());
				}
			}
		}
		// The raw department JSON is also kept in object, even when it is null or empty.
		user.setObject(department);
		return user;
	}

}
