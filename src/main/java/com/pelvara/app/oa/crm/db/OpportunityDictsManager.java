/*
 * Stores and reads the opportunity dictionary rows in opportunity_dicts. Each save method replaces
 * a whole row by its id, and getStage resolves a single stage id to an item. The only state is the
 * singleton reference, so resetInstance just drops it.
 */
package com.pelvara.app.oa.crm.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.app.oa.crm.model.DBDicts;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Opportunity dictionaries, row 0 stages, row 1 types and row 2 levels; unlike the customer
 * manager it keeps no cache, so every getter reads the database.
 */
public class OpportunityDictsManager extends CRMDaoManager<DBDicts> {

    private static volatile OpportunityDictsManager instance;

    private OpportunityDictsManager() {

    }

    public static OpportunityDictsManager getInstance() {
        if (instance == null) {
            synchronized (OpportunityDictsManager.class) {
                if (instance == null)
                    instance = new OpportunityDictsManager();
            }
        }
        return instance;
    }

    private void saveItems(int id, List<DictItem> items) {
        replace(new DBDicts(id, items));
    }

    private DictItem resolveItem(List<DictItem> items, int id) {
        // A null result, as opposed to a copy, marks that no match was found.
        DictItem resultItem = null;
        do {
            if (ArrayUtils.isNotEmpty(items)) {
                for (DictItem item : items) {
                    if (item.getId() == id) {
                        // The match is copied, so callers can change the returned item without
                        // touching the list read from the table.
                        resultItem = item.copy();
                        break;
                    }
                }
                if (resultItem == null) {
                    break;
                }
                // A match whose name is null or empty falls through and comes back with its name
                // set to an empty string.
                if (!TextUtils.isEmpty(resultItem.getName())) {
                    return resultItem;
                }
            }
        } while (false);
        // With no match or an empty list, the result is a new item with the requested id as given;
        // unlike the customer lookup, ids below 1 are not clamped, so getStage(0) with no stage 0
        // gives id 0 and an empty name.
        if (resultItem == null) {
            resultItem = new DictItem(id);
        }
        if (TextUtils.isEmpty(resultItem.getName())) {
            resultItem.setName("");
        }
        return resultItem;
    }

    private List<DictItem> loadItems(int id) {
        DBDicts dicts = queryOne("id=?", new String[]{id + ""});
        // A missing row gives a new empty list, so callers can iterate without a null check.
        return dicts == null ? new ArrayList<DictItem>() : dicts.items;
    }

    @Override
    public DBDicts fromCursor(Cursor cursor) {
        return DBDicts.builder(cursor);
    }

    @Override
    public ContentValues toContentValues(DBDicts model) {
        return DBDicts.change2ContentValues(model);
    }

    @Override
    public String getTableName() {
        return "opportunity_dicts";
    }

    public List<DictItem> getTypes() {
        // Each call queries the table again, so a save is visible on the next read.
        return loadItems(1);
    }

    public List<DictItem> getStages() {
        return loadItems(0);
    }

    public DictItem getStage(int id) {
        return resolveItem(getStages(), id);
    }

    public void saveTypes(List<DictItem> dictItems) {
        saveItems(1, dictItems);
    }

    public void saveStages(List<DictItem> dictItems) {
        saveItems(0, dictItems);
    }

    public void saveLevels(List<DictItem> dictItems) {
        saveItems(2, dictItems);
    }

    @Override
    public void resetInstance() {
        instance = null;
    }
}
