/*
 * Keeps the company's customer statuses, sources, levels and categories in one Dicts object that
 * every getter shares, read lazily from ConfigStore and replaced by server fetches. Each getter
 * goes through dicts(), which reads the stored JSON on first use and starts one background
 * fetchSync; the two event handlers call fetchSync directly. Only one fetch runs at a time, and
 * its lists are kept only if clear() has not run since it started. Lists are handed out as copies,
 * and single lookups return made-up items instead of null.
 */
package com.pelvara.oa.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.oa.chat.ConfigStore;
import com.pelvara.oa.crm.event.FetchCrmDataEvent;
import com.pelvara.oa.crm.event.FetchCustomerDictsEvent;
import com.pelvara.oa.crm.event.OnCustomerDictsChangedEvent;
import com.pelvara.oa.model.CrmModel.DictItem;
import com.pelvara.oa.net.CrmNet.CustomerDictApi;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The CRM dictionaries of the company: customer statuses, sources, levels and categories. They
 * are kept in ConfigStore ("customer_dicts", with the server's version under "customer_dict" and
 * the default status under "customer_status_default") and fetched again ("customer/dict") once per
 * process and on FetchCrmDataEvent / FetchCustomerDictsEvent; a fetch that brings lists posts
 * OnCustomerDictsChangedEvent. The single-item getters never answer null: an unknown id gives the
 * item {@link #UNKNOWN_ID} "未知" (0 for "none" gives "无" with id -1).
 */
public class CustomerStatusManager {

    public static final int UNKNOWN_ID = 0;
    private static final String KEY_DICTS = "customer_dicts";
    private static final String KEY_VERSION = "customer_dict";
    private static final String KEY_DEFAULT_STATUS = "customer_status_default";

    private static CustomerStatusManager instance;

    private final Gson gson = new Gson();
    /**
     * Null until the first getter or fetch reads it from ConfigStore; afterwards always a Dicts
     * object, which fetchSync or clear replaces as a whole.
     */
    private Dicts dicts;
    private volatile boolean fetchStarted;
    private volatile boolean fetching;
    /**
     * Raised by clear(); a fetch that started under an older value throws its answer away.
     */
    private int generation;

    /**
     * Gson writes and reads this shape by field name, so renaming a field makes the stored JSON
     * load with that list empty.
     */
    private static final class Dicts {
        List<DictItem> status = new ArrayList<DictItem>();
        List<DictItem> source = new ArrayList<DictItem>();
        List<DictItem> level = new ArrayList<DictItem>();
        List<DictItem> category = new ArrayList<DictItem>();
    }

    public static synchronized CustomerStatusManager getInstance() {
        if (instance == null) {
            instance = new CustomerStatusManager();
            try {
                // A failed registration is only logged: the instance is still returned, but the
                // fetch events will not reach it.
                EventBus.getDefault().register(instance);
            } catch (RuntimeException e) {
                AppLogger.e("CustomerStatusManager", "register: " + e);
            }
        }
        return instance;
    }

    private CustomerStatusManager() {
    }

    public void onEventBackgroundThread(FetchCrmDataEvent event) {
        fetchSync();
    }

    public void onEventBackgroundThread(FetchCustomerDictsEvent event) {
        fetchSync();
    }

    private synchronized Dicts dicts() {
        if (dicts == null) {
            dicts = read();
        }
        // The first getter call starts the only automatic fetch; it happens again only after
        // clear() resets the flag.
        if (!fetchStarted) {
            fetchStarted = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchSync();
                }
            }, "crm-dicts").start();
        }
        return dicts;
    }

    private Dicts read() {
        try {
            String json = ConfigStore.getInstance().get(KEY_DICTS);
            // Null, empty (as clear() stores) or unparseable JSON all yield empty lists rather
            // than an exception.
            if (json != null && json.length() > 0) {
                Dicts stored = gson.fromJson(json, new TypeToken<Dicts>() {
                }.getType());
                if (stored != null) {
                    return stored;
                }
            }
        } catch (RuntimeException e) {
            AppLogger.e("CustomerStatusManager", "read: " + e);
        }
        return new Dicts();
    }

    /** Fetches the dictionaries now (not on the main thread). */
    public void fetchSync() {
        final int gen;
        synchronized (this) {
            // A second caller returns at once while a fetch runs, so it neither waits for nor sees
            // that fetch's result.
            if (fetching) {
                return;
            }
            fetching = true;
            // Captured under the lock so it matches the lists at the start of the fetch.
            gen = generation;
        }
        try {
            ConfigStore store = ConfigStore.getInstance();
            synchronized (this) {
                if (dicts == null) {
                    dicts = read();
                }
                // With no statuses held, the stored version is set to "0" before the request is
                // built.
                if (dicts.status.isEmpty()) {
                    store.put(KEY_VERSION, "0");
                }
            }
            CustomerDictApi api = new CustomerDictApi();
            BasicResponse response = new PelvaraSyncRestClient().executeSync(api);
            if (!(response instanceof CustomerDictApi.GetAllDictResponse) || response.status != 0) {
                // A failed request keeps the current lists and posts no event; returning from here
                // still runs the finally block that clears the fetching flag.
                return;
            }
            CustomerDictApi.GetAllDictResponse answer = (CustomerDictApi.GetAllDictResponse) response;
            // An answer with all four lists empty is treated like a failure, so held dictionaries
            // are never replaced by nothing.
            if (answer.statusList.isEmpty() && answer.sourceList.isEmpty() && answer.levelList.isEmpty()
                    && answer.categoryList.isEmpty()) {
                return;
            }
            Dicts fresh = new Dicts();
            fresh.status = new ArrayList<DictItem>(answer.statusList);
            fresh.source = new ArrayList<DictItem>(answer.sourceList);
            fresh.level = new ArrayList<DictItem>(answer.levelList);
            fresh.category = new ArrayList<DictItem>(answer.categoryList);
            synchronized (this) {
                // If clear() ran during the request, the answer belongs to the previous company
                // and is dropped without touching memory or ConfigStore.
                if (gen != generation) {
                    return;
                }
                dicts = fresh;
                store.put(KEY_DICTS, gson.toJson(fresh));
                store.put(KEY_VERSION, String.valueOf(answer.version));
                store.putInt(KEY_DEFAULT_STATUS, answer.statusDefault);
            }
            // Posted outside the lock, so subscribers can call the getters without blocking on
            // this object.
            EventBus.getDefault().post(new OnCustomerDictsChangedEvent());
        } catch (RuntimeException e) {
            AppLogger.e("CustomerStatusManager", "fetch failed: " + e);
        } finally {
            fetching = false;
        }
    }

    /** Forgets the dictionaries (company switch). */
    public synchronized void clear() {
        dicts = new Dicts();
        // Bumping the generation discards any fetch already in flight, and resetting fetchStarted
        // makes the next getter fetch the new company's lists.
        generation++;
        fetchStarted = false;
        ConfigStore store = ConfigStore.getInstance();
        store.put(KEY_DICTS, "");
        store.put(KEY_VERSION, "0");
    }

    // ---- lists (copies) ----

    public List<DictItem> getStatuses() {
        // A copy, so callers may add or remove items without changing the shared lists.
        return new ArrayList<DictItem>(dicts().status);
    }

    public List<DictItem> getStatusDicts() {
        return getStatuses();
    }

    /** The statuses and a last "未知" item (id {@link #UNKNOWN_ID}) for customers of other statuses. */
    public List<DictItem> getStatusesWithUnknown() {
        List<DictItem> list = getStatuses();
        // Appended to the copy only, so the stored statuses never contain the unknown item.
        list.add(unknown());
        return list;
    }

    /** The statuses as lists of customers with statuses outside the dictionary show them. */
    public List<DictItem> getOldStatusDicts() {
        return getStatusesWithUnknown();
    }

    public List<DictItem> getSources() {
        return new ArrayList<DictItem>(dicts().source);
    }

    public List<DictItem> getLevels() {
        return new ArrayList<DictItem>(dicts().level);
    }

    public List<DictItem> getCategories() {
        return new ArrayList<DictItem>(dicts().category);
    }

    // ---- single items (never null) ----

    private static DictItem unknown() {
        return new DictItem("未知", UNKNOWN_ID);
    }

    private static DictItem none() {
        return new DictItem("无", -1);
    }

    private static DictItem find(List<DictItem> list, int id, boolean unknownIfMissing) {
        for (DictItem item : list) {
            if (item != null && item.getId() == id) {
                return item;
            }
        }
        // Statuses always fall back to the unknown item; the other dictionaries give the none item
        // for id 0. For example, a missing source 0 yields none (id -1), while a missing source 7
        // or status 0 yields unknown (id 0).
        return unknownIfMissing || id != 0 ? unknown() : none();
    }

    public DictItem getStatus(int id) {
        // The first item with a matching id wins, so a dictionary entry with id 0 is returned
        // instead of the fallback.
        return find(dicts().status, id, true);
    }

    public DictItem getStatusItem(int id) {
        return getStatus(id);
    }

    public DictItem getSourceItem(int id) {
        return find(dicts().source, id, false);
    }

    public DictItem getCategoryItem(int id) {
        return find(dicts().category, id, false);
    }

    public DictItem getLevelItem(int id) {
        return find(dicts().level, id, false);
    }
}
