/*
 * Downloads CRM dictionary data from the server and stores it locally. fetchAll runs at most once
 * until shouldFetch is set again, which refresh and any connectivity change do, and it starts both
 * the customer dictionary request and the opportunity rule request. A customer dictionary response
 * is saved only when its version is newer than the stored one. The save runs on a background task,
 * and the change events are posted on the UI thread only if it succeeds. The singleton registers
 * on the default EventBus so that fetch events can trigger these requests.
 */
package com.pelvara.app.oa.crm.db;

import bolts.Continuation;
import bolts.Task;

import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.event.FetchCrmDataEvent;
import com.pelvara.app.oa.crm.event.FetchCustomerDictsEvent;
import com.pelvara.app.oa.crm.event.OnCustomerDictsChangedEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnSyncAllDataEvent;
import com.pelvara.app.oa.crm.model.CustomerDictResponseModel;
import com.pelvara.lib.sdk.listener.receiver.event.OnConnectivityChangeEvent;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Callable;

public final class CrmDataFetcher {
    public static volatile CrmDataFetcher instance;

    private boolean shouldFetch = true;

    private CrmDataFetcher() {
        EventBus.getDefault().register(this);
    }

    // 获取客户字典数据
    private void fetchCustomerDicts() {
        // A stored status default of "0" forces the stored dictionary version to "0", so the next
        // response with any positive version gets saved. getVersion also yields "0" when no row
        // exists, so a fresh database takes this path too.
        if ("0".equals(SyncVersionManager.getInstance().getVersion("customer_status_default"))) {
            SyncVersionManager.getInstance().saveVersion("customer_dict", "0");
        }
        CustomerApiController.getCustomerDict(App.context,
                new CustomerApiController.CustomerApiCallback() {
                    @Override
                    public void onError(String error) {
                        App.showToast(error);
                    }

                    @Override
                    public void onResult(Object... response) {
                        CustomerDictResponseModel data = (CustomerDictResponseModel) response[0];
                        // The stored text is parsed to a long: with "5" stored, a response version
                        // of 6 triggers a save, while 5 does not.
                        long version = StringUtils.toLong(SyncVersionManager
                                .getInstance().getVersion("customer_dict"));
                        if (data.version > version)
                            saveDicts(data);
                        // This event is posted whether or not anything was saved, and without
                        // waiting for the background save.
                        EventBus.getDefault().post(new OnSyncAllDataEvent(2));
                    }
                });
    }

    private void fetchOpportunityDicts() {
        OpportunityApiController.getFeedRule(App.context,
                new OpportunityApiController.OpportunityApiCallback() {
                    @Override
                    public void onFailed(String error) {
                        App.showToast(error);
                    }

                    @Override
                    public void onSuccess(Object info) {

                    }
                });
    }

    public static CrmDataFetcher getInstance() {
        if (instance == null) {
            synchronized (CrmDataFetcher.class) {
                if (instance == null) {
                    instance = new CrmDataFetcher();
                }
            }
        }
        return instance;
    }

    private void saveDicts(final CustomerDictResponseModel dicts) {
        // The writes run off the UI thread; any exception makes the task return false, and then no
        // change events are posted.
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    SyncVersionManager.getInstance().saveVersion("customer_status_default",
                            String.valueOf(dicts.statusDefault));
                    SyncVersionManager.getInstance().saveVersion("customer_dict",
                            String.valueOf(dicts.version));
                    SyncVersionManager.getInstance().saveVersion("customer_category_name",
                            dicts.categoryName);
                    SyncVersionManager.getInstance().saveVersion("customer_level_name",
                            dicts.levelName);
                    SyncVersionManager.getInstance().saveVersion("customer_status_name",
                            dicts.statusName);
                    SyncVersionManager.getInstance().saveVersion("customer_source_name",
                            dicts.sourceName);
                    CustomerDictsManager customerDictsManager = CustomerDictsManager
                            .getInstance();
                    // All rows are deleted first, then one row is rewritten for each of the
                    // dictionary ids 0 to 3.
                    customerDictsManager.clearCache();
                    customerDictsManager.saveLevels(dicts.levelList);
                    customerDictsManager.saveSources(dicts.sourceList);
                    customerDictsManager.saveCategories(dicts.categoryList);
                    customerDictsManager.saveStatuses(dicts.statusList);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                // The result is the boolean returned by the background call; false means the save
                // threw.
                if (task.getResult()) {
                    // CustomerDictsManager handles this event by dropping its cached lists and
                    // reloading them from the rows just written.
                    EventBus.getDefault().post(new OnCustomerDictsChangedEvent());
                    EventBus.getDefault().post(new OnMyCustomerChangedEvent());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void clear() {

    }

    public void fetchAll() {
        if (shouldFetch) {
            // The flag is cleared before the requests start, so repeated calls do nothing until
            // refresh or a connectivity change sets it again.
            shouldFetch = false;
            fetchCustomerDicts();
            fetchOpportunityDicts();
        }
    }

    public void refresh() {
        shouldFetch = true;
        fetchAll();
    }

    public void onEventMainThread(OnConnectivityChangeEvent event) {
        // This only re-arms fetching; the next fetchAll, whether direct or from a
        // FetchCrmDataEvent, does the work.
        shouldFetch = true;
    }

    public void onEventMainThread(FetchCrmDataEvent event) {
        fetchAll();
    }

    public void onEventMainThread(FetchCustomerDictsEvent event) {
        // This bypasses shouldFetch, so each event sends the customer dictionary request.
        fetchCustomerDicts();
    }
}
