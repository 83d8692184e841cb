package com.pelvara.oa.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.oa.AppSettings;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.crm.event.FetchCrmDataEvent;
import com.pelvara.oa.crm.event.FetchMyCustomersEvent;
import com.pelvara.oa.crm.event.FetchSubCustomersEvent;
import com.pelvara.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.oa.crm.event.OnSubCustomerChangedEvent;
import com.pelvara.oa.crm.event.OnSubOpportunityChangeEvent;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.net.CrmNet.AllCustomerListApi;
import com.pelvara.oa.net.CrmNet.CustomerListApi;
import com.pelvara.oa.net.CrmNet.EntitySyncApi;
import com.pelvara.oa.net.CrmNet.EntitySyncResponse;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The CRM customers of the signed-in user, kept in memory and in a JSON file per user
 * (files/crm/customers_&lt;uid&gt;.json):
 * <ul>
 * <li>my customers ("customer/my": the ones I own or follow jointly, isJoint 1),</li>
 * <li>my subordinates' customers ("customer/all"),</li>
 * <li>the opportunities of my customers ("crm/entity/sync", for the sales funnel).</li>
 * </ul>
 * The getters never touch the network: they answer from memory (read from the file the first
 * time) and, once per process, start a refresh in the background; a refresh posts
 * OnMyCustomerChangedEvent / OnSubCustomerChangedEvent / OnSubOpportunityChangeEvent when done.
 * FetchCrmDataEvent (and FetchMyCustomersEvent, FetchSubCustomersEvent) start a refresh too.
 * {@link #refreshSync()} fetches at once, for background threads.
 * <p>
 * List modes of the customer screens: 0 and 1 all my customers, 2 the ones I own, 3 the ones I
 * follow jointly, 4 my subordinates' customers.
 */
public class CustomerManager {

    public static final int MODE_ALL = 0;
    public static final int MODE_MINE = 1;
    public static final int MODE_OWNED = 2;
    public static final int MODE_JOINT = 3;
    public static final int MODE_SUBORDINATES = 4;

    private static final int PAGE = 500;
    private static CustomerManager instance;

    private final Gson gson = new Gson();
    private final Object lock = new Object();
    private String userId;
    private List<CustomerModel> myCustomers = new ArrayList<CustomerModel>();
    private List<CustomerModel> subCustomers = new ArrayList<CustomerModel>();
    private List<OpportunityModel> opportunities = new ArrayList<OpportunityModel>();
    private boolean loaded;
    private volatile boolean refreshed;
    private volatile boolean refreshing;
    private boolean refreshStarted;

    public static synchronized CustomerManager getInstance() {
        if (instance == null) {
            instance = new CustomerManager();
            try {
                EventBus.getDefault().register(instance);
            } catch (RuntimeException e) {
                AppLogger.e("CustomerManager", "register: " + e);
            }
        }
        return instance;
    }

    private CustomerManager() {
    }

    private static Context context() {
        return PelvaraOAApplication.getContext();
    }

    private static String currentUserId() {
        Context context = context();
        String id = context == null ? null : AppSettings.getUserId(context);
        return id == null ? "" : id;
    }

    /** Reads the stored lists once per signed-in user; a user change drops the others' lists. */
    private void ensureLoaded() {
        boolean startRefresh;
        synchronized (lock) {
            ensureLoadedQuietly();
            startRefresh = !refreshStarted;
            refreshStarted = true;
        }
        if (startRefresh) {
            refreshAsync();
        }
    }

    // ---- events ----

    public void onEventBackgroundThread(FetchCrmDataEvent event) {
        refreshSync();
    }

    public void onEventBackgroundThread(FetchMyCustomersEvent event) {
        refreshSync();
    }

    public void onEventBackgroundThread(FetchSubCustomersEvent event) {
        refreshSync();
    }

    // ---- refreshing ----

    /** Starts a refresh on a background thread unless one is running. */
    public void refreshAsync() {
        if (refreshing) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshSync();
            }
        }, "crm-customers").start();
    }

    /**
     * Fetches my customers, my subordinates' customers and my opportunities now (not on the main
     * thread), stores them and posts the change events. A list whose request fails keeps its old
     * content.
     */
    public void refreshSync() {
        synchronized (lock) {
            if (refreshing) {
                return;
            }
            refreshing = true;
        }
        try {
            ensureLoadedQuietly();
            List<CustomerModel> mine = fetchMine();
            List<CustomerModel> subs = fetchSubordinates();
            List<OpportunityModel> opps = fetchOpportunities();
            synchronized (lock) {
                if (mine != null) {
                    myCustomers = mine;
                }
                if (subs != null) {
                    subCustomers = subs;
                }
                if (opps != null) {
                    opportunities = opps;
                }
                refreshed = true;
                writeStore(userId);
            }
            EventBus bus = EventBus.getDefault();
            if (mine != null) {
                bus.post(new OnMyCustomerChangedEvent());
            }
            if (subs != null) {
                bus.post(new OnSubCustomerChangedEvent());
            }
            if (opps != null) {
                bus.post(new OnSubOpportunityChangeEvent());
            }
        } catch (RuntimeException e) {
            AppLogger.e("CustomerManager", "refresh failed: " + e);
        } finally {
            refreshing = false;
        }
    }

    private void ensureLoadedQuietly() {
        String uid = currentUserId();
        synchronized (lock) {
            if (!loaded || !TextUtils.equals(uid, userId)) {
                userId = uid;
                loaded = true;
                refreshed = false;
                refreshStarted = false;
                Store store = readStore(uid);
                myCustomers = store.my != null ? store.my : new ArrayList<CustomerModel>();
                subCustomers = store.sub != null ? store.sub : new ArrayList<CustomerModel>();
                opportunities = store.opportunities != null ? store.opportunities : new ArrayList<OpportunityModel>();
            }
        }
    }

    private static List<CustomerModel> fetchMine() {
        List<CustomerModel> all = new ArrayList<CustomerModel>();
        for (int offset = 0; ; offset += PAGE) {
            CustomerListApi api = new CustomerListApi(String.valueOf(offset), String.valueOf(PAGE));
            BasicResponse response = new PelvaraSyncRestClient().executeSync(api);
            if (!(response instanceof CustomerListApi.GetAllCustomerInfoAPIResponse) || response.status != 0) {
                return null;
            }
            List<CustomerModel> page = ((CustomerListApi.GetAllCustomerInfoAPIResponse) response).customerList;
            all.addAll(page);
            if (page.size() < PAGE) {
                return all;
            }
        }
    }

    private static List<CustomerModel> fetchSubordinates() {
        List<CustomerModel> all = new ArrayList<CustomerModel>();
        for (int offset = 0; ; offset += PAGE) {
            AllCustomerListApi api = new AllCustomerListApi(String.valueOf(offset), String.valueOf(PAGE));
            BasicResponse response = new PelvaraSyncRestClient().executeSync(api);
            if (!(response instanceof AllCustomerListApi.GetSubordinatesCustomerInfoAPIResponse) || response.status != 0) {
                return null;
            }
            List<CustomerModel> page = ((AllCustomerListApi.GetSubordinatesCustomerInfoAPIResponse) response).customerList;
            all.addAll(page);
            if (page.size() < PAGE) {
                return all;
            }
        }
    }

    /** All my opportunities (a sync from version 0); changesType 3 marks a deleted one. */
    private static List<OpportunityModel> fetchOpportunities() {
        EntitySyncApi api = new EntitySyncApi(-1, -1, 0);
        BasicResponse response = new PelvaraSyncRestClient().executeSync(api);
        if (!(response instanceof EntitySyncResponse) || response.status != 0) {
            return null;
        }
        Map<Long, OpportunityModel> byId = new LinkedHashMap<Long, OpportunityModel>();
        for (OpportunityModel model : ((EntitySyncResponse) response).mOpportunities) {
            if (model == null) {
                continue;
            }
            if (model.changesType == 3) {
                byId.remove(model.getId());
            } else {
                byId.put(model.getId(), model);
            }
        }
        return new ArrayList<OpportunityModel>(byId.values());
    }

    // ---- storage ----

    private static final class Store {
        List<CustomerModel> my;
        List<CustomerModel> sub;
        List<OpportunityModel> opportunities;
    }

    private static File storeFile(String uid) {
        Context context = context();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "crm");
        dir.mkdirs();
        return new File(dir, "customers_" + (TextUtils.isEmpty(uid) ? "0" : uid) + ".json");
    }

    private Store readStore(String uid) {
        File file = storeFile(uid);
        if (file == null || !file.exists()) {
            return new Store();
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            Type type = new TypeToken<Store>() {
            }.getType();
            Store store = gson.fromJson(reader, type);
            return store != null ? store : new Store();
        } catch (Exception e) {
            AppLogger.e("CustomerManager", "read cache: " + e);
            return new Store();
        } finally {
            closeQuietly(reader);
        }
    }

    private void writeStore(String uid) {
        File file = storeFile(uid);
        if (file == null) {
            return;
        }
        Store store = new Store();
        store.my = myCustomers;
        store.sub = subCustomers;
        store.opportunities = opportunities;
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            gson.toJson(store, writer);
        } catch (IOException e) {
            AppLogger.e("CustomerManager", "write cache: " + e);
        } finally {
            closeQuietly(writer);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /** Forgets every list of the signed-in user (sign-out, company switch) and deletes its file. */
    public void clear() {
        synchronized (lock) {
            File file = storeFile(userId);
            if (file != null) {
                file.delete();
            }
            myCustomers = new ArrayList<CustomerModel>();
            subCustomers = new ArrayList<CustomerModel>();
            opportunities = new ArrayList<OpportunityModel>();
            loaded = false;
            refreshed = false;
            refreshStarted = false;
        }
    }

    // ---- lists ----

    /** A copy of my customers (owned or jointly followed). */
    public List<CustomerModel> getMyCustomers() {
        ensureLoaded();
        synchronized (lock) {
            return new ArrayList<CustomerModel>(myCustomers);
        }
    }

    /** A copy of my subordinates' customers. */
    public List<CustomerModel> getSubCustomers() {
        ensureLoaded();
        synchronized (lock) {
            return new ArrayList<CustomerModel>(subCustomers);
        }
    }

    /** A copy of my opportunities. */
    public List<OpportunityModel> getOpportunities() {
        ensureLoaded();
        synchronized (lock) {
            return new ArrayList<OpportunityModel>(opportunities);
        }
    }

    /** The customers of a list mode (see the class comment). */
    public List<CustomerModel> getCustomers(int mode) {
        switch (mode) {
            case MODE_SUBORDINATES:
                return getSubCustomers();
            case MODE_OWNED: {
                List<CustomerModel> result = new ArrayList<CustomerModel>();
                String me = currentUserId();
                for (CustomerModel customer : getMyCustomers()) {
                    if (me.equals(Integer.toString(customer.getOwner()))) {
                        result.add(customer);
                    }
                }
                return result;
            }
            case MODE_JOINT: {
                List<CustomerModel> result = new ArrayList<CustomerModel>();
                String me = currentUserId();
                for (CustomerModel customer : getMyCustomers()) {
                    if (customer.isJoint == 1 || !me.equals(Integer.toString(customer.getOwner()))) {
                        result.add(customer);
                    }
                }
                return result;
            }
            default:
                return getMyCustomers();
        }
    }

    /**
     * The customers a search screen offers for a type: 4 my subordinates', 2 and 3 as the list
     * modes, 1 mine, and 0 (or any other) mine and my subordinates' together.
     */
    public List<CustomerModel> getCustomersByType(int type) {
        if (type >= MODE_MINE && type <= MODE_SUBORDINATES) {
            return getCustomers(type);
        }
        List<CustomerModel> result = getMyCustomers();
        for (CustomerModel customer : getSubCustomers()) {
            if (find(result, customer.getId()) == null) {
                result.add(customer);
            }
        }
        return result;
    }

    /** Number of customers per status id among the customers of a list mode. */
    public SparseIntArray getStatusCounts(int mode) {
        SparseIntArray counts = new SparseIntArray();
        for (CustomerModel customer : getCustomers(mode)) {
            counts.put(customer.getStatus(), counts.get(customer.getStatus(), 0) + 1);
        }
        return counts;
    }

    // ---- single customers ----

    private static CustomerModel find(List<CustomerModel> list, long id) {
        for (CustomerModel customer : list) {
            if (customer != null && customer.getId() == id) {
                return customer;
            }
        }
        return null;
    }

    public CustomerModel getMyCustomer(long id) {
        ensureLoaded();
        synchronized (lock) {
            return find(myCustomers, id);
        }
    }

    public CustomerModel getSubCustomer(long id) {
        ensureLoaded();
        synchronized (lock) {
            return find(subCustomers, id);
        }
    }

    public CustomerModel findMyCustomer(long id) {
        return getMyCustomer(id);
    }

    public CustomerModel findSubCustomer(long id) {
        return getSubCustomer(id);
    }

    /** Mine first, then my subordinates'; null when neither list has it. */
    public CustomerModel getCustomer(long id) {
        CustomerModel customer = getMyCustomer(id);
        return customer != null ? customer : getSubCustomer(id);
    }

    public CustomerModel getCustomerById(long id) {
        return getCustomer(id);
    }

    /** As getCustomerById, from memory only (no first read of the stored lists). */
    public CustomerModel getCachedCustomerById(long id) {
        synchronized (lock) {
            CustomerModel customer = find(myCustomers, id);
            return customer != null ? customer : find(subCustomers, id);
        }
    }

    /**
     * My customers whose name contains the text (ignoring case), those with exactly that name
     * first; with a user id only the ones that user owns or follows jointly.
     */
    public ArrayList<CustomerModel> searchCustomersByName(String name, Integer userId) {
        ArrayList<CustomerModel> exact = new ArrayList<CustomerModel>();
        ArrayList<CustomerModel> partial = new ArrayList<CustomerModel>();
        if (TextUtils.isEmpty(name)) {
            return exact;
        }
        String lower = name.toLowerCase();
        for (CustomerModel customer : getMyCustomers()) {
            if (userId != null && customer.getOwner() != userId && customer.isJoint != 1) {
                continue;
            }
            String customerName = customer.getName();
            if (customerName == null) {
                continue;
            }
            if (customerName.equalsIgnoreCase(name)) {
                exact.add(customer);
            } else if (customerName.toLowerCase().contains(lower)) {
                partial.add(customer);
            }
        }
        exact.addAll(partial);
        return exact;
    }

    // ---- changes made by the screens ----

    /** Adds or replaces a customer of mine (after creating, loading or editing it). */
    public void putMyCustomer(CustomerModel customer) {
        if (customer == null) {
            return;
        }
        ensureLoaded();
        synchronized (lock) {
            CustomerModel old = find(myCustomers, customer.getId());
            if (old != null) {
                myCustomers.set(myCustomers.indexOf(old), customer);
            } else {
                myCustomers.add(0, customer);
            }
            writeStore(userId);
        }
        EventBus.getDefault().post(new OnMyCustomerChangedEvent());
    }

    public int getMyCustomerCount() {
        return getMyCustomers().size();
    }

    public int getSubCustomerCount() {
        return getSubCustomers().size();
    }

    /** Whether the lists were fetched from the server in this process. */
    public boolean isRefreshed() {
        return refreshed;
    }
}
