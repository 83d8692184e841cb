/*
 * Reads and writes the four customer dictionaries, stored as customer_dicts rows with id 0 for
 * levels, 1 for sources, 2 for categories and 3 for statuses. Each list is kept in memory after it
 * is read. The getters reload a list whenever its cache is null or empty, and the lookups resolve
 * an id against those lists. Saving writes straight to the table and leaves the caches alone; the
 * OnCustomerDictsChangedEvent posted after a successful save is what replaces them. The
 * constructor loads all four lists and registers on EventBus, and resetInstance unregisters it.
 */
package com.pelvara.app.oa.crm.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.app.oa.crm.event.OnCustomerDictsChangedEvent;
import com.pelvara.app.oa.crm.model.DBDicts;
import com.pelvara.app.oa.crm.model.DictItem;
import com.tencent.wcdb.Cursor;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CustomerDictsManager extends CRMDaoManager<DBDicts> {

    private static volatile CustomerDictsManager instance;

    private List<DictItem> levelItems, sourceItems, categoryItems, statusItems;

    private CustomerDictsManager() {
        statusItems = getStatusItems();
        levelItems = getLevelItems();
        categoryItems = getCategoryItems();
        sourceItems = getSourceItems();
        EventBus.getDefault().register(this);
    }

    private DictItem resolveItem(List<DictItem> items, int id,
                                 DictItem newInstance) {
        // Ids below 1 are treated as 1, so 0 or -5 resolve to the item with id 1.
        if (id < 1) {
            id = 1;
        }
        // The result is a new item carrying only the id and the matched name, so callers never
        // receive the cached instance.
        DictItem resultItem = new DictItem(id);
        boolean found = false;
        // The do-while(false) runs once, and each miss breaks out to the fallback below.
        do {
            if (items == null || items.isEmpty()) {
                break;
            }
            for (DictItem item : items) {
                if (item.getId() == id) {
                    found = true;
                    resultItem.setName(item.getName());
                    break;
                }
            }
            if (!found) {
                break;
            }
            // A match whose name is empty counts as a miss.
            if (!TextUtils.isEmpty(resultItem.getName())) {
                return resultItem;
            }
        } while (false);
        // When a fallback is given, every miss returns it: getStatusOrUnknown(7) with no status 7
        // returns the unknown-status item with id -1.
        if (newInstance != null) {
            return newInstance;
        }
        // Without a fallback, a miss keeps the clamped id and an empty name instead of null, so
        // getLevel(0) with no level 1 gives id 1 and an empty name.
        if (TextUtils.isEmpty(resultItem.getName())) {
            resultItem.setName("");
        }
        return resultItem;
    }

    private List<DictItem> loadItems(int id) {
        DBDicts dicts = queryOne("id=?", new String[]{id + ""});
        // A missing row yields a new empty list; because the getters treat empty as not loaded,
        // they query the table again on the next call.
        return dicts == null ? new ArrayList<DictItem>() : dicts.items;
    }

    @Override
    public DBDicts fromCursor(Cursor cursor) {
        return DBDicts.builder(cursor);
    }

    public static CustomerDictsManager getInstance() {
        if (instance == null) {
            synchronized (CustomerDictsManager.class) {
                if (instance == null)
                    instance = new CustomerDictsManager();
            }
        }
        return instance;
    }

    private void saveItems(int id, List<DictItem> items) {
        replace(new DBDicts(id, items));
    }

    @Override
    public ContentValues toContentValues(DBDicts model) {
        return DBDicts.change2ContentValues(model);
    }

    @Override
    public String getTableName() {
        return "customer_dicts";
    }

    public DictItem getCategory(int id) {
        return resolveItem(getCategoryItems(), id, null);
    }

    // 客户字典缓存取消的通知
    public void onEventMainThread(OnCustomerDictsChangedEvent event) {
        // The getters hand out the cached lists themselves, so the fields are dropped rather than
        // cleared, leaving lists callers still hold intact.
        if (statusItems != null) {
            statusItems = null;
        }
        if (levelItems != null) {
            levelItems = null;
        }
        if (categoryItems != null) {
            categoryItems = null;
        }
        if (sourceItems != null) {
            sourceItems = null;
        }
        // Each getter now sees a null field and queries the table again, which picks up whatever
        // the save wrote.
        statusItems = getStatusItems();
        levelItems = getLevelItems();
        categoryItems = getCategoryItems();
        sourceItems = getSourceItems();
    }

    public List<DictItem> getCategoryItems() {
        if (categoryItems == null || categoryItems.isEmpty())
            categoryItems = loadItems(2);
        return categoryItems;
    }

    public List<DictItem> getLevelItems() {
        if (levelItems == null || levelItems.isEmpty())
            levelItems = loadItems(0);
        return levelItems;
    }

    public DictItem getLevel(int id) {
        return resolveItem(getLevelItems(), id, null);
    }

    public List<DictItem> getSourceItems() {
        if (sourceItems == null || sourceItems.isEmpty())
            sourceItems = loadItems(1);
        return sourceItems;
    }

    public DictItem getSource(int id) {
        return resolveItem(getSourceItems(), id, null);
    }

    public List<DictItem> getStatusItems() {
        if (statusItems == null || statusItems.isEmpty())
            statusItems = loadItems(3);
        return statusItems;
    }

    public DictItem getStatusOrUnknown(int id) {
        return resolveItem(getStatusItems(), id, new DictItem("未知状态", -1));
    }

    public List<DictItem> getStatusItemsWithUnknown() {
        // The cached list is copied before the unknown entry is appended, so that entry never
        // enters the cache.
        List<DictItem> items = new ArrayList<>(getStatusItems());
        items.add(new DictItem("未知状态", -1));
        return items;
    }

    public void saveCategories(List<DictItem> items) {
        saveItems(2, items);
    }

    public void saveLevels(List<DictItem> items) {
        saveItems(0, items);
    }

    public void saveSources(List<DictItem> items) {
        saveItems(1, items);
    }

    public void saveStatuses(List<DictItem> items) {
        saveItems(3, items);
    }

    public void clearCache() {
        // This deletes every row of customer_dicts, but the in-memory lists stay until the next
        // change event replaces them.
        deleteAll();
    }

    @Override
    public void resetInstance() {
        // Unregistering keeps the dropped instance from reacting to later change events after
        // release.
        EventBus.getDefault().unregister(this);
        instance = null;
    }
}
