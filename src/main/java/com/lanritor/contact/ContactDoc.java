/*
 * Keeps one in-memory address book of users, departments and groups per signed-in account, keyed
 * by id in contacts, and answers lookups, searches and sectioned lists from it. On creation it
 * restores the book from a serialized file in the background. syncFromServer then posts the stored
 * version, merges the returned models into a copy of the map and swaps it in. After the swap it
 * rebuilds the sorted typed lists and the parent-to-children index, posts a change event, and
 * writes the file and new version back. Ids missing from the book fall back to contactCache, then
 * SecurePref entries, then a batched server request. Map and list access is guarded by the
 * instance lock, while restore, merge and visibility changes are serialized on the class lock.
 */
package com.lanritor.contact;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import bolts.Task;

import com.pelvara.lib.account.evevtbus.EventUpdateProfile;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseBodyRequest;
import com.pelvara.lib.sdk.net.request.PostRequest;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.SimplePrefences;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDoc {
	/**
	 * Receives the member count that countMembers computes on a background thread when the book is
	 * large; 501 means more than 500 members.
	 */
	public interface IDepartMemberCount {
		void onMemberCount(long nDepartId, int nMemberCount);
	}

    /**
     * Volatile so the double-checked creation in getInstance never publishes a half-built
     * instance.
     */
    private static volatile ContactDoc instance;
    /**
     * Whether the special contact -20L is currently in contacts. It is set from the company-group
     * state at restore and merge and by setSpecialContactVisible, which compares against it to
     * skip changes that would do nothing.
     */
    protected volatile boolean specialContactShown;

	/**
	 * Main id-to-contact map, guarded by this. mergeAddressBook replaces the whole reference with
	 * a merged clone, so code must read the field under the lock each time rather than keep it.
	 */
	protected LongSparseArray<Contact> contacts = new LongSparseArray<>();

	/**
	 * Fallback contacts for ids the book lacks, filled from SecurePref or from batch server
	 * replies; guarded by its own monitor.
	 */
	protected final LongSparseArray<Contact> contactCache = new LongSparseArray<>();
	/**
	 * Ids sent in a batch request whose reply has not yet been handled, so repeated lookups do not
	 * send them again; removeRequested takes them out.
	 */
	protected final HashSet<Long> requestedIds = new HashSet<>();
	/**
	 * Ids queued by requestContacts and drained as one batch by fetchMissingContacts.
	 */
	protected final ArrayList<Long> pendingIds = new ArrayList<>();

	/**
	 * Set true after each merge. clearMemberCountCache clears memberCounts only while this is set,
	 * so counts from before a merge are dropped once and later clears do nothing until the next
	 * merge.
	 */
	protected volatile boolean memberCountCached = false;
	/**
	 * Department id to capped member count, with 501 meaning over 500; written by collectMembers
	 * and read by countMembers.
	 */
	protected LongSparseArray<Integer> memberCounts = new LongSparseArray<>();

    /**
     * Typed, sorted views of contacts that rebuildLists replaces; search and section building read
     * these rather than the map.
     */
    protected ArrayList<UserObj> users = new ArrayList<>();
    protected ArrayList<DepartObj> departs = new ArrayList<>();
    protected ArrayList<GroupObj> groups = new ArrayList<>();

    //Merged, not saved
    protected LongSparseArray<ArrayList<DepartObj>> childDeparts = new LongSparseArray<>();

    /**
     * Keeps syncFromServer from starting a second request; cleared on error or after the
     * background merge finishes.
     */
    protected boolean syncing = false;
    /**
     * Becomes true once restoreFromFile finishes, whether or not the file loaded. mergeAddressBook
     * spins on it, so a server merge never runs before the restore and is never replaced by it.
     */
    protected volatile boolean loaded = false;
    /**
     * Account id captured at construction. It keys the file, the version preference and the
     * SecurePref entries, and mergeAddressBook drops results once the signed-in account no longer
     * matches it.
     */
    private final String userId = Account.getInstance().getUserId();
    /**
     * Fallbacks returned instead of null when a lookup misses, built from an empty
     * AddressBookModel.
     */
    protected UserObj defaultUser;
    protected DepartObj defaultDepart;
    protected GroupObj defaultGroup;
    protected Contact defaultContact;

    /**
     * Lazily parsed ids where zero means not yet read; resetInstance zeroes them when the account
     * changes.
     */
    private static long cachedUserIdLong;
    private static long cachedOrgIdLong;

    /**
     * SecurePref key for one fallback contact, scoped by account, organization and contact id.
     */
    private String contactStorageKey(long id) {
        return "del_contact_" + userId + "_" + getOrgIdLong() + "_" + id;
    }

	/**
	 * Sends one batch request for every queued id that is not already in flight. The queue is
	 * copied and cleared under its lock, so concurrent requestContacts calls start a fresh batch.
	 * Example: pending [12, -20, 7] with 7 already requested sends idList [12] and marks 12 as
	 * requested.
	 */
	private void fetchMissingContacts() {
		synchronized(this) {
			// Before the book is loaded nothing is sent, and pendingIds keeps its ids for the next
			// scheduled fetch.
			if (contacts.size() == 0) {
				return;
			}
		}

		ArrayList<Long> ids;
		synchronized (pendingIds) {
			ids = new ArrayList<>(pendingIds);
			pendingIds.clear();
		}

		if (ids.isEmpty()) {
			return;
		}

		final JSONObject param = new JSONObject();
		final JSONArray array = new JSONArray();

		synchronized (requestedIds) {
			for (Long id : ids) {

				// Ids of zero or less, such as the special contacts, are never requested.
				if (id <= 0) {
					continue;
				}

				if (!requestedIds.contains(id)) {
					JsonHelp.append(array, id);
					requestedIds.add(id)
					;
				}
			}
		}

		// Every id was invalid or already in flight, so no request is made.
		if (array.length() == 0) {
			return;
		}

		JsonHelp.put(param, "idList", array);

		final PelvaraRestClient.IHttpResult callback = new PelvaraRestClient.IHttpResult() {
			@Override
			public void onResult(String url, final JSONObject response, JSONArray items, String msg) {
				// Parsing and saving run off the callback thread. Ids leave requestedIds only
				// after processItems has cached their contacts, so a lookup in between is not sent
				// again.
				if (response != null) {
					Task.callInBackground(new Callable<Void>() {
						@Override
						public Void call() {
							processItems(response);
							removeRequested(array);
							return null;
						}
					});
				} else {
					// A failed reply frees the ids so a later lookup can request them again.
					removeRequested(array);
				}
			}
		};


		PelvaraRestClient.postResult(App.context, "contacts/batchgetbasicinfo",
				null, param.toString(), callback);
	}

	/**
	 * Double-checked creation on the class lock. The new instance is registered on the default
	 * EventBus so its onEvent handlers receive profile and book-change events.
	 */
	public static ContactDoc getInstance() {
		if (instance == null) {
			synchronized (ContactDoc.class) {
				if (instance == null) {
					instance = new ContactDoc();
					EventBus.getDefault().register(instance);
				}
			}
		}

		return instance;
	}

    /**
     * Builds the fallback objects first so lookups can return them while restoreFromFile, started
     * here in the background, is still reading the file.
     */
    private ContactDoc() {
		AddressBookModel model = new AddressBookModel();
		defaultUser = new UserObj();
		defaultUser.initWithData(model);

		defaultDepart = new DepartObj();
		defaultDepart.initWithData(model);

		defaultGroup = new GroupObj();
		defaultGroup.initWithData(model);

		defaultContact = new Contact();
		defaultContact.initWithData(model);

		Task.callInBackground(new Callable<Void>() {
			@Override
			public Void call() {
				restoreFromFile();
				return null;
			}
		});
    }

    /**
     * Splits contacts into users, departments and groups, sorts them and rebuilds childDeparts.
     * References are classified under the lock, sorting runs without it so readers are not
     * blocked, and the swap takes the lock again. Entries that pass none of the three validity
     * checks appear in no list.
     */
    protected void rebuildLists() {
        ArrayList<UserObj> newUsers = new ArrayList<>();
        ArrayList<DepartObj> newDeparts = new ArrayList<>();
		ArrayList<GroupObj> newGroups = new ArrayList<>();

		synchronized (this) {
			final int nSize = contacts.size();
			for(int i = 0 ; i < nSize ; i++) {
				Contact c = contacts.valueAt(i);

				if (UserObj.isValidUser(c)) {
					newUsers.add((UserObj)c);
				} else if (DepartObj.isValidDepart(c)) {
					newDeparts.add((DepartObj)c);
				} else if (GroupObj.isValidGroup(c)) {
					newGroups.add((GroupObj)c);
				}
			}
		}

        Contact.sortByPinyinName(newUsers);
		Contact.sortByPinyinName(newGroups);
        Contact.sortDepartByWeight(newDeparts);

        synchronized (this) {
            users.clear();
            departs.clear();
            groups.clear();
            childDeparts.clear();

            users.addAll(newUsers);
			departs.addAll(newDeparts);
			groups.addAll(newGroups);

            // Because departs is already in weight order, each childDeparts list keeps that order.
            // Example: departments 8 and 9 with parent 3 give childDeparts[3] = [8, 9] as they
            // appear in departs.
            for(DepartObj d : departs) {
                ArrayList<DepartObj> dl = childDeparts.get(d.getParentId());
                if (dl == null) {
                    dl = new ArrayList<>();
                    dl.add(d);
                    childDeparts.put(d.getParentId(), dl);
                } else {
                    dl.add(d);
                }
            }
        }
    }

    /**
     * Applies server models to a map in place. Each id is removed first, so status "3" or "5"
     * deletes the contact, a model of an unknown type also leaves it removed, and any other model
     * replaces the old entry.
     */
    static void mergeModels(LongSparseArray contacts, List<AddressBookModel> models) {
		for (AddressBookModel model : models) {
			Long id = model.id;
			String status = model.status;
			String type = model.type;

            contacts.remove(id);

			if (status.equals("3") || status.equals("5")) {
                continue;
            }

			Contact contact = createContact(model, type);

			if (contact != null) {
				contacts.put(contact.getId(), contact);
			}
        }
    }

	/**
	 * Maps a model's type code to its class: "1" and "5" become UserObj, "3" DepartObj, "4"
	 * GroupObj, and any other code gives null.
	 */
	static Contact createContact(AddressBookModel model, String type) {
		switch (type) {
			case "1":
			case "5": {
				UserObj u = new UserObj();
				u.initWithData(model);
				return u;
			}
			case "3": {
				DepartObj d = new DepartObj();
				d.initWithData(model);
				return d;
			}
			case "4": {
				GroupObj g = new GroupObj();
				g.initWithData(model);
				return g;
			}
		}

		return null;
	}

	/**
	 * Looks up an id outside the book: contactCache first, then the copy kept in SecurePref, which
	 * is copied into contactCache on a hit. On a double miss it returns null and, when asked,
	 * queues the id for the batched server fetch, whose result arrives later with a change event.
	 */
	private Contact findContact(long id, boolean requestServer) {

		Contact c;

		synchronized(contactCache) {
			c = contactCache.get(id);
		}

		if (c != null) {
			return c;
		}

		c = loadContact(id);

		if (c != null) {
			synchronized(contactCache) {
				contactCache.put(c.getId(), c);
			}
		} else if (requestServer) {
			ArrayList<Long> ids = new ArrayList<>();
			ids.add(id);
			requestContacts(ids);
		}

		return c;
	}

	/**
	 * Parsed once and cached; if parsing yields 0, it is parsed again on every call.
	 */
	public static long getUserIdLong() {
		if (cachedUserIdLong == 0) {
			cachedUserIdLong = StringUtils.toLong(Account.getInstance().getUserId());
		}
		return cachedUserIdLong;
	}

	/**
	 * Adds to ids the id of a user, or the direct members of a department or group; for
	 * departments it also recurses into every child department. Unknown ids add nothing, and the
	 * set removes duplicates across overlapping departments.
	 */
	private void collectUserIds(HashSet<Long> ids, long nId) {
		Contact contact = getContact(nId);

		if (!Contact.isValidContact(contact)) {
			return;
		}

		if (contact.isUser()) {
			ids.add(contact.getId());
		} else {
			ids.addAll(getMemberIds(contact.getId()));
			if (contact.isDepart()) {
				List<DepartObj> list = getChildDeparts(contact.getId());
				for (int i = 0 ; i < list.size() ; i++) {
					collectUserIds(ids, list.get(i).getId());
				}
			}
		}
	}

	/**
	 * Turns the items of a batch reply into plain Contact objects. Each one is cached in
	 * contactCache and, if valid, stored in SecurePref so it survives a restart. One change event
	 * is posted if any item arrived.
	 */
	final void processItems(JSONObject response) {
		final JSONArray array = JsonHelp.getJSONArray(response, "items");
		for (int i = 0 ; i < array.length(); i++) {
			JSONObject object = JsonHelp.getJSONObject(array, String.valueOf(i));
			Contact contact = new Contact();
			contact.initWithData(Convert.fromJson(object.toString(), AddressBookModel.class));
			synchronized (contactCache) {
				contactCache.put(contact.getId(), contact);
			}
			saveContact(contact);
		}

		if (array.length() > 0) {
			notifyChanged();
		}
	}

	/**
	 * Frees the ids of a finished batch; an entry that cannot be read as a long is skipped.
	 */
	final void removeRequested(JSONArray array) {
		synchronized (requestedIds) {
			for (int i = 0; i < array.length(); i++) {
				try {
					Long id = array.getLong(i);
					requestedIds.remove(id);
				} catch (JSONException e) {
					continue;
				}
			}
		}
	}

    /**
     * Resolves through getContact, so before the book loads, or when the id is missing, this
     * returns defaultUser itself; syncProfile relies on that identity.
     */
    public static UserObj getCurrentUser() {
        return getInstance().getUser(StringUtils.toLong(Account.getInstance().getUserId()));
    }

    public static UserObj getUserOf(Account account) {
        return getInstance().getUser(StringUtils.toLong(account.getUserId()));
    }

	/**
	 * Same lazy parsing as getUserIdLong, for the organization id that scopes file names, keys and
	 * the -21L department list.
	 */
	public static long getOrgIdLong() {
		if (cachedOrgIdLong == 0) {
			cachedOrgIdLong = StringUtils.toLong(Account.getInstance().getOrganizationId());
		}

		return cachedOrgIdLong;
	}

	/**
	 * Only contacts that pass isValidContact are persisted.
	 */
	private void saveContact(Contact contact) {
		if (Contact.isValidContact(contact)) {
			SecurePref.getInstance().putUserString(contactStorageKey(contact.getId()),
					Convert.toJson(contact));
		}
	}

	/**
	 * Queues ids without duplicates and schedules a fetch after 200 ms. Calls made within that
	 * window add to the same queue. The first task to run drains it in one request, and later
	 * tasks find it empty and return.
	 */
	private void requestContacts(List<Long> ids) {
		if (ids == null || ids.isEmpty()) {
			return;
		}

		synchronized (pendingIds) {
			for(Long id : ids) {
				if (!pendingIds.contains(id)) {
					pendingIds.add(id);
				}
			}
		}

		Task.callInBackground(new Callable<Void>() {
			@Override
			public Void call() {
				try {
					Thread.sleep(200);

					fetchMissingContacts();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return null;
			}
		});
	}

	/**
	 * Reads the SecurePref copy written by saveContact; an absent or empty value gives null.
	 */
	private Contact loadContact(long id) {
		String value = SecurePref.getInstance().getUserString(contactStorageKey(id));

		Contact contact = null;

		if (!TextUtils.isEmpty(value)) {
			contact = Convert.fromJson(value, Contact.class);
		}

		return contact;
	}

	/**
	 * Sorts each section by pinyin; callers whose list is already in order use buildSectionsSorted
	 * with sort false.
	 */
	public static void buildSections(List<? extends Contact> list, ArrayList<ContactSection> result) {
		buildSectionsSorted(list, true, result);
	}

	/**
	 * Turns member counts into display text. Negatives, which countMembers returns while counting,
	 * give "计算中"; values above 500, such as the 501 cap, give "500+"; others give the number.
	 * Example: 42 gives "42", 501 gives "500+".
	 */
	public static String formatCount(int nCount) {
		if (nCount < 0) {
			return "计算中";
		} else if (nCount > 500) {
			return "500+";
		} else {
			return String.valueOf(nCount);
		}
	}

	/**
	 * Groups contacts into an index list. Slot 0 is "所有人", slots 1 to 26 are "A" to "Z", and slot
	 * 27 is retitled "#". A contact whose fullname equals "所有人" goes to slot 0; otherwise its
	 * index char minus 'a' picks the slot, and anything outside 0 to 26 goes to "#". Example: 'c'
	 * gives 2, so slot 3 ("C"); '9' gives a negative number, so "#".
	 */
	public static void buildSectionsSorted(List<? extends Contact> list, boolean sort, ArrayList<ContactSection> result) {
		if (list == null || result == null) {
			return;
		}

		// Once past the null checks, result is cleared even for an empty list, so callers never
		// see stale sections.
		result.clear();

	    ArrayList<ContactSection> sections = new ArrayList<>(28);

		sections.add(ContactSection.create("所有人", true));
	    for(int i = 0 ; i < 27 ; i++) {
			sections.add(ContactSection.create(String.valueOf((char)('A' + i)), true));
	    }
		sections.get(27).title = "#";

		for (Contact c : list) {
			if ("所有人".equals(c.fullname)) {
				sections.get(0).contacts.add(c);
				continue;
			}

		    int nI = c.getIndexChar() - 'a';
		    if (nI > 26 || nI < 0) {
			    nI = 26;
		    }

			sections.get(nI + 1).contacts.add(c);
		}

	    // Only non-empty sections reach result, in slot order.
	    for(ContactSection section : sections) {
		    if (section.contacts.size() > 0) {
				if (sort) {
					Contact.sortByPinyinName(section.contacts);
				}

			    result.add(section);
		    }
	    }
    }

    /**
     * Drops the singleton and its cached ids so the next getInstance builds a fresh book keyed to
     * the current account. Unregistering stops the old instance from receiving events.
     */
    public static void resetInstance() {
        synchronized (ContactDoc.class) {
            if (instance != null) {
                EventBus.getDefault().unregister(instance);
            }

			cachedUserIdLong = 0;
			cachedOrgIdLong = 0;
            instance = null;
        }
    }

    /**
     * Copies the current user's book entry into the account profile and saves it through
     * Account.update; this runs on every book change.
     */
    private void syncProfile() {
		//同步profile
		Profile.ProfileBean profile = Account.getInstance().getProfile();
		UserObj current = getCurrentUser();
		// Before the first sync the book lacks the user: the profile is kept, not blanked.
		if (current == defaultUser) {
			return;
		}
		profile.fullname = current.getFullName();
		profile.avatar = current.getAvatar();
		profile.status = StringUtils.toInt(current.getStatus());
		profile.mobile = current.getMobile();
		profile.phone = current.getPhone();
		profile.jobTitle = current.getJobTitle();
		profile.qq = current.getQqId();
		profile.sn = current.getSn();
		profile.sex = StringUtils.toInt(current.getSex());
		profile.email = current.getEmail();
		profile.birthday = StringUtils.toLong(current.getBirthday());
		profile.joinedAt = current.getJoinAt();
        profile.root = current.isRoot();
        profile.roles = current.getRoles();

		Account.getInstance().update(profile);
	}

	/**
	 * Returns a cached count if one exists. With fewer than 3000 users the count is computed on
	 * the calling thread and returned. Otherwise, if a callback is given, the count is computed in
	 * the background and delivered there, and -1 is returned. With a large book and no callback,
	 * nothing is computed and -1 comes back.
	 */
	public int countMembers(final long nDepartId, final IDepartMemberCount callback) {
		boolean immediate = false;

		synchronized (this) {
			int index = memberCounts.indexOfKey(nDepartId);

			if (index >= 0) {
				return memberCounts.get(nDepartId);
			}

			//如果数值比较小，直接打开统计
			if (users.size() < 3000) {
				immediate = true;
			}
		}

		if (immediate) {
			HashSet<Long> list = collectMembers(nDepartId);
			return list == null ? 501 : list.size();
		} else if (callback != null) {
			Task.callInBackground(new Callable<Void>() {
				@Override
				public Void call() {
					HashSet<Long> list = collectMembers(nDepartId);

					int nCount = list == null ? 501 : list.size();
					callback.onMemberCount(nDepartId, nCount);

					return null;
				}
			});
		}

		return -1;
	}

	public int getDepartCount() {
		synchronized (this) {
			return departs.size();
		}
	}

	/**
	 * Direct members of a department or group only; any other id, including an unknown one, gives
	 * an empty list.
	 */
	public ArrayList<Long> getMemberIds(long nDepartId) {
		ArrayList<Long> list = new ArrayList<>();

		Contact contact = getContact(nDepartId);

		if (DepartObj.isValidDepart(contact)) {
			list.addAll(((DepartObj)contact).getMembers());
		} else if (GroupObj.isValidGroup(contact)) {
			list.addAll(((GroupObj)contact).getMembers());
		}

		return list;
	}

	public ArrayList<DepartObj> getCurrentUserDeparts() {
		return getDepartsContaining(getUserIdLong());
	}

	/**
	 * Returns a copy so callers can iterate without holding the lock while rebuildLists replaces
	 * the index.
	 */
	public ArrayList<DepartObj> getChildDeparts(long nDepartId) {
		ArrayList<DepartObj> list = new ArrayList<>();

		synchronized (this) {
			ArrayList<DepartObj> temp = childDeparts.get(nDepartId);

			if (temp != null) {
				list.addAll(temp);
			}
		}

		return list;
	}

	public ArrayList<DepartObj> getDepartsContaining(long id) {
		ArrayList<DepartObj> result = new ArrayList<>();
		Long lId = id;

		synchronized (this) {
			for(DepartObj d:departs) {
				if (d.contains(lId)) {
					result.add(d);
				}
			}
		}

		return result;
	}

	public boolean hasChildDeparts(long nDepartId) {
		boolean has = false;

		synchronized (this) {
			ArrayList<DepartObj> list = childDeparts.get(nDepartId);

			if (list != null) {
				has = list.size() > 0;
			}
		}

		return has;
	}

	/**
	 * Calls each contact's index-char and pinyin getters on a snapshot taken outside the lock. The
	 * results are discarded, so the calls are made only for their effects inside Contact.
	 */
	public void warmPinyinCache() {
		ArrayList<Contact> temp = new ArrayList<>();

		synchronized (this) {
			final int nSize = contacts.size();
			for(int i = 0 ; i < nSize ; i++) {
				temp.add(contacts.valueAt(i));
			}
		}

		for(Contact c:temp) {
			c.getIndexChar();
		}

		for(Contact c:temp) {
			c.getFullPinyinName();
		}
	}

	/**
	 * A single entry, such as the special contact -20L alone, counts as an empty book here, as it
	 * does in getContact.
	 */
	public boolean hasMultipleContacts() {
		synchronized (this) {
			return contacts.size() > 1;
		}
	}

    /**
     * Expects filter already lowercased. It tries the first-letter pinyin, the pinyin without
     * spaces, the email and the lowercased full name, in that order.
     */
    public boolean matchesUser(UserObj user, String filter) {
        if (user.getFirstPinyinName().contains(filter)) {
            return true;
        }

        if (user.getPinyinNameNoSpace().contains(filter)) {
            return true;
        }

        if (user.getEmail() != null && user.getEmail().contains(filter)) {
            return true;
        }

        return user.getFullName().toLowerCase().contains(filter);
    }

	/**
	 * Expects filter already lowercased. Digits are matched against the mobile number and letters
	 * against both pinyin forms, and every filter is finally tried against the lowercased full
	 * name; Weimi contacts never match.
	 */
	public static boolean matchesContact(Contact contact, String filter, boolean isNum, boolean isLatin) {
		if (contact.isWeimi()) {
			return false;
		}

		if (isNum) {
			if (StringUtils.contains(contact.getMobile(), filter)) {
				return true;
			}
		} else if (isLatin) {
			if (StringUtils.contains(contact.getFirstPinyinName(), filter)) {
				return true;
			}

			if (StringUtils.contains(contact.getPinyinNameNoSpace(), filter)) {
				return true;
			}
		}

		if (!TextUtils.isEmpty(contact.getFullName())) {
			if (StringUtils.contains(contact.getFullName().toLowerCase(), filter)) {
				return true;
			}
		}

        return false;
	}

	/**
	 * Posts a new OnContactBookChanged on the default EventBus; this instance's own handler
	 * responds by calling syncProfile.
	 */
	public void notifyChanged() {
    	EventBus.getDefault().post(OnContactBookChanged.create());
	}

	/**
	 * A parent id of 0 matches every department, not only the top-level ones.
	 */
	public ArrayList<DepartObj> getDepartsByParent(long nPid) {
        ArrayList<DepartObj> result = new ArrayList<>();
        synchronized (this) {
            for(DepartObj d:departs) {
                if (nPid == 0 || nPid == d.getParentId()) {
                    result.add(d);
                }
            }
        }

        return result;
    }

    /**
     * Real groups are always included. When departGroup is false, each department that shows a
     * department group and contains the current user also yields a GroupObj built from it, created
     * anew on every call.
     */
    public ArrayList<GroupObj> getGroups(boolean departGroup) {
        long userId = getUserIdLong();
        ArrayList<GroupObj> result = new ArrayList<>();

        synchronized (this) {
            for(int i = 0 , nSize = contacts.size() ; i < nSize ; i++) {
                Contact c = contacts.valueAt(i);

                if (GroupObj.isValidGroup(c)) {
                    result.add((GroupObj)c);
                } else if (!departGroup && DepartObj.isValidDepart(c)) {
                    DepartObj d = (DepartObj)c;

                    if (d.showDepartGroup() && d.contains(userId)) {
                        GroupObj group = new GroupObj();
                        group.initWithDepart(d);
                        result.add(group);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Copies users under the lock, then scans from the end, removes the first Weimi user it meets
     * and stops.
     */
    public ArrayList<UserObj> getUsersExcludingWeimi() {
        synchronized (this) {
            ArrayList<UserObj> list = new ArrayList<>(users);

            for(int i = list.size() - 1 ; i >= 0 ; i--) {
                if (list.get(i).isWeimi()) {
                    list.remove(i);
                    break;
                }
            }

            return list;
        }
    }

    /**
     * Weimi users are always left out; each flag also removes users in that state.
     */
    public ArrayList<UserObj> getActiveUsers(boolean filterDeleted, boolean filterBlocked, boolean filterUnactivated) {
        ArrayList<UserObj> list = new ArrayList<>();
        synchronized (this) {
            for(UserObj user : users) {
                if (user.isWeimi()) {
                    continue;
                }

                if (user.isDeleted() && filterDeleted) {
                    continue;
                }

                if (user.isBlocked() && filterBlocked) {
                    continue;
                }

                if (user.isUnActivated() && filterUnactivated) {
                    continue;
                }

                list.add(user);
            }

            return list;
        }
    }

	/**
	 * Scans the whole map rather than users. After the same three state filters, it keeps valid
	 * users whose email is not null or empty.
	 */
	public ArrayList<UserObj> getUsersWithEmail(boolean filterDeleted, boolean filterBlocked, boolean filterUnactivated) {
		ArrayList<UserObj> list = new ArrayList<>();
		synchronized (this) {
			final int nSize = contacts.size();
			for(int i = 0 ; i < nSize ; i++) {
				Contact contact = contacts.valueAt(i);

				if (!UserObj.isValidUser(contact)) {
					continue;
				}

				UserObj user = (UserObj)contact;

				if (user.isDeleted() && filterDeleted) {
					continue;
				}

				if (user.isBlocked() && filterBlocked) {
					continue;
				}

				if (user.isUnActivated() && filterUnactivated) {
					continue;
				}

				if (user.getEmail() != null && (!"".equals(user.getEmail()))) {
					list.add(user);
				}
			}

			return list;
		}
	}

	/**
	 * Returns the book entry if it is valid. When the book has at most one entry, it returns
	 * defaultContact at once without touching the caches or the server. Otherwise it falls back to
	 * findContact, which queues a server fetch on a miss. It never returns null, so callers must
	 * compare the result against the defaults.
	 */
	public Contact getContact(long cid) {
		synchronized (this) {
			Contact contact = contacts.get(cid);

			if (Contact.isValidContact(contact)) {
				return contact;
			}

			if (contacts.size() <= 1) {
				return defaultContact;
			}
		}

		Contact contact = findContact(cid, true);

		if (Contact.isValidContact(contact)) {
			return contact;
		}

		return defaultContact;
	}

	/**
	 * Resolves ids in their given order and skips ids that cannot be found yet. Misses are looked
	 * up in the fallback caches, with no server call, while this lock is held. The remaining ids
	 * are queued for one batch request after the lock is released. An empty book gives an empty
	 * list and requests nothing.
	 */
	public ArrayList<Contact> getContactsFromArray(long[] ids) {
		ArrayList<Contact> list = new ArrayList<>();

		if (ids == null) {
			return list;
		}

		ArrayList<Long> array = null;

		synchronized (this) {
			if (contacts.size() == 0) {
				return list;
			}

			for(long cid : ids) {
				Long id = cid;
				Contact contact = contacts.get(id);

				if (Contact.isValidContact(contact)) {
					list.add(contact);
				} else {
					contact = findContact(id, false);
					if (Contact.isValidContact(contact)) {
						list.add(contact);
					} else {
						if (array == null) {
							array = new ArrayList<>();
						}

						array.add(id);
					}
				}
			}
		}

		if (array != null) {
			requestContacts(array);
		}

		return list;
	}

	/**
	 * Same resolution as getContactsFromArray, for a collection of boxed ids.
	 */
	public ArrayList<Contact> getContactsFromCollection(Collection<Long> ids) {
		ArrayList<Contact> list = new ArrayList<>();

		if (ids == null) {
			return list;
		}

		ArrayList<Long> array = null;

		synchronized (this) {
			if (contacts.size() == 0) {
				return list;
			}

			for(Long id : ids) {
				Contact contact = contacts.get(id);

				if (Contact.isValidContact(contact)) {
					list.add(contact);
				} else {
					contact = findContact(id, false);
					if (Contact.isValidContact(contact)) {
						list.add(contact);
					} else {
						if (array == null) {
							array = new ArrayList<>();
						}

						array.add(id);
					}
				}
			}
		}

		if (array != null) {
			requestContacts(array);
		}

		return list;
	}

	/**
	 * Mask 7 sets all three search bits, so users, departments and groups are all searched.
	 */
	public ArrayList<Contact> searchContacts(String filter, int limit) {
	    return searchAll(filter, limit, 7);
    }

    /**
     * Lists the current user's departments by pinyin, preceded by the special contact -20L unless
     * the account is a company group.
     */
    ContactSection buildFrequentSection() {
        ContactSection sFrequent = ContactSection.create("常用部门", true);

        if (!Account.getInstance().isCompanyGroup()) {
            sFrequent.contacts.add(Contact.buildSpecialContact(-20L));
        }

        ArrayList<DepartObj> departs = getCurrentUserDeparts();
        Contact.sortByPinyinName(departs);
        sFrequent.contacts.addAll(departs);
        return sFrequent;
    }

	/**
     * 搜索好友，部门，群组
     * @param filter 搜索内容
     * @param limit 最大数量, 0为无限制
     * @return 搜索结果
     */
    public ArrayList<Contact> searchAll(String filter,  int limit, int nMask) {
        // Bit 1 of nMask searches users, bit 2 adds matching departments, and bit 4 adds
        // department groups and real groups. limit caps each category separately, and 0 or less
        // means no cap.
        ArrayList<Contact> result = new ArrayList<>();
        if (filter == null) {
        	return result;
        }

        // The kind of filter is judged before lowercasing, and these flags steer matchesContact.
        final boolean isNum = StringUtils.isNumeric(filter);
        final boolean isLatin = StringUtils.isLetters(filter);
        filter = filter.toLowerCase();

        synchronized (this) {
            if ((nMask & 1) != 0) {
                int userCount = 0;
                for(UserObj user : users) {
                    if (user.isDeleted()) {
                        continue;
                    }

                    if (!matchesContact(user, filter, isNum, isLatin)) {
                        continue;
                    }

                    result.add(user);

                    if (limit > 0 && ++userCount >= limit) {
                        break;
                    }
                }
            }

            // Departments are matched and counted even when only bit 4 is set, because the same
            // loop builds the department groups. Example: limit 2 with three matching departments
            // stops after the first two, adding them and any groups derived from them.
            int departCount = 0;

            for(DepartObj depart : departs) {
                if (!matchesContact(depart, filter, isNum, isLatin)) {
                    continue;
                }

	            if ((nMask & 2) != 0) {
		            result.add(depart);
	            }

	            if ((nMask & 4) != 0) {
		            if (depart.showDepartGroup() && depart.contains(getUserIdLong())) {
			            GroupObj group = new GroupObj();
			            group.initWithDepart(depart);
			            result.add(group);
		            }
	            }

	            if (limit > 0 && ++departCount >= limit) {
		            break;
	            }
            }

			if ((nMask & 4) != 0) {
				int groupCount = 0;
				for(GroupObj g:groups) {
					if (matchesContact(g, filter, isNum, isLatin)) {
						result.add(g);
					} else {
						continue;
					}
					if(limit > 0 && ++groupCount >= limit) {
						break;
					}
				}
			}

            return result;
        }
    }

    /**
     * Scans the whole map for UserObj instances that pass matchesUser, with no deleted or Weimi
     * filtering and no limit.
     */
    public ArrayList<Contact> searchUsers(String filter) {
        ArrayList<Contact> result = new ArrayList<>();
        if (filter == null) {
        	return result;
        }
        filter = filter.toLowerCase();

        synchronized (this) {
            for(int i = 0 ; i < contacts.size() ; i++) {
                Contact c = contacts.valueAt(i);
                if (c instanceof UserObj) {
                    UserObj user = (UserObj)c;
                    if (matchesUser(user, filter)) {
                        result.add(c);
                    }
                }
            }

            return result;
        }
    }

    /**
     * Any result that is not a DepartObj, including the fallback contact, gives defaultDepart.
     */
    public DepartObj getDepart(long nId) {
        Contact s = getContact(nId);
        if (s instanceof DepartObj) {
            return (DepartObj)s;
        }

        return defaultDepart;
    }
    
    /**
     * Waits in 10 ms steps until restoreFromFile has finished. Then, on the class lock, it merges
     * the server models into a clone of contacts and swaps the clone in, so readers see the old
     * map or the new one, never a half-merged one. An empty list, or results for an account that
     * is no longer current, are dropped without changing the stored version.
     */
    void mergeAddressBook(List<AddressBookModel> list, String nextVersion) {
        while (!loaded) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        synchronized (ContactDoc.class) {
	        if (list == null || list.size() == 0 || !Account.getInstance().isCurrentUserId(userId)) {
		        return;
	        }

            PelvaraLog.traceBegin("ContactDoc::_processData");

            PelvaraLog.traceBegin("ContactDoc::merge");

            LongSparseArray<Contact> instance = null;
            synchronized (this) {
                instance = contacts.clone();
            }

            // Merging runs on the clone outside the instance lock; only the reference swap below
            // needs the lock.
            mergeModels(instance, list);

            // The special contact -20L is added or removed according to the company-group state at
            // merge time.
            specialContactShown = !Account.getInstance().isCompanyGroup();
            Contact contact = Contact.buildSpecialContact(-20L);

            if (specialContactShown) {
            	instance.put(contact.getId(), contact);
            } else {
            	instance.remove(contact.getId());
            }

            synchronized (this) {
            	this.contacts = instance;
            }

            // Lets the next clearMemberCountCache discard counts computed against the old book.
            memberCountCached = true;

            rebuildLists();
            notifyChanged();

            PelvaraLog.traceEnd("ContactDoc::merge");

            warmPinyinCache();
            // The new version is stored only if the file is written and renamed; see saveToFile.
            saveToFile(nextVersion);

            PelvaraLog.traceEnd("ContactDoc::_processData");
        }
    }

	/**
	 * Looks only in the book, not in the fallback caches, and skips ids that are not valid
	 * departments.
	 */
	public ArrayList<DepartObj> getDepartsByIds(List<Long> ids) {
		ArrayList<DepartObj> result = new ArrayList<>();

		if (ids == null) {
			return result;
		}

		synchronized (this) {
			for(Long id:ids) {
				Contact contact = contacts.get(id);
				if (DepartObj.isValidDepart(contact)) {
					result.add((DepartObj)contact);
				}
			}
		}

		return result;
	}

	/**
	 * Lists departments depth-first, each followed by its whole subtree, and sets nLevel to the
	 * depth on the shared object itself. Example: parent 1 with children 2 and 3 in weight order,
	 * and 4 under 2, called with level 0, gives 2 at 0, 4 at 1, then 3 at 0.
	 */
	public List<DepartObj> getDepartTree(long nPid, int nLevel) {
		List<DepartObj> list = new ArrayList<>();

		ArrayList<DepartObj> array = getDepartsByParent(nPid);
		Contact.sortDepartByWeight(array);

		for(int i = 0 ; i < array.size() ; i++) {
			DepartObj d = array.get(i);
			d.nLevel = nLevel;
			list.add(d);

			list.addAll(getDepartTree(d.getId(), nLevel + 1));
		}

		return list;
	}

	/**
	 * Collects the distinct member ids of a department and all its descendants, giving up past
	 * 500. Over 500 direct members stores 501 at once; otherwise children are collected first,
	 * stopping once the union passes 500 or a child returns null. Each visited department gets its
	 * own count in memberCounts, and a capped call returns null. Example: children {1,2} and {2,3}
	 * plus direct member 4 give {1,2,3,4}, count 4.
	 */
	HashSet<Long> collectMembers(long nDepartId) {
		HashSet<Long> memberIds = new HashSet<>();

		DepartObj depart = getDepart(nDepartId);
		int nCount = depart.getMembers().size();

		if (nCount > 500) {
			nCount = 501;
		} else {
			int nChild = 0;

			List<DepartObj> departs = getChildDeparts(nDepartId);
			for(DepartObj d : departs) {
				HashSet<Long> ids = collectMembers(d.getId());

				if (ids != null) {
					memberIds.addAll(ids);
					if (memberIds.size() > 500) {
						nChild = 501;
						break;
					}
				} else {
					nChild = 501;
					break;
				}
			}

			if (nChild == 0) {
				memberIds.addAll(depart.getMembers());
				nCount = memberIds.size();
				if (nCount > 500) {
					nCount = 501;
				}
			} else {
				nCount = nChild;
			}
		}

		synchronized (this) {
			memberCounts.put(nDepartId, nCount);
		}

		if (nCount > 500) {
			return null;
		}

		return memberIds;
	}

	/**
	 * Applies matchesContact across all sections and skips nulls; the kind of filter is judged
	 * before lowercasing, as in searchAll.
	 */
	public ArrayList<Contact> filterSections(String filter, List<ContactSection> sections) {
		ArrayList<Contact> result = new ArrayList<>();

		if (filter != null && sections != null) {
			final boolean isNum = StringUtils.isNumeric(filter);
			final boolean isLatin = StringUtils.isLetters(filter);

			filter = filter.toLowerCase();

			for (ContactSection s : sections) {
				for (Contact c : s.contacts) {
					if (c != null && matchesContact(c, filter, isNum, isLatin)) {
						result.add(c);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Same matching as filterSections, for a flat list.
	 */
	public ArrayList<Contact> filterContacts(String filter, List<Contact> list) {
		ArrayList<Contact> result = new ArrayList<>();

		if (filter != null && list != null) {
			final boolean isNum = StringUtils.isNumeric(filter);
			final boolean isLatin = StringUtils.isLetters(filter);

			filter = filter.toLowerCase();

			for (Contact c : list) {
				if (c != null && matchesContact(c, filter, isNum, isLatin)) {
					result.add(c);
				}
			}
		}

		return result;
	}

	/**
	 * A department id yields a new GroupObj built from that department; anything else gives
	 * defaultGroup.
	 */
	public GroupObj getGroup(long nId) {
		Contact s = getContact(nId);
		if (s instanceof GroupObj) {
			return (GroupObj)s;
		} else if (s instanceof DepartObj) {
			DepartObj d = (DepartObj)s;
			GroupObj g = new GroupObj();
			g.initWithDepart(d);
			return g;
		}
		return defaultGroup;
	}

    /**
     * Entries that are not UserObj instances, such as the plain Contact objects processItems
     * builds, give defaultUser.
     */
    public UserObj getUser(long id) {
        Contact s = getContact(id);
        if (s instanceof UserObj) {
            return (UserObj) s;
        }

        return defaultUser;
    }

    /**
     * Looks only in the book and keeps the order of ids; ids that are not found or not valid users
     * are skipped.
     */
    public ArrayList<UserObj> getUsersByIds(List<Long> ids) {
        ArrayList<UserObj> result = new ArrayList<UserObj>();

        if (ids == null) {
            return result;
        }

        synchronized (this) {
            for(Long id:ids) {
                Contact contact = contacts.get(id);
                if (UserObj.isValidUser(contact)) {
                    result.add((UserObj)contact);
                }
            }
        }

        return result;
    }

    /**
     * The next syncFromServer sends "0" as updatedAt instead of a stored version.
     */
    public void resetVersion() {
	    saveVersion("0");
    }

	/**
	 * Returns the first map entry that is both Weimi and a UserObj, or defaultUser if there is
	 * none.
	 */
	public UserObj getWeimiUser() {
		synchronized (this) {
			int size = contacts.size();

			for(int i = 0 ; i < size ; i++) {
				Contact c = contacts.valueAt(i);
				if (c.isWeimi() && c instanceof UserObj) {
					return (UserObj)c;
				}
            }
		}

		return defaultUser;
	}

	/**
	 * Only the map changes. users, departs, groups and childDeparts keep the entry until the next
	 * rebuildLists, and the file is not rewritten.
	 */
	public void removeContact(long id) {
		synchronized (this) {
			contacts.remove(id);
		}

		notifyChanged();
	}

	public void clearMemberCountCache() {
		synchronized (this) {
			if (memberCountCached) {
				memberCounts.clear();
				memberCountCached = false;
			}
		}
	}

    /**
     * Reads this account's serialized contact list and replaces the map with it, adding or
     * removing the special contact -20L as a merge does. An InvalidClassException, thrown when
     * stored classes no longer match, resets the version and starts a server sync. Any other
     * failure, such as a missing file, leaves the map unchanged. The lists are then rebuilt and
     * listeners notified outside the class lock.
     */
    void restoreFromFile() {
        PelvaraLog.traceBegin("ContactDoc::restore");

        synchronized (ContactDoc.class) {
            try {
                File file = App.context.getDatabasePath(getDbFileName());
                PelvaraLog.log("Contact", "File Length:" + file.length());
                FileInputStream fi = new FileInputStream(file);
                ArrayList<Contact> contacts;
                try {
                    BufferedInputStream bi = new BufferedInputStream(fi, 4096);

                    ObjectInputStream oi = new ObjectInputStream(bi);
                    contacts = (ArrayList<Contact>)oi.readObject();
                    oi.close();

                    bi.close();
                } finally {
                    fi.close();
                }

                if (contacts != null) {
                    synchronized (this) {
                        this.contacts.clear();

                        for (Contact c : contacts) {
                            this.contacts.put(c.getId(), c);
                        }

                        specialContactShown = !Account.getInstance().isCompanyGroup();
                        Contact contact = Contact.buildSpecialContact(-20L);

                        if (specialContactShown) {
                        	this.contacts.put(contact.getId(), contact);
                        } else {
                        	this.contacts.remove(contact.getId());
                        }
                    }
                }
            } catch (InvalidClassException e) {
                saveVersion("0");
                syncFromServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                // Set on every path so a merge waiting in mergeAddressBook can proceed.
                loaded = true;
            }
        }

        rebuildLists();
        notifyChanged();

        PelvaraLog.traceEnd("ContactDoc::restore");
    }

    /**
     * The version is stored per account and organization.
     */
    void saveVersion(String nextVersion) {
	    SimplePrefences.putString("ContactVer_v12" + userId + "_" + getOrgIdLong(), nextVersion);
    } 

    /**
     * A profile update can change the company-group state, so the special contact's visibility is
     * checked again.
     */
    public void onEvent(EventUpdateProfile event) {
        setSpecialContactVisible(!Account.getInstance().isCompanyGroup());
    }

    /**
     * Writes a snapshot of the map to a temporary file beside the real one, then swaps it in. The
     * version is reset to "0" before the old file is deleted and set to nextVersion only if the
     * rename succeeds, so a non-zero version is never stored without a renamed file. A failure
     * while writing returns before touching the old file or the version.
     */
    void saveToFile(String nextVersion) {
        PelvaraLog.traceBegin("ContactDoc::saveToFile");

	    String filename = getDbFileName();
        File tempFile = App.context.getDatabasePath("_" + filename);
        File saveFile = App.context.getDatabasePath(filename);

        try {
            // A temporary file left by an earlier failed save is removed first.
            tempFile.delete();

            ArrayList<Contact> temp = new ArrayList<>();
            synchronized (this) {
            	final int nSize = contacts.size();
            	for(int i = 0 ; i < nSize ; i++) {
            		temp.add(contacts.valueAt(i));
	            }
            }

            FileOutputStream fi = new FileOutputStream(tempFile);
            try {
                BufferedOutputStream bo = new BufferedOutputStream(fi, 4096);
                ObjectOutputStream out = new ObjectOutputStream(bo);
                out.writeObject(temp);
                out.close();

                bo.close();
            } finally {
                fi.close();
            }
        } catch (Exception e) {
            return;
        }

        try {
        	saveVersion("0");
	        saveFile.delete();
            if (tempFile.renameTo(saveFile)) {
                saveVersion(nextVersion);
            }
        } catch (Exception e) {
        	
        }

        PelvaraLog.traceEnd("ContactDoc::saveToFile");
    }

    /**
     * Adds or removes the special contact -20L only when visibility changes, then rebuilds the
     * lists; no change event is posted here.
     */
    public void setSpecialContactVisible(boolean visible) {
        synchronized (ContactDoc.class) {
            if (visible != specialContactShown) {
                specialContactShown = visible;

                Contact contact = Contact.buildSpecialContact(-20L);

                synchronized (this) {
                    if (specialContactShown){
                    	this.contacts.put(contact.getId(), contact);
                    } else {
                    	this.contacts.remove(contact.getId());
                    }
                }

                rebuildLists();
            }
        }
    }

	/**
	 * Expands one department, group or user id into distinct user ids through expandIds.
	 */
	public List<Long> getAllMemberIds(long nDepartId) {
		ArrayList<Long> list = new ArrayList<>();
		list.add(nDepartId);

		return expandIds(list);
	}

	/**
	 * Posts the stored version as updatedAt. On success it merges the returned items on a
	 * background thread, with the reply's updatedAt as the next version. The syncing flag blocks a
	 * second call until an error or the end of the merge, and a reply without data counts as an
	 * error.
	 */
	public void syncFromServer() {
        if (syncing) {
            return;
        }

        syncing = true;

        String initVersion = this.getVersion();
        JSONObject param = new JSONObject();

        JsonHelp.put(param, "updatedAt", initVersion);
        BaseBodyRequest<PostRequest> request = new PostRequest("addressbook/sync/v2");
        request.body(param.toString());
        ((PostRequest) request).execute(new WbgResponseCallback<WbgResponse<AddressBookListModel>>() {

            @Override
            public void onError(String errCode, String msg) {
                syncing = false;
            }

            @Override
            public void onSuccess(WbgResponse<AddressBookListModel> response) {
                if (response.data == null) {
                    onError("", "");
                    return;
                }

                final AddressBookListModel list = response.data;
                final String nextVersion = list.updatedAt;

                Task.callInBackground(new Callable<Void>() {

                    @Override
                    public Void call() {
                        try {
                            mergeAddressBook(list.items, nextVersion);
                        }
                        catch (Exception e) {
                            //ignore;
                        }
                        finally {
                            syncing = false;
                        }

                        return null;
                    }
                });
            }
        });
    }

	/**
	 * The result follows the HashSet's order, not the order of ids.
	 */
	public List<Long> expandIds(ArrayList<Long> ids) {
		HashSet<Long> set = new HashSet<>();

		if (ids != null) {
			for(int i = 0 ; i < ids.size() ; i++) {
				collectUserIds(set, ids.get(i));
			}
		}

		return new ArrayList<>(set);
	}

	/**
	 * Builds the sections shown for a list id; an empty book starts a sync and returns no
	 * sections. Negative ids select fixed layouts that use the special contacts -20L, -21L and
	 * -22L. Any other id shows a department's sub-departments and, when expand is set, its
	 * members; an id that is not a valid department shows its members by letter.
	 */
	public ArrayList<ContactSection> getSections(long nDepartId, boolean flat, boolean expand) {
		ArrayList<ContactSection> sections = new ArrayList<>();

		if (!hasMultipleContacts()) {
			syncFromServer();
			return sections;
		}

		// For -1L the whole staff appears by letter only when expand is set, and the organization
		// section goes before it.
		if (-1L == nDepartId) {
			if (expand) {
				buildSectionsSorted(getUsersExcludingWeimi(), false, sections);
			}

			//组织架构
			ContactSection organization = ContactSection.create("组织架构", true);
			organization.contacts.add(Contact.buildSpecialContact(-21L));
			organization.contacts.add(Contact.buildSpecialContact(-22L));
			sections.add(0, organization);
		} else if (
				(-2L == nDepartId) ||
				(-4L == nDepartId) ||
				(-8L == nDepartId) ||
				(-7L == nDepartId)) {

			//全员
			buildSectionsSorted(getUsersExcludingWeimi(), false, sections);

			//常用部门
			ContactSection frequent = buildFrequentSection();

			// For -7L and -8L the special contact -20L is taken out again; List.remove finds it
			// through Contact's equals against the entry buildFrequentSection added.
			if (-7L == nDepartId || -8L == nDepartId) {
				frequent.contacts.remove(Contact.buildSpecialContact(-20L));
			}

			// Each add at index 0 goes in front, so the final order is organization, frequent
			// departments, then the letter sections.
			sections.add(0, frequent);

			//组织架构
			ContactSection organization = ContactSection.create("组织架构", true);
			organization.contacts.add(Contact.buildSpecialContact(-21L));
			// -4L and -7L leave out the special contact -22L.
			if (-4L != nDepartId && -7L != nDepartId) {
				organization.contacts.add(Contact.buildSpecialContact(-22L));
			}
			sections.add(0, organization);
		} else if (-3L == nDepartId) {
			if (expand) {
				buildSectionsSorted(getUsersExcludingWeimi(), false, sections);
			}
		} else if (-21L == nDepartId) {
			ArrayList<DepartObj> departs = getDepartsByParent(getOrgIdLong());
			Contact.sortDepartByWeight(departs);

			ContactSection sDepart = ContactSection.create("子部门", true);
			sDepart.contacts.addAll(departs);
			sections.add(0, sDepart);
		} else if (-22L == nDepartId) {
			ArrayList<GroupObj> list = getGroups(false);
			buildSections(list, sections);
		} else {
			Contact c = getDepart(nDepartId);

			// Ids that do not resolve to a valid department, such as groups, show their direct
			// members sorted and split by letter.
			if (!DepartObj.isValidDepart(c)) {
				ArrayList<Long> memberIds = getMemberIds(nDepartId);
				if (memberIds.size() > 0) {
					ArrayList<UserObj> contacts = getUsersByIds(memberIds);
					Contact.sortByPinyinName(contacts);
					buildSections(contacts, sections);
				}
			} else {
				ArrayList<DepartObj> departs = getDepartsByParent(nDepartId);
				Contact.sortDepartByWeight(departs);

				if (departs.size() > 0) {
					ContactSection sDepart = ContactSection.create("子部门", true);
					sDepart.contacts.addAll(departs);
					sections.add(sDepart);
				}

				if (expand) {
					ArrayList<UserObj> contacts = getUsersByIds(getMemberIds(nDepartId));
					Contact.sortByPinyinName(contacts);
					ContactSection sMember = ContactSection.create("人员", true);
					sMember.contacts.addAll(contacts);
					sections.add(sMember);
				}
			}
		}

		return sections;
	}

	/**
	 * Replaces the entry for c's id in the map only; the typed lists change at the next
	 * rebuildLists.
	 */
	public void updateContact(Contact c) {
		if (c == null) {
			return;
		}

		synchronized (this) {
			contacts.put(c.getId(), c);
		}

		notifyChanged();
	}

    /**
     * Lists users with an email, always hiding deleted ones. Blocked and unactivated users are
     * shown only to admins, and only when apply is false.
     */
    public ArrayList<ContactSection> getUserSections(long nDepartId, boolean apply, boolean expand) {
        ArrayList<ContactSection> sections = new ArrayList<>();

        if (!hasMultipleContacts()) {
            syncFromServer();
            return sections;
        }

        boolean filterBlocked = true;
        boolean filterUnactivated = true;

        if (Account.getInstance().isAdmin() && !apply) {
            filterBlocked = false;
            filterUnactivated = false;
        }

        ArrayList<UserObj> users = getUsersWithEmail(true, filterBlocked, filterUnactivated);
        buildSections(users, sections);

        return sections;
    }

	/**
	 * An absent or empty stored version reads as "0".
	 */
	String getVersion() {
		String init = SimplePrefences.getString("ContactVer_v12" + userId + "_" + getOrgIdLong());
		init = TextUtils.isEmpty(init) ? "0" : init;
		return init;
	}

	/**
	 * Production and other environments use different file names, and each account and
	 * organization has its own file.
	 */
	String getDbFileName() {
		if (NetConstants.isProduction()) {
			return "contact_" + userId + "_" + getOrgIdLong() + "_v8.db";
		} else {
			return "contact_" + userId + "_" + getOrgIdLong() + "_v8d.db";
		}
	}

	/**
	 * Every book change refreshes the signed-in user's profile from the book.
	 */
	public void onEvent(OnContactBookChanged e) {
		syncProfile();
	}
}
