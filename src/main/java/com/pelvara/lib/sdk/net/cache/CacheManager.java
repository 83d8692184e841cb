/*
 * Reads and writes cached network replies in net_cache through the shared CacheHelper database.
 * Stored payloads are WbgResponse wrappers: getData and getList unwrap data or data.items, while
 * saveData wraps a plain value with status "0". The update methods load the row, change its
 * payload in place and write the whole entity back, so they return false when nothing is cached
 * yet. CacheHelper.release calls resetInstance, so the next getInstance builds a manager on a
 * fresh helper.
 */
package com.pelvara.lib.sdk.net.cache;

import android.content.ContentValues;

import com.pelvara.lib.sdk.db.BaseDaoManager;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.List;

/**
 * DAO for net_cache. Every public key is normalized to the PelvaraRestClient cache-key form, so raw
 * and already-built keys reach the same row.
 */
public class CacheManager extends BaseDaoManager<CacheEntity> {
    private static volatile CacheManager instance;

    private CacheManager() {
        super(CacheHelper.getInstance(), CacheHelper.getInstance());
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    //根据key获取缓存数据
    public <T> T getData(String key) {
        CacheEntity cacheEntity = getCacheEntity(key);
        if (cacheEntity != null && cacheEntity.getData() != null) {
            // The cast assumes the row holds a WbgResponse. A cached reply whose data is null also
            // yields null.
            WbgResponse<T> response = (WbgResponse<T>) cacheEntity.getData();
            return response.data;
        }
        return null;
    }

    //根据key获取缓存列表
    public <T> List<T> getList(String key) {
        CacheEntity cacheEntity = getCacheEntity(key);
        if (cacheEntity != null && cacheEntity.getData() != null) {
            WbgResponse<WbgListModel<T>> response = (WbgResponse<WbgListModel<T>>) cacheEntity.getData();
            WbgListModel<T> wbgListModel = response.data;
            // A reply without a list model gives null, not an empty list.
            if (wbgListModel == null) return null;
            return wbgListModel.items;
        }
        return null;
    }

    //根据key获CacheEntity
    public CacheEntity getCacheEntity(String key) {
        if (key == null) return null;
        boolean isCacheKey = key.startsWith(PelvaraRestClient.getKeyPrefix());
        if (!isCacheKey)
            key = PelvaraRestClient.buildCacheKey(key);
        // Only the first match is used. The unique index on key keeps it to one row.
        List<CacheEntity> list = query("key=?", new String[]{key});
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    //缓存网络请求数据
    public boolean saveEntity(String key, CacheEntity cacheEntity) {
        if (key == null || cacheEntity == null) return false;
        boolean isCacheKey = key.startsWith(PelvaraRestClient.getKeyPrefix());
        if (!isCacheKey)
            key = PelvaraRestClient.buildCacheKey(key);
        // The normalized key overwrites any key the entity already had before replace writes the
        // row.
        cacheEntity.setKey(key);
        return replace(cacheEntity);
    }

    /**
     * Stores data under key as a network reply would be, so getData(key) returns it.
     */
    public <T> boolean saveData(String key, T data) {
        WbgResponse<T> response = new WbgResponse<>();
        response.status = "0";
        response.data = data;
        CacheEntity<WbgResponse<T>> cacheEntity = new CacheEntity<>();
        cacheEntity.setLocalExpire(System.currentTimeMillis());
        cacheEntity.setData(response);
        return saveEntity(key, cacheEntity);
    }

    public <T> boolean updateData(String key, T data) {
        CacheEntity cacheEntity = getCacheEntity(key);
        if (cacheEntity == null || cacheEntity.getData() == null) return false;
        WbgResponse<T> response = (WbgResponse<T>) cacheEntity.getData();
        // The loaded payload is changed in place and the same entity is saved back under the
        // normalized key.
        response.data = data;
        return saveEntity(key, cacheEntity);
    }

    public <T> boolean updateList(String key, List<T> list) {
        CacheEntity cacheEntity = getCacheEntity(key);
        if (cacheEntity == null || cacheEntity.getData() == null) return false;
        WbgResponse<WbgListModel<T>> response = (WbgResponse<WbgListModel<T>>) cacheEntity.getData();
        WbgListModel<T> wbgListModel = response.data;
        // total follows the new list, so a 3-item list sets total to 3. With a null list or null
        // model, the entity is saved back unchanged and that save's result is returned.
        if (wbgListModel != null && list != null) {
            wbgListModel.items = list;
            wbgListModel.total = list.size();
        }
        return saveEntity(key, cacheEntity);
    }

    //删除缓存
    public boolean deleteByKey(String key) {
        if (key == null) return false;
        boolean isCacheKey = key.startsWith(PelvaraRestClient.getKeyPrefix());
        if (!isCacheKey)
            key = PelvaraRestClient.buildCacheKey(key);
        return delete("key=?", new String[]{key});
    }

    @Override
    public String getTableName() {
        return "net_cache";
    }

    @Override
    public CacheEntity fromCursor(Cursor cursor) {
        return CacheEntity.parseCursorToBean(cursor);
    }

    @Override
    public ContentValues toContentValues(CacheEntity entity) {
        return CacheEntity.getContentValues(entity);
    }

    @Override
    public SQLiteDatabase getDatabase() {
        // Asks the helper for a writable database on every call.
        return openHelper.getWritableDatabase();
    }

    @Override
    public void resetInstance() {
        // Clears only this class's singleton. The next getInstance builds a new manager against
        // whatever CacheHelper.getInstance returns at that time.
        instance = null;
    }
}
