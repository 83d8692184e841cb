package com.pelvara.lib.sdk.net.cache;

import android.content.ContentValues;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.model.HttpHeaders;
import com.tencent.wcdb.Cursor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One row of net_cache. Headers and data are stored with Java serialization, so the data (for a
 * network response, the parsed WbgResponse with its models) must be Serializable; anything else
 * is stored as null. A network response also keeps its reply as the server sent it (source) and
 * the type it was parsed into, so that a reader of another type can parse the reply. localExpire is the time the entry was saved, -1 for an entry that never
 * expires.
 */
public class CacheEntity<T> {

    private long id;
    private String key;
    private HttpHeaders responseHeaders;
    private T data;
    private long localExpire;
    private String source;
    private String sourceType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public HttpHeaders getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(HttpHeaders responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getSource() {
        return source;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSource(String source, String sourceType) {
        this.source = source;
        this.sourceType = sourceType;
    }

    public long getLocalExpire() {
        return localExpire;
    }

    public void setLocalExpire(long localExpire) {
        this.localExpire = localExpire;
    }

    /**
     * A cacheTime of -1 and a localExpire of -1 both mean the entry never expires. Example: saved at
     * 1000 with cacheTime 500 is expired from 1501 on.
     */
    public boolean isExpire(long cacheTime, long now) {
        if (cacheTime == -1 || localExpire == -1) {
            return false;
        }
        return localExpire + cacheTime < now;
    }

    public static ContentValues getContentValues(CacheEntity cacheEntity) {
        ContentValues values = new ContentValues();
        values.put("key", cacheEntity.getKey());
        values.put("localExpire", cacheEntity.getLocalExpire());
        values.put("head", toBytes(cacheEntity.getResponseHeaders()));
        byte[] data = toBytes(cacheEntity.getData());
        values.put("data", cacheEntity.source == null ? data : toBytes(new Reply(data, cacheEntity.source, cacheEntity.sourceType)));
        return values;
    }

    @SuppressWarnings("unchecked")
    public static CacheEntity<Object> parseCursorToBean(Cursor cursor) {
        CacheEntity<Object> entity = new CacheEntity<>();
        entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        entity.setKey(cursor.getString(cursor.getColumnIndex("key")));
        entity.setLocalExpire(cursor.getLong(cursor.getColumnIndex("localExpire")));
        entity.setResponseHeaders((HttpHeaders) toObject(cursor.getBlob(cursor.getColumnIndex("head"))));
        Object data = toObject(cursor.getBlob(cursor.getColumnIndex("data")));
        if (data instanceof Reply) {
            entity.setSource(((Reply) data).source, ((Reply) data).type);
            data = toObject(((Reply) data).data);
        }
        entity.setData(data);
        return entity;
    }

    /**
     * What the data column holds for an entry that keeps its reply.
     */
    private static class Reply implements Serializable {
        final byte[] data;
        final String source;
        final String type;

        Reply(byte[] data, String source, String type) {
            this.data = data;
            this.source = source;
            this.type = type;
        }
    }

    private static byte[] toBytes(Object object) {
        if (object == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            PelvaraLog.warn("NET_LOG", "cannot cache " + object.getClass().getName(), e);
            return null;
        }
    }

    private static Object toObject(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (IOException | ClassNotFoundException e) {
            PelvaraLog.warn("NET_LOG", "cannot read cache", e);
            return null;
        }
    }
}
